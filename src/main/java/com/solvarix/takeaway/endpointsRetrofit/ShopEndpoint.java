/*
 * Holds the answer shared by getShops, getShopById and isShopOpen; the single-shop calls also
 * receive an array.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.entities.Shop;

public class ShopEndpoint {

    private boolean success;
    private int code;
    private Shop[] data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public Shop[] getData() {
        return data;
    }
}
