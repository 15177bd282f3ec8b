package com.solvarix.takeaway.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A billing customer (found by email) with the cards saved for it.
 */
public class Customer {

    private List<Card> cards;

    public Customer() {
        empty();
    }

    public List<Card> getCards() {
        return cards;
    }

    public void empty() {
        this.cards = new ArrayList<>();
    }
}
