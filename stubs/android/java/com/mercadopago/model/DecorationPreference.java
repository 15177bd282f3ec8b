// Stand-in for the MercadoPago SDK (com.mercadopago.model.DecorationPreference).
package com.mercadopago.model;

public class DecorationPreference {
    private Integer baseColor;

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

    public Integer getBaseColor() {
        return baseColor;
    }
}
