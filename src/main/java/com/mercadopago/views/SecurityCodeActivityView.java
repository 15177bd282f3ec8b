/*
 * Declares the operations a security-code screen exposes: reporting start validity, loading state,
 * limiting input length, finishing, and setting or clearing an inline error.
 */
package com.mercadopago.views;

import com.mercadopago.model.ApiException;

public interface SecurityCodeActivityView {
    void onValidStart();

    void onInvalidStart(String message);

    void showLoadingView();

    void stopLoadingView();

    void setSecurityCodeInputMaxLength(int length);

    void finishWithResult();

    void showApiExceptionError(ApiException exception);

    void setErrorView(String message);

    void clearErrorView();
}
