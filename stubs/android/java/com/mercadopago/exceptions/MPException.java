// Stand-in for the MercadoPago SDK (com.mercadopago.exceptions.MPException).
package com.mercadopago.exceptions;

public class MPException {
    private String message;
    private String errorDetail;

    public MPException(String message, String errorDetail) {
        this.message = message;
        this.errorDetail = errorDetail;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
