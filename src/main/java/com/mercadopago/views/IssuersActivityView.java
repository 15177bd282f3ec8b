/*
 * Declares the operations an issuers screen exposes: reporting start validity, showing a header
 * and a loading state, listing the issuers offered, returning the chosen one, and showing errors.
 */
package com.mercadopago.views;

import com.mercadopago.model.ApiException;
import com.mercadopago.model.Issuer;

import java.util.List;

public interface IssuersActivityView {
    void onValidStart();

    void onInvalidStart(String message);

    void showHeader();

    void initializeIssuers(List<Issuer> issuers);

    void showLoadingView();

    void stopLoadingView();

    void finishWithResult(Issuer selectedIssuer);

    void showApiExceptionError(ApiException exception);

    void startErrorView(String message, String error);
}
