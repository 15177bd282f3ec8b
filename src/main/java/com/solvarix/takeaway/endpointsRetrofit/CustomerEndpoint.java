/*
 * Holds the answer of getCustomerByEmail: a success flag, a numeric code and one Customer rather
 * than an array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Customer;

public class CustomerEndpoint {

    private boolean success;
    private int code;
    private Customer data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Customer getData() {
        return data;
    }
}
