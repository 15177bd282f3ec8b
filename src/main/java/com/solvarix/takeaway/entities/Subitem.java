/*
 * Holds one sub-line of an item: ids linking it to an item and a subproduct, a price, a quantity,
 * and a display name and image URL. The no-argument constructor resets through empty(), the full
 * constructor stores values as given, and the accessors read and write fields without checks.
 */
package com.solvarix.takeaway.entities;

public class Subitem {

    private int subitemId;
    private int itemId;
    private int subproductId;
    /**
     * price and quantity are stored separately; no product of the two is computed in this class.
     */
    private float price;
    private int quantity;
    private String subproductName;
    private String imageUrl;

    /**
     * Leaves zero ids, price and quantity and empty strings, so the name and URL are never null on
     * a fresh object.
     */
    public Subitem() {
        empty();
    }

    /**
     * Stores arguments unchecked, so null strings or negative prices and quantities are kept as
     * passed.
     */
    public Subitem(int subitemId, int itemId, int subproductId, float price, int quantity, String subproductName, String imageUrl) {
        this.subitemId = subitemId;
        this.itemId = itemId;
        this.subproductId = subproductId;
        this.price = price;
        this.quantity = quantity;
        this.subproductName = subproductName;
        this.imageUrl = imageUrl;
    }

    public int getSubitemId() {
        return subitemId;
    }

    public void setSubitemId(int subitemId) {
        this.subitemId = subitemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSubproductId() {
        return subproductId;
    }

    public void setSubproductId(int subproductId) {
        this.subproductId = subproductId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSubproductName() {
        return subproductName;
    }

    public void setSubproductName(String subproductName) {
        this.subproductName = subproductName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void empty() {
        this.subitemId = 0;
        this.itemId = 0;
        this.subproductId = 0;
        this.price = 0;
        this.quantity = 0;
        this.subproductName = "";
        this.imageUrl = "";
    }
}
