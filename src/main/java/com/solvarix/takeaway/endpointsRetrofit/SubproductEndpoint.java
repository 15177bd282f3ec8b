/*
 * Holds the answer of getSubproductsByProductIdAndShopId: success, a numeric code and the
 * product's options as an array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Subproduct;

public class SubproductEndpoint {

    private boolean success;
    private int code;
    private Subproduct[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Subproduct[] getData() {
        return data;
    }
}
