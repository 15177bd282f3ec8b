/*
 * Holds one line of an order, mixing values the backend sends and reads with values only the app
 * keeps. The constructor calls empty, so every string starts empty, every number at 0, and the
 * product and both lists as fresh objects. Setters exist for the values the app fills before
 * sending. The product name, description and image url have only getters.
 */
package com.solvarix.takeaway.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of an order. The app fills product and subproductList; the backend reads productId,
 * quantity and subitems, and answers with productName, productDescription, imageUrl and subitems.
 */
public class Item {

    private int productId;
    private String productName;
    private String productDescription;
    private String imageUrl;
    private float price;
    private int quantity;
    /**
     * Nothing here computes subtotal from price and quantity; setSubtotal stores whatever figure
     * the caller worked out.
     */
    private float subtotal;
    private String extraInformation;
    private Product product;
    private List<Subitem> subitems;
    private List<Subproduct> subproductList;

    public Item() {
        empty();
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public String getExtraInformation() {
        return extraInformation;
    }

    public void setExtraInformation(String extraInformation) {
        this.extraInformation = extraInformation;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<Subitem> getSubitems() {
        return subitems;
    }

    /**
     * setSubitems and setSubproductList keep the given list itself, so later changes to that list
     * show up in the item.
     */
    public void setSubitems(List<Subitem> subitems) {
        this.subitems = subitems;
    }

    public List<Subproduct> getSubproductList() {
        return subproductList;
    }

    public void setSubproductList(List<Subproduct> subproductList) {
        this.subproductList = subproductList;
    }

    /**
     * Also swaps in a new Product and new lists, so references taken earlier no longer track this
     * item.
     */
    public void empty() {
        this.productId = 0;
        this.productName = "";
        this.productDescription = "";
        this.imageUrl = "";
        this.price = 0;
        this.quantity = 0;
        this.subtotal = 0;
        this.extraInformation = "";
        this.product = new Product();
        this.subitems = new ArrayList<>();
        this.subproductList = new ArrayList<>();
    }
}
