package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Order;

/**
 * Answer of addOrder; code is a String because billing reject codes (cc_rejected_*) come back in it.
 */
public class CartAddEndpoint {

    private boolean success;
    private String code;
    private Order[] data;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public Order[] getData() {
        return data;
    }
}
