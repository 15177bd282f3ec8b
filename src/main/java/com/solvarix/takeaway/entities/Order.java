/*
 * Models one order as a mutable bean: who placed it, which shop, its items and total, status flags
 * and dates, a rating, a delivery address and payment details. The no-argument constructor calls
 * empty(), which resets every field except user, while the copy constructor and the all-fields
 * constructor take values as given. Getters and setters expose each field directly with no checks.
 * calculateTotal() is the only derived logic: it rebuilds total from the subtotals of the current
 * items list, so it must run after items change if total is to match them.
 */
package com.solvarix.takeaway.entities;

import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order {

    private int orderId;
    /**
     * Not touched by empty(), so an order built with the no-argument constructor has a null user
     * until setUser is called, and a later empty() call keeps whatever user was already set.
     */
    private User user;
    private Shop shop;
    /**
     * Source for calculateTotal(); held by reference, so a list passed to setItems or a
     * constructor is shared with the caller and with any order made by the copy constructor.
     */
    private List<Item> items;
    /**
     * Recomputed only by calculateTotal(); setTotal and the constructors store any value, so total
     * can differ from the sum of item subtotals until calculateTotal() runs.
     */
    private float total;
    private Date dateTime;
    /**
     * Kept apart from payTimestamp: setPayed does not touch the timestamp, so marking an order
     * paid and recording when are two separate calls.
     */
    private boolean isPayed;
    private int statusId;
    private int userId;
    private int shopId;
    private String extraInformation;
    private Date payTimestamp;
    private Date deliveredTimestamp;
    private Date creationTimestamp;
    private String shopName;
    private String address;
    /**
     * Coordinates are held as strings, not numbers, and empty() sets them to empty strings, so
     * they must be parsed before any numeric use.
     */
    private String latitude;
    private String longitude;
    private String companyName;
    private String logoUrl;
    /**
     * Stored on its own and never derived from items.size() in this class, so callers have to keep
     * it in step with the items list.
     */
    private int itemsQuantity;
    private String code;
    private Date estimatedPickupTimestamp;
    private Date estimatedDeliveryTimestamp;
    private boolean isLastModifiedByShop;
    private boolean isConfirmed;
    private String detailReject;
    private boolean isActive;
    private boolean needClientAction;
    /**
     * Held as a plain int, so setTypeId accepts any value; empty() seeds it from
     * Constants.TypeDeliveryEnum.TAKEAWAY.
     */
    private int typeId;
    /**
     * setRate applies no range check, and rateNote and rateTimestamp are set independently of it.
     */
    private int rate;
    private String rateNote;
    private Date rateTimestamp;

    private String deliveryStreet;
    private String deliveryNumber;
    private String deliveryFloor;
    private String deliveryDpto;
    private String deliveryZipcode;
    private String deliveryCountry;
    private String deliveryState;
    private String deliveryCity;
    /**
     * deliveryAmountPaid and deliveryCost are not added by calculateTotal(), which sums item
     * subtotals only, so total excludes them unless a caller adds them in.
     */
    private float deliveryAmountPaid;
    private String deliveryLatitude;
    private String deliveryLongitude;
    private String deliveryAdditionalInformation;
    private boolean deliveryIsAddressValid;
    private int userAddressId;
    private String deliveryAddressName;
    private String deliveryPhone;
    private float deliveryCost;
    private boolean isPaymentAvailable;
    /**
     * payment holds an object while paymentId and paymentMethodId are separate strings; nothing in
     * this class keeps them consistent with one another.
     */
    private Payment payment;
    private String paymentId;
    private String paymentMethodId;
    private int paymentRejectId;

    /**
     * Every field except user gets its default from empty(): strings start empty, dates come from
     * Utils, and shop, items and payment are fresh objects.
     */
    public Order() {
        empty();
    }

    /**
     * Shallow copy: numbers and booleans are copied by value, but items, user, shop, payment and
     * every Date are the same objects as in the source, so mutating the list or a Date through
     * either order changes both. A null argument throws NullPointerException at the first getter
     * call.
     */
    public Order(Order order) {
        this.orderId = order.getOrderId();
        this.user = order.getUser();
        this.shop = order.getShop();
        // Reads the field directly; as getItems() only returns it, this is the same shared list,
        // not a new ArrayList.
        this.items = order.items;
        this.total = order.getTotal();
        this.dateTime = order.getDateTime();
        this.isPayed = order.isPayed();
        this.statusId = order.getStatusId();
        this.userId = order.getUserId();
        this.shopId = order.getShopId();
        this.extraInformation = order.getExtraInformation();
        this.payTimestamp = order.getPayTimestamp();
        this.deliveredTimestamp = order.getDeliveredTimestamp();
        this.creationTimestamp = order.getCreationTimestamp();
        this.shopName = order.getShopName();
        this.address = order.getAddress();
        this.latitude = order.getLatitude();
        this.longitude = order.getLongitude();
        this.companyName = order.getCompanyName();
        this.logoUrl = order.getLogoUrl();
        this.itemsQuantity = order.getItemsQuantity();
        // From here on fields are read directly, which gives the same values as the getters above
        // because those only return the fields.
        this.code = order.code;
        this.estimatedPickupTimestamp = order.estimatedPickupTimestamp;
        this.estimatedDeliveryTimestamp = order.estimatedDeliveryTimestamp;
        this.isLastModifiedByShop = order.isLastModifiedByShop;
        this.isConfirmed = order.isConfirmed;
        this.detailReject = order.detailReject;
        this.isActive = order.isActive();
        this.needClientAction = order.needClientAction;
        this.typeId = order.typeId;
        this.rate = order.rate;
        this.rateNote = order.rateNote;
        this.rateTimestamp = order.rateTimestamp;

        this.deliveryStreet = order.deliveryStreet;
        this.deliveryNumber = order.deliveryNumber;
        this.deliveryFloor = order.deliveryFloor;
        this.deliveryDpto = order.deliveryDpto;
        this.deliveryZipcode = order.deliveryZipcode;
        this.deliveryCountry = order.deliveryCountry;
        this.deliveryState = order.deliveryState;
        this.deliveryCity = order.deliveryCity;
        this.deliveryAmountPaid = order.deliveryAmountPaid;
        this.deliveryLatitude = order.deliveryLatitude;
        this.deliveryLongitude = order.deliveryLongitude;
        this.deliveryAdditionalInformation = order.deliveryAdditionalInformation;
        this.deliveryIsAddressValid = order.deliveryIsAddressValid;
        this.userAddressId = order.getUserAddressId();
        this.deliveryAddressName = order.getDeliveryAddressName();
        this.deliveryPhone = order.getDeliveryPhone();
        this.deliveryCost = order.getDeliveryCost();
        this.isPaymentAvailable = order.isPaymentAvailable();
        this.payment = order.payment;
        this.paymentId = order.paymentId;
        this.paymentMethodId = order.getPaymentMethodId();
        this.paymentRejectId = order.getPaymentRejectId();
    }

    /**
     * Takes every field positionally except paymentId and paymentMethodId, which are not
     * parameters and so stay null after this constructor, unlike the empty strings empty() gives
     * them. Many neighbouring parameters share a type, so swapped arguments still compile.
     */
    public Order(int orderId, User user, Shop shop, List<Item> items, float total, Date dateTime, boolean isPayed, int statusId, int userId, int shopId, String extraInformation, Date payTimestamp, Date deliveredTimestamp, Date creationTimestamp, String shopName, String address, String latitude, String longitude, String companyName, String logoUrl, int itemsQuantity, String code, Date pickUpTime, Date estimatedDeliveryTimestamp, boolean isLastModifiedByShop, boolean isConfirmed, String detailReject, boolean isActive,  boolean needClientAction, int typeId, int rate, String rateNote, Date rateTimestamp, String deliveryStreet, String deliveryNumber, String deliveryFloor, String deliveryDpto, String deliveryZipcode, String deliveryCountry, String deliveryState, String deliveryCity, float deliveryAmountPaid, String deliveryLatitude, String deliveryLongitude, String deliveryAdditionalInformation, boolean deliveryIsAddressValid, int userAddressId, String deliveryAddressName, String deliveryPhone, float deliveryCost, boolean isPaymentAvailable, Payment payment, int paymentRejectId) {
        this.orderId = orderId;
        this.user = user;
        this.shop = shop;
        this.items = items;
        this.total = total;
        this.dateTime = dateTime;
        this.isPayed = isPayed;
        this.statusId = statusId;
        this.userId = userId;
        this.shopId = shopId;
        this.extraInformation = extraInformation;
        this.payTimestamp = payTimestamp;
        this.deliveredTimestamp = deliveredTimestamp;
        this.creationTimestamp = creationTimestamp;
        this.shopName = shopName;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.companyName = companyName;
        this.logoUrl = logoUrl;
        this.itemsQuantity = itemsQuantity;
        this.code = code;
        // The parameter named pickUpTime fills estimatedPickupTimestamp.
        this.estimatedPickupTimestamp = pickUpTime;
        this.estimatedDeliveryTimestamp = estimatedDeliveryTimestamp;
        this.isLastModifiedByShop = isLastModifiedByShop;
        this.isConfirmed = isConfirmed;
        this.detailReject = detailReject;
        this.isActive = isActive;
        this.needClientAction = needClientAction;
        this.typeId = typeId;
        this.rate = rate;
        this.rateNote = rateNote;
        this.rateTimestamp = rateTimestamp;

        this.deliveryStreet = deliveryStreet;
        this.deliveryNumber = deliveryNumber;
        this.deliveryFloor = deliveryFloor;
        this.deliveryDpto = deliveryDpto;
        this.deliveryZipcode = deliveryZipcode;
        this.deliveryCountry = deliveryCountry;
        this.deliveryState = deliveryState;
        this.deliveryCity = deliveryCity;
        this.deliveryAmountPaid = deliveryAmountPaid;
        this.deliveryLatitude = deliveryLatitude;
        this.deliveryLongitude = deliveryLongitude;
        this.deliveryAdditionalInformation = deliveryAdditionalInformation;
        this.deliveryIsAddressValid = deliveryIsAddressValid;
        this.userAddressId = userAddressId;
        this.deliveryAddressName = deliveryAddressName;
        this.deliveryPhone = deliveryPhone;
        this.deliveryCost = deliveryCost;
        this.isPaymentAvailable = isPaymentAvailable;
        // Stored as given, so it may be null here, unlike the new Payment() that empty() supplies.
        this.payment = payment;
        this.paymentRejectId = paymentRejectId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<Item> getItems() {
        // Returns the internal list itself, so adding or removing items through it changes this
        // order, and total stays stale until calculateTotal() is called.
        return items;
    }

    public void setItems(List<Item> items) {
        // Replaces the list reference without recomputing total or itemsQuantity.
        this.items = items;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isPayed() {
        return isPayed;
    }

    public void setPayed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    public void setExtraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
    }

    public Date getPayTimestamp() {
        return payTimestamp;
    }

    public void setPayTimestamp(Date payTimestamp) {
        this.payTimestamp = payTimestamp;
    }

    public Date getDeliveredTimestamp() {
        return deliveredTimestamp;
    }

    public void setDeliveredTimestamp(Date deliveredTimestamp) {
        this.deliveredTimestamp = deliveredTimestamp;
    }

    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getItemsQuantity() {
        return itemsQuantity;
    }

    public void setItemsQuantity(int itemsQuantity) {
        this.itemsQuantity = itemsQuantity;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getEstimatedPickupTimestamp() {
        return estimatedPickupTimestamp;
    }

    public void setEstimatedPickupTimestamp(Date estimatedPickupTimestamp) {
        this.estimatedPickupTimestamp = estimatedPickupTimestamp;
    }

    public Date getEstimatedDeliveryTimestamp() {
        return estimatedDeliveryTimestamp;
    }

    public void setEstimatedDeliveryTimestamp(Date estimatedDeliveryTimestamp) {
        this.estimatedDeliveryTimestamp = estimatedDeliveryTimestamp;
    }

    public boolean isLastModifiedByShop() {
        return isLastModifiedByShop;
    }

    /**
     * Writes the same field as setLastModifiedByShop further down; the two setters are
     * interchangeable.
     */
    public void setIsLastModifiedByShop(boolean isLastModifiedByShop) {
        this.isLastModifiedByShop = isLastModifiedByShop;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public String getDetailReject() {
        return detailReject;
    }

    public void setDetailReject(String detailReject) {
        this.detailReject = detailReject;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isNeedClientAction() {
        return needClientAction;
    }

    public void setNeedClientAction(boolean needClientAction) {
        this.needClientAction = needClientAction;
    }

    /**
     * Same effect as setIsLastModifiedByShop; both names write isLastModifiedByShop.
     */
    public void setLastModifiedByShop(boolean isLastModifiedByShop) {
        this.isLastModifiedByShop = isLastModifiedByShop;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRateNote() {
        return rateNote;
    }

    public void setRateNote(String rateNote) {
        this.rateNote = rateNote;
    }

    public Date getRateTimestamp() {
        return rateTimestamp;
    }

    public void setRateTimestamp(Date rateTimestamp) {
        this.rateTimestamp = rateTimestamp;
    }

    public String getDeliveryStreet() {
        return deliveryStreet;
    }

    public void setDeliveryStreet(String deliveryStreet) {
        this.deliveryStreet = deliveryStreet;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

    public String getDeliveryFloor() {
        return deliveryFloor;
    }

    public void setDeliveryFloor(String deliveryFloor) {
        this.deliveryFloor = deliveryFloor;
    }

    public String getDeliveryDpto() {
        return deliveryDpto;
    }

    public void setDeliveryDpto(String deliveryDpto) {
        this.deliveryDpto = deliveryDpto;
    }

    public String getDeliveryZipcode() {
        return deliveryZipcode;
    }

    public void setDeliveryZipcode(String deliveryZipcode) {
        this.deliveryZipcode = deliveryZipcode;
    }

    public String getDeliveryCountry() {
        return deliveryCountry;
    }

    public void setDeliveryCountry(String deliveryCountry) {
        this.deliveryCountry = deliveryCountry;
    }

    public String getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(String deliveryState) {
        this.deliveryState = deliveryState;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    public float getDeliveryAmountPaid() {
        return deliveryAmountPaid;
    }

    public void setDeliveryAmountPaid(float deliveryAmountPaid) {
        this.deliveryAmountPaid = deliveryAmountPaid;
    }

    public String getDeliveryLatitude() {
        return deliveryLatitude;
    }

    public void setDeliveryLatitude(String deliveryLatitude) {
        this.deliveryLatitude = deliveryLatitude;
    }

    public String getDeliveryLongitude() {
        return deliveryLongitude;
    }

    public void setDeliveryLongitude(String deliveryLongitude) {
        this.deliveryLongitude = deliveryLongitude;
    }

    public String getDeliveryAdditionalInformation() {
        return deliveryAdditionalInformation;
    }

    public void setDeliveryAdditionalInformation(String deliveryAdditionalInformation) {
        this.deliveryAdditionalInformation = deliveryAdditionalInformation;
    }

    public boolean isDeliveryIsAddressValid() {
        return deliveryIsAddressValid;
    }

    public void setDeliveryIsAddressValid(boolean deliveryIsAddressValid) {
        this.deliveryIsAddressValid = deliveryIsAddressValid;
    }

    public int getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(int userAddressId) {
        this.userAddressId = userAddressId;
    }

    public String getDeliveryAddressName() {
        return deliveryAddressName;
    }

    public void setDeliveryAddressName(String deliveryAddressName) {
        this.deliveryAddressName = deliveryAddressName;
    }

    public String getDeliveryPhone() {
        return deliveryPhone;
    }

    public void setDeliveryPhone(String deliveryPhone) {
        this.deliveryPhone = deliveryPhone;
    }

    public float getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(float deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public boolean isPaymentAvailable() {
        return isPaymentAvailable;
    }

    public void setPaymentAvailable(boolean paymentAvailable) {
        isPaymentAvailable = paymentAvailable;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public int getPaymentRejectId() {
        return paymentRejectId;
    }

    public void setPaymentRejectId(int paymentRejectId) {
        this.paymentRejectId = paymentRejectId;
    }

    /**
     * Resets the order in place: ids, counts, amounts and rate to 0, flags to false, strings to
     * empty, a new Shop, ArrayList and Payment, and dates from Utils. It can be called on a used
     * order to reuse it, but user keeps its current value.
     */
    public void empty() {
        this.orderId = 0;
        this.shop = new Shop();
        // A fresh empty list, so calculateTotal() on a newly built order yields total 0 instead of
        // failing.
        this.items = new ArrayList<>();
        this.total = 0;
        // dateTime and creationTimestamp each come from their own Utils.getNow() call, while the
        // other five dates use Utils.getNullDate().
        this.dateTime = Utils.getNow();
        this.isPayed = false;
        this.statusId = 0;
        this.shopId = 0;
        this.userId = 0;
        this.extraInformation = "";
        this.payTimestamp = Utils.getNullDate();
        this.deliveredTimestamp = Utils.getNullDate();
        this.creationTimestamp = Utils.getNow();
        this.shopName = "";
        this.address = "";
        this.latitude = "";
        this.longitude = "";
        this.companyName = "";
        this.logoUrl = "";
        this.itemsQuantity = 0;
        this.code = "";
        this.estimatedPickupTimestamp = Utils.getNullDate();
        this.estimatedDeliveryTimestamp = Utils.getNullDate();
        this.isLastModifiedByShop = false;
        this.isConfirmed = false;
        this.detailReject = "";
        this.isActive = false;
        this.needClientAction = false;
        // Unlike the other int fields, typeId does not start at 0: new orders begin with the
        // TAKEAWAY type, so code building any other kind of order has to call setTypeId.
        this.typeId = Constants.TypeDeliveryEnum.TAKEAWAY.getValue();
        this.rate = 0;
        this.rateNote = "";
        this.rateTimestamp = Utils.getNullDate();

        this.deliveryStreet = "";
        this.deliveryNumber = "";
        this.deliveryFloor = "";
        this.deliveryDpto = "";
        this.deliveryZipcode = "";
        this.deliveryCountry = "";
        this.deliveryState = "";
        this.deliveryCity = "";
        this.deliveryAmountPaid = 0;
        this.deliveryLatitude = "";
        this.deliveryLongitude = "";
        this.deliveryAdditionalInformation = "";
        this.deliveryIsAddressValid = false;
        this.deliveryAddressName = "";
        this.userAddressId = 0;
        this.deliveryPhone = "";
        this.deliveryCost = 0;
        this.isPaymentAvailable = false;
        // A new Payment rather than null, so getPayment() on an emptied order returns an object.
        this.payment = new Payment();
        this.paymentId = "";
        this.paymentMethodId = "";
        this.paymentRejectId = 0;
    }


    /**
     * Calculate order total. Obtain total adding all total in items.
     */
    public void calculateTotal(){

        // Sums getSubtotal() over the items in list order into a local float and writes this.total
        // only at the end, so total is left unchanged if a getSubtotal call throws. Example:
        // subtotals 12.5 and 7.25 give 19.75; an empty list gives 0. A null items list, possible
        // after setItems(null) or the all-fields constructor, throws NullPointerException. Float
        // addition can leave small rounding errors on values such as 0.1.
        float total = 0;
        for(int itemPosition = 0; itemPosition< items.size(); itemPosition++){
            total = total + items.get(itemPosition).getSubtotal();
        }
        // Overwrites any value stored with setTotal; itemsQuantity is not recomputed here.
        this.total = total;
    }

}
