package com.solvarix.takeaway.entities;

import java.util.Date;

/**
 * Asks the backend whether a shop takes an order of a type (takeaway or delivery) at a moment.
 */
public class ShopOpenFilter {

    private int shopId;
    private int typeId;
    private Date estimatedPickupTimestamp;

    public ShopOpenFilter() {
        empty();
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setEstimatedPickupTimestamp(Date estimatedPickupTimestamp) {
        this.estimatedPickupTimestamp = estimatedPickupTimestamp;
    }

    public void empty() {
        this.shopId = 0;
        this.typeId = 0;
        this.estimatedPickupTimestamp = new Date();
    }
}
