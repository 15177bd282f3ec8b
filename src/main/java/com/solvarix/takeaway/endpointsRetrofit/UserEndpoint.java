/*
 * Holds the answer of updateUserProfile and updatePassword, which carry only success and code.
 */
package com.solvarix.takeaway.endpointsRetrofit;

public class UserEndpoint {

    private boolean success;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}
