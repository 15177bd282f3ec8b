/*
 * Declares the operations a payment-types screen exposes: reporting start validity, showing a
 * loading state, listing the payment types offered, returning the chosen type, and showing errors.
 */
package com.mercadopago.views;

import com.mercadopago.model.ApiException;
import com.mercadopago.model.PaymentType;

import java.util.List;

public interface PaymentTypesActivityView {
    void onValidStart();

    void onInvalidStart(String message);

    void initializePaymentTypes(List<PaymentType> paymentTypes);

    void showLoadingView();

    void stopLoadingView();

    void finishWithResult(PaymentType selectedPaymentType);

    void showApiExceptionError(ApiException exception);

    void startErrorView(String message, String error);
}
