// Stand-in for the MercadoPago SDK (com.mercadopago.util.JsonUtil): JSON through Gson.
package com.mercadopago.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static JsonUtil instance;
    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
