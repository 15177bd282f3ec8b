package com.solvarix.takeaway.entities;

/**
 * Card payment data sent with an order: the card token and the payment method (e.g. "visa").
 * Empty for cash orders.
 */
public class Payment {

    private String token;
    private String payment_method_id;

    public Payment() {
        empty();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPayment_method_id(String payment_method_id) {
        this.payment_method_id = payment_method_id;
    }

    public void empty() {
        this.token = "";
        this.payment_method_id = "";
    }
}
