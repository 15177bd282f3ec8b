/*
 * Holds the answer of getAddressByUserId: success, a numeric code and the user's saved addresses
 * as an array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.UserAddress;

public class UserAddressEndpoint {

    private boolean success;
    private int code;
    private UserAddress[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public UserAddress[] getData() {
        return data;
    }
}
