/*
 * Holds one option of a product with its price, image and the count the user picked, and can pass
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the six fields in the same order: productId, subproductId, imageUrl, price, name, quantity. If
 * the order differs, values land in the wrong fields. The quantity methods change the count one
 * step at a time.
 */
package com.solvarix.takeaway.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option chosen for a product (a flavour, an extra); quantity is how many the user picked.
 */
public class Subproduct implements Parcelable {

    private int productId;
    private int subproductId;
    private String imageUrl;
    private float price;
    private String name;
    private int quantity;

    public Subproduct() {
        empty();
    }

    public Subproduct(int productId, int subproductId, String imageUrl, float price, String name, int quantity) {
        this.productId = productId;
        this.subproductId = subproductId;
        this.imageUrl = imageUrl;
        this.price = price;
        this.name = name;
        this.quantity = quantity;
    }

    /**
     * Java evaluates the arguments left to right, so the reads follow the order in which
     * writeToParcel wrote the fields.
     */
    protected Subproduct(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString(), in.readFloat(), in.readString(), in.readInt());
    }

    /**
     * Android rebuilds parcelled subproducts through this static field named CREATOR; newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<Subproduct> CREATOR = new Creator<Subproduct>() {
        @Override
        public Subproduct createFromParcel(Parcel in) {
            return new Subproduct(in);
        }

        @Override
        public Subproduct[] newArray(int size) {
            return new Subproduct[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeInt(subproductId);
        dest.writeString(imageUrl);
        dest.writeFloat(price);
        dest.writeString(name);
        dest.writeInt(quantity);
    }

    public int getSubproductId() {
        return subproductId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Has no upper bound. Only decreaseQuantity has a floor: 2 becomes 1, while 0 stays 0.
     */
    public void increaseQuantity() {
        quantity++;
    }

    /**
     * Never goes below 0.
     */
    public void decreaseQuantity() {
        if (quantity > 0)
            quantity--;
    }

    public void empty() {
        this.productId = 0;
        this.subproductId = 0;
        this.imageUrl = "";
        this.price = 0;
        this.name = "";
        this.quantity = 0;
    }
}
