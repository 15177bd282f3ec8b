// Stand-in for the MercadoPago SDK (com.mercadopago.model.Issuer), named by com.mercadopago.views only.
package com.mercadopago.model;

public class Issuer {
}
