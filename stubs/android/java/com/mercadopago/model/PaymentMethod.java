// Stand-in for the MercadoPago SDK (com.mercadopago.model.PaymentMethod).
package com.mercadopago.model;

public class PaymentMethod {
    private String id;
    private String name;
    private String thumbnail;

    public PaymentMethod() {
    }

    public PaymentMethod(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /** URL of the brand's logo; null when unknown. */
    public String getThumbnail() {
        return thumbnail;
    }
}
