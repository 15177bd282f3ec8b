/*
 * Uploads product and shop records to the Firebase database when constructed. Each create method
 * assigns a fresh list to its field. The matching push method walks that list, copies each
 * entity's fields into a map and writes the map under a new child of the collection URL.
 */
package com.solvarix.takeaway;

import com.firebase.client.Firebase;
import com.solvarix.takeaway.entities.Product;
import com.solvarix.takeaway.entities.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseInit {

    List<Product> products;
    List<Shop> shops;

    public FirebaseInit() {
        // Each create call must come before its push, since the push methods read the products and
        // shops fields, which are null until then.
        createProducts();
        pushProducts();
        createShops();
        pushShops();
    }

    private List<Product> createProducts(){
        products = new ArrayList<Product>();

        return products;
    }

    private List<Shop> createShops(){
        shops = new ArrayList<Shop>();

        return shops;
    }

    private void pushProducts(){

        //Push products to firebase
        Firebase productsRef = new Firebase(FirebaseConstants.URL_BASE + FirebaseConstants.URL_PRODUCTS);
        for (int i = 0; i < products.size(); i++){
            // A fresh map is built per item, and setValue stores its keys as the record's child
            // field names.
            Map<String, Object> product = new HashMap<String, Object>();
            product.put("name", products.get(i).getName());
            product.put("description", products.get(i).getDescription());
            product.put("price", products.get(i).getPrice());
            product.put("photoUrl", products.get(i).getImageUrl());

            // push() generates a new unique child key, so every run appends records rather than
            // overwriting earlier ones.
            Firebase newProductRef = productsRef.push();
            newProductRef.setValue(product);
        }
    }

    private void pushShops(){

        //Push shops to firebase
        Firebase shopsRef = new Firebase(FirebaseConstants.URL_BASE + FirebaseConstants.URL_SHOPS);
        for (int i = 0; i < shops.size(); i++){
            Map<String, Object> shop = new HashMap<String, Object>();
            shop.put("name", shops.get(i).getName());
            shop.put("description", shops.get(i).getDescription());
            shop.put("address", shops.get(i).getAddress());
            shop.put("schedule", shops.get(i).getSchedule());
            shop.put("latitude", shops.get(i).getLatitude());
            shop.put("longitude", shops.get(i).getLongitude());
            shop.put("productIds", shops.get(i).getProductIds());
            shop.put("photoUrl", shops.get(i).getLogoUrl());

            Firebase newShopRef = shopsRef.push();
            newShopRef.setValue(shop);

        }
    }
}
