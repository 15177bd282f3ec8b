/*
 * Holds the answer of card deletion and device registration, whose data is a plain string.
 */
package com.solvarix.takeaway.endpointsRetrofit;

public class SimpleStringEndpoint {

    private boolean success;
    private int code;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
