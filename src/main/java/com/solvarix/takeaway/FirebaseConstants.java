/*
 * Database path constants. URL_BASE joined with a collection segment such as URL_PRODUCTS gives
 * that collection's URL. The USERS_* values are the user node name and its field keys.
 */
package com.solvarix.takeaway;

public class  FirebaseConstants {
    public static final String URL_BASE = "https://app-data.example/";
    public static final String URL_PRODUCTS = "products/";
    public static final String URL_SHOPS = "shops/";
    public static final String URL_USERS = "users/";
    public static final String URL_ORDERS = "orders/";

    public static final String USERS = "users";
    public static final String USERS_NAME = "name";
    public static final String USERS_EMAIL = "email";
    public static final String USERS_TYPE = "type";
    public static final String USERS_SHOP = "shopId";
}
