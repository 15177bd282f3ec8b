/*
 * Holds the answer of getOrdersByUserId and getOrderById; both deliver their orders as an array,
 * even for one id.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Order;

public class OrderEndpoint {

    private boolean success;
    private int code;
    private Order[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Order[] getData() {
        return data;
    }
}
