/*
 * Declares the backend's REST calls for Retrofit, which builds an implementation whose methods
 * each return a Call to be run later. Shop, product and subproduct reads send only the api key
 * header. Order, user, customer, card and device calls also take the user's token as their first
 * argument. Each answer type carries a success flag, a code and typed data, so callers check
 * isSuccess and the code before reading data. Placeholders in braces are filled by name from the
 * @Path arguments.
 */
package com.solvarix.takeaway.endpointsRetrofit;

import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.entities.DeviceGCM;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST calls. Every call carries the api key header; the user token goes in
 * "x-access-token".
 */
public interface PreorderEndpointInterface {

    String TOKEN = "x-access-token";

    /**
     * Takes the company id as a String, while the shop reads below take int ids.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("companies/{companyId}/shops")
    Call<ShopEndpoint> getShops(@Path("companyId") String companyId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("shops/{shopId}")
    Call<ShopEndpoint> getShopById(@Path("shopId") int shopId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("shops/{shopId}/products")
    Call<ProductEndpoint> getProductsByShopId(@Path("shopId") int shopId);

    /**
     * Retrofit fills placeholders by name, not by argument order, so the call (7, 3) requests
     * shops/3/products/7/subproducts even though productId comes first in the signature.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("shops/{shopId}/products/{productId}/subproducts")
    Call<SubproductEndpoint> getSubproductsByProductIdAndShopId(@Path("productId") int productId, @Path("shopId") int shopId);

    /**
     * filterJson is a ShopOpenFilter as JSON; the answer's code is ORDERS_SHOP_OPEN when open.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @FormUrlEncoded
    @POST("shops/open")
    Call<ShopEndpoint> isShopOpen(@Header(TOKEN) String token, @Field("filter") String filterJson);

    /**
     * Creates the order when it has no id, else updates it (cancel, new pickup time, confirm).
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @POST("orders")
    Call<CartAddEndpoint> addOrder(@Header(TOKEN) String token, @Body Order order);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("users/{userId}/orders")
    Call<OrderEndpoint> getOrdersByUserId(@Header(TOKEN) String token, @Path("userId") int userId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("orders/{orderId}")
    Call<OrderEndpoint> getOrderById(@Header(TOKEN) String token, @Path("orderId") int orderId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("orders/{orderId}/items")
    Call<OrderItemEndpoint> getItemsByOrderId(@Header(TOKEN) String token, @Path("orderId") int orderId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("users/{userId}/addresses")
    Call<UserAddressEndpoint> getAddressByUserId(@Header(TOKEN) String token, @Path("userId") int userId);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @PUT("users/profile")
    Call<UserEndpoint> updateUserProfile(@Header(TOKEN) String token, @Body User user);

    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @FormUrlEncoded
    @POST("users/{userId}/password")
    Call<UserEndpoint> updatePassword(@Header(TOKEN) String token, @Path("userId") int userId, @Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    /**
     * The email travels as an email query parameter that Retrofit URL-encodes; the answer holds
     * one Customer, not an array.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @GET("shops/{shopId}/customers")
    Call<CustomerEndpoint> getCustomerByEmail(@Header(TOKEN) String token, @Path("shopId") int shopId, @Query("email") String email);

    /**
     * Every id in this path is a String, unlike the int shop ids of the other shop calls.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @DELETE("shops/{shopId}/customers/{customerId}/cards/{cardId}")
    Call<SimpleStringEndpoint> deleteCardByCustomerIdAndCardId(@Header(TOKEN) String token, @Path("shopId") String shopId, @Path("customerId") String customerId, @Path("cardId") String cardId);

    /**
     * Registers a device's push token (the previous one, if any, is replaced); the token may be
     * empty when nobody is signed in.
     */
    @Headers({Constants.API_KEY_PREORDER_HEADER})
    @POST("devices")
    Call<SimpleStringEndpoint> sendDeviceGcmKey(@Header(TOKEN) String token, @Body DeviceGCM device);
}
