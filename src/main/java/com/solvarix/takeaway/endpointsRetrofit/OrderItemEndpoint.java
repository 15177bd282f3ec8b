/*
 * Holds the answer of getItemsByOrderId: success, a numeric code and the order's lines as an Item
 * array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Item;

public class OrderItemEndpoint {

    private boolean success;
    private int code;
    private Item[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Item[] getData() {
        return data;
    }
}
