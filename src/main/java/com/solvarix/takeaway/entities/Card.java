/*
 * Holds one saved card as the customer lookup returns it, plus two flags that the card list sets
 * for taps and long presses. Fields other than the flags have only getters.
 */
package com.solvarix.takeaway.entities;

import com.mercadopago.model.PaymentMethod;

/**
 * A card saved for a billing customer; selected and longSelected are screen state only.
 */
public class Card {

    private String id;
    private String customer_id;
    private String last_four_digits;
    private PaymentMethod payment_method;
    /**
     * transient keeps both flags out of JSON that Gson writes or reads, so they start false and
     * are never sent.
     */
    private transient boolean selected;
    private transient boolean longSelected;

    public Card() {
        empty();
    }

    public String getId() {
        return id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getLast_four_digits() {
        return last_four_digits;
    }

    public PaymentMethod getPayment_method() {
        return payment_method;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLongSelected() {
        return longSelected;
    }

    public void setLongSelected(boolean longSelected) {
        this.longSelected = longSelected;
    }

    /**
     * Sets empty strings and a new PaymentMethod, so none of the getters of a freshly built card
     * returns null.
     */
    public void empty() {
        this.id = "";
        this.customer_id = "";
        this.last_four_digits = "";
        this.payment_method = new PaymentMethod();
        this.selected = false;
        this.longSelected = false;
    }
}
