// Stand-in for the MercadoPago SDK (com.mercadopago.callbacks.Callback).
package com.mercadopago.callbacks;

import com.mercadopago.model.ApiException;

public abstract class Callback<T> {
    public abstract void success(T t);

    public abstract void failure(ApiException apiException);
}
