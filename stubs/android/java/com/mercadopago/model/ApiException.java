// Stand-in for the MercadoPago SDK (com.mercadopago.model.ApiException).
package com.mercadopago.model;

public class ApiException {
    private String message;
    private Integer status;
    private String error;

    public ApiException(String message, Integer status, String error) {
        this.message = message;
        this.status = status;
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
