/*
 * Holds the answer of getProductsByShopId: success, a numeric code and the shop's products as a
 * Product array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Product;

public class ProductEndpoint {

    private boolean success;
    private int code;
    private Product[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Product[] getData() {
        return data;
    }
}
