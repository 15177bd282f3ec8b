// Stand-in for the MercadoPago SDK (com.mercadopago.model.Token): a one-use card token; it says nothing about payment.
package com.mercadopago.model;

import java.util.UUID;

public class Token {
    private String id;
    private String publicKey;
    private String cardId;
    private String status;
    private String firstSixDigits;
    private String lastFourDigits;
    private Integer expirationMonth;
    private Integer expirationYear;
    private String cardholderName;
    private Integer securityCodeLength;

    /** A new token with a fresh id; the card fields are null for a saved card, cardId null for a new one. */
    public Token(String publicKey, String cardId, String cardNumber, Integer expirationMonth, Integer expirationYear,
                 String cardholderName, int securityCodeLength) {
        this.id = UUID.randomUUID().toString().replace("-", "");
        this.publicKey = publicKey;
        this.cardId = cardId;
        this.status = "active";
        if (cardNumber != null) {
            this.firstSixDigits = cardNumber.substring(0, 6);
            this.lastFourDigits = cardNumber.substring(cardNumber.length() - 4);
        }
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cardholderName = cardholderName;
        this.securityCodeLength = securityCodeLength;
    }

    public String getId() {
        return id;
    }
}
