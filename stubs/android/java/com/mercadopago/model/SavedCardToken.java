// Stand-in for the MercadoPago SDK (com.mercadopago.model.SavedCardToken): a saved card and its typed security code.
package com.mercadopago.model;

public class SavedCardToken {
    private String cardId;
    private String securityCode;

    public SavedCardToken(String cardId, String securityCode) {
        this.cardId = cardId;
        this.securityCode = securityCode;
    }

    public String getCardId() {
        return cardId;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public boolean validateCardId() {
        return cardId != null && cardId.trim().length() > 0;
    }

    /** 3 or 4 digits. */
    public boolean validateSecurityCode() {
        return securityCode != null && securityCode.matches("[0-9]{3,4}");
    }
}
