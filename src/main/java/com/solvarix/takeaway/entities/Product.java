/*
 * Holds one product of a shop's menu as the products call returns it, with prices, percent
 * discount, category and the option bounds. The no-argument constructor empties it, and the copy
 * constructor gives an independent object. priceNoDiscount, discount and both option bounds have
 * only getters.
 */
package com.solvarix.takeaway.entities;

public class Product {

    private int productId;
    private String name;
    private String description;
    private float price;
    private float priceNoDiscount;
    /**
     * Discount in percent (0 = none); price already has it applied, priceNoDiscount is the list price.
     */
    private int discount;
    private String imageUrl;
    private String categoryName;
    /**
     * Neither bound has a setter, so each changes only through the backend's answer or a copy.
     */
    private int subproductMin;
    private int subproductMax;

    public Product() {
        empty();
    }

    /**
     * Copies field by field; every field is a primitive or an immutable String, so the two
     * products share nothing that can change. A null argument throws NullPointerException.
     */
    public Product(Product product) {
        this.productId = product.productId;
        this.name = product.name;
        this.description = product.description;
        this.price = product.price;
        this.priceNoDiscount = product.priceNoDiscount;
        this.discount = product.discount;
        this.imageUrl = product.imageUrl;
        this.categoryName = product.categoryName;
        this.subproductMin = product.subproductMin;
        this.subproductMax = product.subproductMax;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPriceNoDiscount() {
        return priceNoDiscount;
    }

    public int getDiscount() {
        return discount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getSubproductMin() {
        return subproductMin;
    }

    public int getSubproductMax() {
        return subproductMax;
    }

    /**
     * Sets empty strings and zeros, so a new product has discount 0 and both prices 0.
     */
    public void empty() {
        this.productId = 0;
        this.name = "";
        this.description = "";
        this.price = 0;
        this.priceNoDiscount = 0;
        this.discount = 0;
        this.imageUrl = "";
        this.categoryName = "";
        this.subproductMin = 0;
        this.subproductMax = 0;
    }
}
