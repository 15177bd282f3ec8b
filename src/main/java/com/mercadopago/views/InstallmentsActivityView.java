/*
 * Declares the operations an installments screen exposes: reporting start validity, showing a
 * header and a loading state, listing the payer costs offered, returning the chosen one, and
 * showing errors.
 */
package com.mercadopago.views;

import com.mercadopago.model.ApiException;
import com.mercadopago.model.PayerCost;

import java.util.List;

public interface InstallmentsActivityView {
    void onValidStart();

    void onInvalidStart(String message);

    void showHeader();

    void initializeInstallments(List<PayerCost> payerCostList);

    void showLoadingView();

    void stopLoadingView();

    void finishWithResult(PayerCost selectedPayerCost);

    void showApiExceptionError(ApiException exception);

    void startErrorView(String message, String error);
}
