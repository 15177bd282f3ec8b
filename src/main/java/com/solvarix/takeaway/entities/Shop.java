/*
 * Holds one shop as the shop calls return it: identity, address and coordinates, opening and
 * delivery hours per weekday, takeaway and delivery flags, delivery cost, radius and delay, and
 * the ids of its products. The constructor empties it, so strings start empty, numbers at 0, flags
 * false and productIds as an empty list. Only the id, name, description, address, coordinates,
 * logo, company and distance have setters. Hours, delivery settings and product ids can be read
 * here but not changed.
 */
package com.solvarix.takeaway.entities;

import java.util.ArrayList;
import java.util.List;

public class Shop {

    private int shopId;
    private String name;
    private String description;
    private String address;
    /**
     * Coordinates are kept as text, so a caller doing distance math must parse them. The empty
     * default does not parse as a number, so that case has to be handled.
     */
    private String latitude;
    private String longitude;
    private String logoUrl;
    private String companyName;
    /**
     * schedule is the one-line summary; the seven day fields carry the ranges that a check for one
     * day reads.
     */
    private String schedule;
    private String scheduleMonday;
    private String scheduleTuesday;
    private String scheduleWednesday;
    private String scheduleThursday;
    private String scheduleFriday;
    private String scheduleSaturday;
    private String scheduleSunday;
    /**
     * Both flags start false in empty and have no setter.
     */
    private boolean isTakeawayAvailable;
    private boolean isDeliveryAvailable;
    private String deliveryMonday;
    private String deliveryTuesday;
    private String deliveryWednesday;
    private String deliveryThursday;
    private String deliveryFriday;
    private String deliverySaturday;
    private String deliverySunday;
    /**
     * deliveryCost is a float amount; deliveryZone and deliveryDelayTime are whole numbers in the
     * units their getters' comments give.
     */
    private float deliveryCost;
    private int deliveryZone;
    private int deliveryDelayTime;
    private String mpSecret;
    /**
     * Product ids are strings here, unlike the int productId of Product, so matching the two needs
     * a conversion.
     */
    private List<String> productIds;
    /**
     * Set to 0 by empty rather than the unknown value 10000, so a shop that never went through
     * setDistance reads as 0 km away.
     */
    private double distance;

    public Shop() {
        empty();
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Summary of the opening hours, e.g. "Lun a Sáb 09:00 - 23:00".
     */
    public String getSchedule() {
        return schedule;
    }

    /**
     * The day schedules, takeaway and delivery alike, read "HH:mm - HH:mm", several ranges joined by
     * " / "; a day without a range is closed (e.g. "Cerrado").
     */
    public String getScheduleMonday() {
        return scheduleMonday;
    }

    public String getScheduleTuesday() {
        return scheduleTuesday;
    }

    public String getScheduleWednesday() {
        return scheduleWednesday;
    }

    public String getScheduleThursday() {
        return scheduleThursday;
    }

    public String getScheduleFriday() {
        return scheduleFriday;
    }

    public String getScheduleSaturday() {
        return scheduleSaturday;
    }

    public String getScheduleSunday() {
        return scheduleSunday;
    }

    /**
     * The getter keeps the field's name, isTakeawayAvailable, prefix and all, and
     * isDeliveryAvailable follows the same pattern.
     */
    public boolean isTakeawayAvailable() {
        return isTakeawayAvailable;
    }

    public boolean isDeliveryAvailable() {
        return isDeliveryAvailable;
    }

    public String getDeliveryMonday() {
        return deliveryMonday;
    }

    public String getDeliveryTuesday() {
        return deliveryTuesday;
    }

    public String getDeliveryWednesday() {
        return deliveryWednesday;
    }

    public String getDeliveryThursday() {
        return deliveryThursday;
    }

    public String getDeliveryFriday() {
        return deliveryFriday;
    }

    public String getDeliverySaturday() {
        return deliverySaturday;
    }

    public String getDeliverySunday() {
        return deliverySunday;
    }

    public float getDeliveryCost() {
        return deliveryCost;
    }

    /**
     * Delivery radius around the shop, in metres.
     */
    public int getDeliveryZone() {
        return deliveryZone;
    }

    /**
     * Minutes a delivery takes.
     */
    public int getDeliveryDelayTime() {
        return deliveryDelayTime;
    }

    public String getMpSecret() {
        return mpSecret;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this shop's product ids.
     */
    public List<String> getProductIds() {
        return productIds;
    }

    /**
     * Kilometres from the device, worked out by the shop list; 10000 when unknown.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Resets every field and gives a fresh empty productIds list, so a reused Shop drops the
     * previous shop's products.
     */
    public void empty() {
        this.shopId = 0;
        this.name = "";
        this.description = "";
        this.address = "";
        this.latitude = "";
        this.longitude = "";
        this.logoUrl = "";
        this.companyName = "";
        this.schedule = "";
        this.scheduleMonday = "";
        this.scheduleTuesday = "";
        this.scheduleWednesday = "";
        this.scheduleThursday = "";
        this.scheduleFriday = "";
        this.scheduleSaturday = "";
        this.scheduleSunday = "";
        this.isTakeawayAvailable = false;
        this.isDeliveryAvailable = false;
        this.deliveryMonday = "";
        this.deliveryTuesday = "";
        this.deliveryWednesday = "";
        this.deliveryThursday = "";
        this.deliveryFriday = "";
        this.deliverySaturday = "";
        this.deliverySunday = "";
        this.deliveryCost = 0;
        this.deliveryZone = 0;
        this.deliveryDelayTime = 0;
        this.mpSecret = "";
        this.productIds = new ArrayList<>();
        this.distance = 0;
    }
}
