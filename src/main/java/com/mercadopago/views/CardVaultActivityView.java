/*
 * Declares the operations a card-vault screen exposes: reporting whether its start was valid,
 * opening the issuer and installment steps, showing errors, finishing, and choosing transition
 * animations.
 */
package com.mercadopago.views;

import com.mercadopago.model.ApiException;

public interface CardVaultActivityView {
    void onValidStart();

    void onInvalidStart(String message);

    void startIssuersActivity();

    void startInstallmentsActivity();
    
    void startErrorView(String message);

    void startErrorView(String message, String error);

    void finishWithResult();

    void overrideTransitionHold();

    void overrideTransitionSlideOutIn();

    void showApiExceptionError(ApiException exception);
}
