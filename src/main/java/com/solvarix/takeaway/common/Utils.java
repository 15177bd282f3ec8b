package com.solvarix.takeaway.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.solvarix.takeaway.FullPictureActivity;
import com.solvarix.takeaway.MyApplication;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Constants.ResponseApiCode;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.SimpleStringEndpoint;
import com.solvarix.takeaway.entities.DeviceGCM;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Subproduct;
import com.solvarix.takeaway.entities.User;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by the screens: dialogs, snackbars, preferences, dates, distances,
 * messages for the backend's response codes, small view animations and map set-up.
 */
public class Utils {

    private static final int ANIMATION_DURATION = 300;
    private static final Gson GSON = new GsonBuilder().setDateFormat(Constants.DATE_FORMAT_RETROFIT).create();

    public interface SnackbarClickListener {
        void onClick();
    }

    //region Dialogs and snackbars
    public static AlertDialog.Builder createDialogMessage(Context context, String title, String message) {
        return new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message);
    }

    public static AlertDialog.Builder createDialogMessageWithAcceptButton(Context context, String title, String message) {
        return createDialogMessage(context, title, message).setPositiveButton(R.string.aceptar, null);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, null, context.getString(R.string.loading_text));
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A snackbar on view with one action; the listener (may be null) runs when the action is tapped.
     */
    public static Snackbar getSnackBar(Context context, View view, String text, String actionText, int duration, final SnackbarClickListener listener) {
        return Snackbar.make(view, text, duration).setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick();
            }
        });
    }

    public static void showSnackBar(Context context, View view, String text, String actionText, int duration, SnackbarClickListener listener) {
        getSnackBar(context, view, text, actionText, duration, listener).show();
    }
    //endregion

    //region Preferences
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the preference whose key is the string resource keyId, with the type of defaultValue
     * (String, Integer, Boolean, Long or Float).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueFromPreferences(Context context, int keyId, T defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        String key = context.getString(keyId);
        Object value;
        if (defaultValue instanceof Integer)
            value = preferences.getInt(key, (Integer) defaultValue);
        else if (defaultValue instanceof Boolean)
            value = preferences.getBoolean(key, (Boolean) defaultValue);
        else if (defaultValue instanceof Long)
            value = preferences.getLong(key, (Long) defaultValue);
        else if (defaultValue instanceof Float)
            value = preferences.getFloat(key, (Float) defaultValue);
        else
            value = preferences.getString(key, (String) defaultValue);
        return (T) value;
    }

    public static void saveValueToPreferences(Context context, int keyId, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = context.getString(keyId);
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else
            editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    /**
     * The cart: the order is kept as JSON under one key.
     */
    public static void saveOrderToPreferences(Context context, Order order) {
        saveValueToPreferences(context, R.string.preferences_key_general_order, GSON.toJson(order));
    }

    /**
     * The saved cart, or a new empty Order when none is saved (or it can't be read).
     */
    public static Order getOrderFromPreferences(Context context) {
        String json = getValueFromPreferences(context, R.string.preferences_key_general_order, "");
        try {
            Order order = GSON.fromJson(json, Order.class);
            if (order != null)
                return order;
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        return new Order();
    }

    /**
     * Signed in when a user token and a user are stored.
     */
    public static boolean isLoggedIn(Context context) {
        String token = getValueFromPreferences(context, R.string.preferences_key_user_token, "");
        return !TextUtils.isEmpty(token) && User.getUserFromPreferences(context) != null;
    }
    //endregion

    //region Dates
    public static Date getNow() {
        return new Date();
    }

    /**
     * Constants.NULL_DATE_STRING (01/01/1900): the marker of a moment that has not happened.
     */
    public static Date getNullDate() {
        try {
            return new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).parse(Constants.NULL_DATE_STRING);
        } catch (ParseException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The day at 00:00 (month from 0, as Calendar).
     */
    public static Date getDate(int year, int month, int day) {
        return getDate(year, month, day, 0, 0);
    }

    public static Date getDate(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTime();
    }

    /**
     * Today at hour:minute.
     */
    public static Date getDateHourMinutes(int hour, int minute) {
        Calendar today = Calendar.getInstance();
        return getDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), hour, minute);
    }

    /**
     * The day of date with the hour and minute of time (seconds 0).
     */
    public static Date getFullDate(Date date, Date time) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(time);
        return getDate(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH),
                calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
    }

    /**
     * The order's pickup (or delivery) moment as "dd/MM/yyyy HH:mm", "" when it has none.
     */
    public static String getDateToPickUpFromOrder(Order order) {
        Date date = order.getEstimatedPickupTimestamp();
        if (date == null)
            return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) <= Constants.NULL_DATE_YEAR)
            return "";
        return new SimpleDateFormat(Constants.DATE_FORMAT_WITH_TIME, Locale.getDefault()).format(date);
    }

    /**
     * The pickup moment kept in preferences, now when none is kept.
     */
    public static Date getDatePickUp(Context context) {
        long time = getValueFromPreferences(context, R.string.preferences_key_general_date_pickup, 0L);
        return time == 0 ? new Date() : new Date(time);
    }

    /**
     * The index of the pickup choice (Constants.SPINNER_ITEMS_TIME_TO_PICKUP) kept in preferences,
     * -1 when none is kept.
     */
    public static int getDateSpinnerSelected(Context context) {
        return getValueFromPreferences(context, R.string.preferences_key_general_spinner_pickup, -1);
    }

    /**
     * Forgets the kept pickup moment, pickup choice and delivery moment.
     */
    public static void emptyDatePickUp(Context context) {
        getPreferences(context).edit()
                .remove(context.getString(R.string.preferences_key_general_date_pickup))
                .remove(context.getString(R.string.preferences_key_general_spinner_pickup))
                .remove(context.getString(R.string.preferences_key_general_datetime_delivery))
                .apply();
    }
    //endregion

    //region Distances and addresses
    /**
     * Metres from myPosition to the point, or -1 when either position is unknown (empty, not a
     * number, or 0,0).
     */
    public static float getDistanceFloat(LatLng myPosition, String latitude, String longitude) {
        double lat = parseCoordinate(latitude);
        double lng = parseCoordinate(longitude);
        if (myPosition == null || (myPosition.latitude == 0 && myPosition.longitude == 0)
                || Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0))
            return -1;
        float[] results = new float[1];
        Location.distanceBetween(myPosition.latitude, myPosition.longitude, lat, lng, results);
        return results[0];
    }

    /**
     * Distance text with one decimal, dot for thousands and comma for decimals: under 1000 metres
     * "850,3 m", else kilometres "2,5 km" / "1.234,5 km". "" when a position is unknown.
     */
    public static String getDistance(LatLng myPosition, String latitude, String longitude) {
        float metres = getDistanceFloat(myPosition, latitude, longitude);
        if (metres < 0)
            return "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0.0", symbols);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return metres < 1000 ? format.format(metres) + " m" : format.format(metres / 1000) + " km";
    }

    /**
     * NaN when the text is empty or not a number.
     */
    private static double parseCoordinate(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException ex) {
            return Double.NaN;
        }
    }

    /**
     * "street number, Piso floor Dpto. dpto, city", leaving out the empty parts.
     */
    public static String getAddressComplete(String street, String number, String city, String floor, String dpto) {
        List<String> parts = new ArrayList<>();
        addPart(parts, trim(street) + " " + trim(number));
        addPart(parts, (TextUtils.isEmpty(trim(floor)) ? "" : "Piso " + trim(floor))
                + (TextUtils.isEmpty(trim(dpto)) ? "" : " Dpto. " + trim(dpto)));
        addPart(parts, trim(city));
        return TextUtils.join(", ", parts);
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    private static void addPart(List<String> parts, String part) {
        if (!part.trim().isEmpty())
            parts.add(part.trim());
    }
    //endregion

    //region Subproducts and prices
    public static int getQuantitySubProductsSelected(List<Subproduct> subproducts) {
        int quantity = 0;
        if (subproducts != null)
            for (Subproduct subproduct : subproducts)
                quantity += subproduct.getQuantity();
        return quantity;
    }

    /**
     * Sum of price × quantity of the subproducts.
     */
    public static float getTotalPriceSubProductsSelected(List<Subproduct> subproducts) {
        float total = 0;
        if (subproducts != null)
            for (Subproduct subproduct : subproducts)
                total += subproduct.getPrice() * subproduct.getQuantity();
        return total;
    }

    /**
     * With a discount, shows the price before it struck through and "-N%"; otherwise hides both.
     */
    public static void setTextTachado(float priceNoDiscount, float price, int discount, TextView originalPriceView, TextView discountView) {
        if (discount > 0) {
            originalPriceView.setText("$" + String.format("%.2f", priceNoDiscount));
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceView.setVisibility(View.VISIBLE);
            discountView.setText("-" + discount + "%");
            discountView.setVisibility(View.VISIBLE);
        } else {
            originalPriceView.setVisibility(View.GONE);
            discountView.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Messages
    /**
     * The text for a Constants.ResponseApiCode code; "Ocurrió un error (código N)." for others.
     */
    public static String getMessageFromCode(Context context, int code) {
        int messageId;
        switch (code) {
            case ResponseApiCode.STATUS_OK: messageId = R.string.msg_status_ok; break;
            case ResponseApiCode.STATUS_CREATED: messageId = R.string.msg_status_created; break;
            case ResponseApiCode.STATUS_BAD_REQUEST: messageId = R.string.msg_status_bad_request; break;
            case ResponseApiCode.STATUS_UNAUTHORIZED: messageId = R.string.msg_status_unauthorized; break;
            case ResponseApiCode.STATUS_NOT_FOUND: messageId = R.string.msg_status_not_found; break;
            case ResponseApiCode.STATUS_CONFLICT: messageId = R.string.msg_status_conflict; break;
            case ResponseApiCode.STATUS_INTERNAL_ERROR: messageId = R.string.msg_status_internal_error; break;
            case ResponseApiCode.FAIL: messageId = R.string.msg_fail; break;
            case ResponseApiCode.CE_INTERNAL_ERROR: messageId = R.string.msg_ce_internal_error; break;
            case ResponseApiCode.CE_UNAVAILABLE_SERVER: messageId = R.string.msg_ce_unavailable_server; break;
            case ResponseApiCode.CE_UPDATING_SERVER: messageId = R.string.msg_ce_updating_server; break;
            case ResponseApiCode.CE_ERROR_DB: messageId = R.string.msg_ce_error_db; break;
            case ResponseApiCode.AUTH_NOT_APIKEY: messageId = R.string.msg_auth_not_apikey; break;
            case ResponseApiCode.AUTH_NOT_VALID: messageId = R.string.msg_auth_not_valid; break;
            case ResponseApiCode.AUTH_NO_TOKEN: messageId = R.string.msg_auth_no_token; break;
            case ResponseApiCode.AUTH_USER_NOT_ACTIVE: messageId = R.string.msg_auth_user_not_active; break;
            case ResponseApiCode.AUTH_USER_NOT_FOUND: messageId = R.string.msg_auth_user_not_found; break;
            case ResponseApiCode.AUTH_FAILED_TOKEN: messageId = R.string.msg_auth_failed_token; break;
            case ResponseApiCode.AUTH_NEED_ADMINISTRATOR_RIGHTS: messageId = R.string.msg_auth_need_administrator_rights; break;
            case ResponseApiCode.AUTH_USER_LOGIN_OK: messageId = R.string.msg_auth_user_login_ok; break;
            case ResponseApiCode.AUTH_EMAIL_OR_PASSWORD_NOT_INFORMED: messageId = R.string.msg_auth_email_or_password_not_informed; break;
            case ResponseApiCode.AUTH_WRONG_PASSWORD: messageId = R.string.msg_auth_wrong_password; break;
            case ResponseApiCode.AUTH_COMPANY_NOT_ACTIVE: messageId = R.string.msg_auth_company_not_active; break;
            case ResponseApiCode.USERS_OK: messageId = R.string.msg_users_ok; break;
            case ResponseApiCode.USERS_NOT_FOUND: messageId = R.string.msg_users_not_found; break;
            case ResponseApiCode.USER_CREATED: messageId = R.string.msg_user_created; break;
            case ResponseApiCode.USER_EXISTENT_USERNAME: messageId = R.string.msg_user_existent_username; break;
            case ResponseApiCode.USER_EXISTENT_EMAIL: messageId = R.string.msg_user_existent_email; break;
            case ResponseApiCode.USER_INVALID_EMAIL: messageId = R.string.msg_user_invalid_email; break;
            case ResponseApiCode.USER_INCOMPLETE_PARAMETERS: messageId = R.string.msg_user_incomplete_parameters; break;
            case ResponseApiCode.USER_EMAIL_ADDRESS_CONFIRMED: messageId = R.string.msg_user_email_address_confirmed; break;
            case ResponseApiCode.USER_EMAIL_ALREADY_CONFIRMED: messageId = R.string.msg_user_email_already_confirmed; break;
            case ResponseApiCode.USER_ID_NOT_INFORMED: messageId = R.string.msg_user_id_not_informed; break;
            case ResponseApiCode.USER_BY_ID_OK: messageId = R.string.msg_user_by_id_ok; break;
            case ResponseApiCode.USER_BY_ID_EMAIL: messageId = R.string.msg_user_by_id_email; break;
            case ResponseApiCode.USER_EMAIL_NOT_INFORMED: messageId = R.string.msg_user_email_not_informed; break;
            case ResponseApiCode.USER_REQUEST_RESET_PASSWORD: messageId = R.string.msg_user_request_reset_password; break;
            case ResponseApiCode.USER_TYPE_NOT_SUPPORTED: messageId = R.string.msg_user_type_not_supported; break;
            case ResponseApiCode.USER_TYPE_REL_NOT_FOUND: messageId = R.string.msg_user_type_rel_not_found; break;
            case ResponseApiCode.USER_UPDATED: messageId = R.string.msg_user_updated; break;
            case ResponseApiCode.USER_PROFILE_UPDATED: messageId = R.string.msg_user_profile_updated; break;
            case ResponseApiCode.USER_STATE_NOT_FOUND: messageId = R.string.msg_user_state_not_found; break;
            case ResponseApiCode.USER_STATE_OK: messageId = R.string.msg_user_state_ok; break;
            case ResponseApiCode.USER_WRONG_OLD_PASSWORD: messageId = R.string.msg_user_wrong_old_password; break;
            case ResponseApiCode.USER_PASSWORD_UPDATED: messageId = R.string.msg_user_password_updated; break;
            case ResponseApiCode.USER_ADDRESS_BY_USER_ID_OK: messageId = R.string.msg_user_address_by_user_id_ok; break;
            case ResponseApiCode.USER_ADDRESS_NOT_FOUND: messageId = R.string.msg_user_address_not_found; break;
            case ResponseApiCode.USER_ADDRESS_CREATED: messageId = R.string.msg_user_address_created; break;
            case ResponseApiCode.USER_ADDRESS_DELETED: messageId = R.string.msg_user_address_deleted; break;
            case ResponseApiCode.COMPANIES_OK: messageId = R.string.msg_companies_ok; break;
            case ResponseApiCode.COMPANIES_NOT_FOUND: messageId = R.string.msg_companies_not_found; break;
            case ResponseApiCode.COMPANIES_CREATED: messageId = R.string.msg_companies_created; break;
            case ResponseApiCode.COMPANIES_INCOMPLETE_PARAMETERS: messageId = R.string.msg_companies_incomplete_parameters; break;
            case ResponseApiCode.COMPANIES_ID_NOT_INFORMED: messageId = R.string.msg_companies_id_not_informed; break;
            case ResponseApiCode.COMPANIES_BY_ID_OK: messageId = R.string.msg_companies_by_id_ok; break;
            case ResponseApiCode.COMPANIES_CATEGORIES_NOT_FOUND: messageId = R.string.msg_companies_categories_not_found; break;
            case ResponseApiCode.COMPANIES_IS_NOT_ACTIVE: messageId = R.string.msg_companies_is_not_active; break;
            case ResponseApiCode.PRODUCTS_OK: messageId = R.string.msg_products_ok; break;
            case ResponseApiCode.PRODUCTS_NOT_FOUND: messageId = R.string.msg_products_not_found; break;
            case ResponseApiCode.PRODUCTS_CREATED: messageId = R.string.msg_products_created; break;
            case ResponseApiCode.PRODUCTS_INCOMPLETE_PARAMETERS: messageId = R.string.msg_products_incomplete_parameters; break;
            case ResponseApiCode.PRODUCTS_ID_NOT_INFORMED: messageId = R.string.msg_products_id_not_informed; break;
            case ResponseApiCode.PRODUCTS_BY_ID_OK: messageId = R.string.msg_products_by_id_ok; break;
            case ResponseApiCode.PRODUCTS_ERROR: messageId = R.string.msg_products_error; break;
            case ResponseApiCode.SHOPS_OK: messageId = R.string.msg_shops_ok; break;
            case ResponseApiCode.SHOPS_NOT_FOUND: messageId = R.string.msg_shops_not_found; break;
            case ResponseApiCode.SHOPS_CREATED: messageId = R.string.msg_shops_created; break;
            case ResponseApiCode.SHOPS_INCOMPLETE_PARAMETERS: messageId = R.string.msg_shops_incomplete_parameters; break;
            case ResponseApiCode.SHOPS_ID_NOT_INFORMED: messageId = R.string.msg_shops_id_not_informed; break;
            case ResponseApiCode.SHOPS_BY_ID_OK: messageId = R.string.msg_shops_by_id_ok; break;
            case ResponseApiCode.SHOPS_BY_COMPANY_ID_OK: messageId = R.string.msg_shops_by_company_id_ok; break;
            case ResponseApiCode.SHOPS_PRODUCTS_CREATED: messageId = R.string.msg_shops_products_created; break;
            case ResponseApiCode.SHOPS_PRODUCTS_INCOMPLETE_PARAMETERS: messageId = R.string.msg_shops_products_incomplete_parameters; break;
            case ResponseApiCode.SHOPS_PRODUCTS_ALREADY_EXIST: messageId = R.string.msg_shops_products_already_exist; break;
            case ResponseApiCode.ORDERS_NOT_FOUND: messageId = R.string.msg_orders_not_found; break;
            case ResponseApiCode.ORDERS_CREATED: messageId = R.string.msg_orders_created; break;
            case ResponseApiCode.ORDERS_INCOMPLETE_PARAMETERS: messageId = R.string.msg_orders_incomplete_parameters; break;
            case ResponseApiCode.ORDERS_ID_NOT_INFORMED: messageId = R.string.msg_orders_id_not_informed; break;
            case ResponseApiCode.ORDERS_BY_USER_ID_OK: messageId = R.string.msg_orders_by_user_id_ok; break;
            case ResponseApiCode.ORDERS_ITEMS_BY_ORDER_ID_OK: messageId = R.string.msg_orders_items_by_order_id_ok; break;
            case ResponseApiCode.ORDERS_ITEMS_NOT_FOUND: messageId = R.string.msg_orders_items_not_found; break;
            case ResponseApiCode.ORDERS_SHOP_CLOSED: messageId = R.string.msg_orders_shop_closed; break;
            case ResponseApiCode.ORDERS_SHOP_CLOSED_FOR_DELIVERY: messageId = R.string.msg_orders_shop_closed_for_delivery; break;
            case ResponseApiCode.ORDERS_SHOP_OPEN: messageId = R.string.msg_orders_shop_open; break;
            case ResponseApiCode.MP_PAY_OK: messageId = R.string.msg_mp_pay_ok; break;
            case ResponseApiCode.MP_CREATION_CUSTOMER_FAIL: messageId = R.string.msg_mp_creation_customer_fail; break;
            case ResponseApiCode.MP_CUSTOMER_NOT_FOUND: messageId = R.string.msg_mp_customer_not_found; break;
            case ResponseApiCode.MP_CUSTOMER_BY_EMAIL_OK: messageId = R.string.msg_mp_customer_by_email_ok; break;
            case ResponseApiCode.MP_CUSTOMER_FOUND_NO_CARDS: messageId = R.string.msg_mp_customer_found_no_cards; break;
            case ResponseApiCode.MP_ERROR_CONNECTION: messageId = R.string.msg_mp_error_connection; break;
            case ResponseApiCode.MP_PAY_FAIL: messageId = R.string.msg_mp_pay_fail; break;
            case ResponseApiCode.MP_PAYMENT_METHOD_ALL_CARDS: messageId = R.string.msg_mp_payment_method_all_cards; break;
            case ResponseApiCode.MP_PAYMENT_METHOD_NOT_CARDS_FOUND: messageId = R.string.msg_mp_payment_method_not_cards_found; break;
            case ResponseApiCode.MP_INCOMPLETE_PARAMETERS: messageId = R.string.msg_mp_incomplete_parameters; break;
            case ResponseApiCode.MP_DELETE_CARD_OK: messageId = R.string.msg_mp_delete_card_ok; break;
            default: return context.getString(R.string.msg_unknown_code, String.valueOf(code));
        }
        return context.getString(messageId);
    }

    /**
     * The text for a MercadoPago reject code ("cc_fail", "cc_rejected_*"); a number in the text is
     * read as a Constants.ResponseApiCode code; null counts as "cc_fail".
     */
    public static String getMessageFromCode(Context context, String code) {
        if (code == null)
            code = ResponseApiCode.FAIL_STRING;
        int messageId;
        switch (code) {
            case ResponseApiCode.FAIL_STRING: messageId = R.string.msg_cc_fail; break;
            case ResponseApiCode.MP_CC_REJECTED_CALL_FOR_AUTHORIZE: messageId = R.string.msg_cc_rejected_call_for_authorize; break;
            case ResponseApiCode.MP_CC_REJECTED_CARD_DISABLED: messageId = R.string.msg_cc_rejected_card_disabled; break;
            case ResponseApiCode.MP_CC_REJECTED_INSUFICIENT_AMOUNT: messageId = R.string.msg_cc_rejected_insufficient_amount; break;
            case ResponseApiCode.MP_CC_REJECTED_BAD_FILLED_SECURITY_CODE: messageId = R.string.msg_cc_rejected_bad_filled_security_code; break;
            case ResponseApiCode.MP_CC_REJECTED_BAD_FILLED__DATE: messageId = R.string.msg_cc_rejected_bad_filled_date; break;
            case ResponseApiCode.MP_CC_REJECTED_BAD_FILLED_OTHER: messageId = R.string.msg_cc_rejected_bad_filled_other; break;
            case ResponseApiCode.MP_CC_REJECTED_BAD_FILLED_CARD_NUMBER: messageId = R.string.msg_cc_rejected_bad_filled_card_number; break;
            case ResponseApiCode.MP_CC_REJECTED_INVALID_INSTALLMENTS: messageId = R.string.msg_cc_rejected_invalid_installments; break;
            case ResponseApiCode.MP_CC_REJECTED_CARD_ERROR: messageId = R.string.msg_cc_rejected_card_error; break;
            case ResponseApiCode.MP_CC_REJECTED_DUPLICATED_PAYMENT: messageId = R.string.msg_cc_rejected_duplicated_payment; break;
            case ResponseApiCode.MP_CC_REJECTED_MAX_ATTEMPTS: messageId = R.string.msg_cc_rejected_max_attempts; break;
            case ResponseApiCode.MP_CC_REJECTED_HIGH_RISK: messageId = R.string.msg_cc_rejected_high_risk; break;
            case ResponseApiCode.MP_CC_REJECTED_BLACKLIST: messageId = R.string.msg_cc_rejected_blacklist; break;
            case ResponseApiCode.MP_CC_REJECTED_OTHER_REASON: messageId = R.string.msg_cc_rejected_other_reason; break;
            default:
                try {
                    return getMessageFromCode(context, Integer.parseInt(code.trim()));
                } catch (NumberFormatException ex) {
                    return context.getString(R.string.msg_unknown_code, code);
                }
        }
        return context.getString(messageId);
    }
    //endregion

    //region Views
    /**
     * Opens FullPictureActivity on the photo at url, titled with name.
     */
    public static void openPhoto(Context context, String url, String name) {
        Intent intent = new Intent(context, FullPictureActivity.class);
        intent.putExtra(FullPictureActivity.KEY_PHOTO_PATH, url);
        intent.putExtra(FullPictureActivity.KEY_PRODUCT_NAME, name);
        context.startActivity(intent);
    }

    /**
     * Shows the view and grows its height from 0 to targetHeight pixels.
     */
    public static void expand(final View view, final int targetHeight) {
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view's height to 0, then hides it (GONE).
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Colours the text by the minutes an order has waited: green under 10, orange under 20, else red.
     */
    public static void colorElapsedTime(int minutes, TextView textView) {
        textView.setTextColor(minutes < 10 ? Color.rgb(56, 142, 60) : minutes < 20 ? Color.rgb(245, 124, 0) : Color.rgb(211, 47, 47));
    }

    /**
     * Centres a fixed map on the point, with one marker there.
     */
    public static void setUpMap(GoogleMap map, String latitude, String longitude) {
        double lat = parseCoordinate(latitude);
        double lng = parseCoordinate(longitude);
        LatLng position = new LatLng(Double.isNaN(lat) ? 0 : lat, Double.isNaN(lng) ? 0 : lng);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, Constants.ZOOM_MAP_INIT));
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.addMarker(new MarkerOptions().position(position));
    }

    /**
     * Colours the status bar (Android 5 and later).
     */
    public static void setTintToActivityLollipop(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Colours from the image's vibrant (else dominant) swatch: sub header and app bar in it, status
     * bar a darker shade, text readable on it. Without a swatch: colorPrimary and white text.
     */
    public static ColorsFromImage getColorsFromPalette(Palette palette, Activity activity) {
        Palette.Swatch swatch = palette.getVibrantSwatch() != null ? palette.getVibrantSwatch() : palette.getDominantSwatch();
        int color = swatch != null ? swatch.getRgb() : ContextCompat.getColor(activity, R.color.colorPrimary);
        int textColor = swatch != null ? swatch.getBodyTextColor() : Color.WHITE;
        return new ColorsFromImage(color, color, ColorUtils.blendARGB(color, Color.BLACK, 0.2f), textColor);
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    //endregion

    //region Push
    /**
     * Registers the device's push token (with the previous one) for userId, or for the signed-in
     * user when userId is Constants.USER_NOT_DEFINED; on success keeps the token as the last one.
     */
    public static void sendDeviceGcmKeyToServer(final String gcmToken, String previousGcmToken, int userId, final Context context) {
        if (userId == Constants.USER_NOT_DEFINED) {
            User user = User.getUserFromPreferences(context);
            userId = user == null ? 0 : user.getUserId();
        }
        DeviceGCM device = new DeviceGCM();
        device.setGcm_token(gcmToken);
        device.setGcm_token_previous(previousGcmToken == null ? "" : previousGcmToken);
        device.setPush(Constants.GCM_PUSH_DEFAULT);
        device.setVersion(Constants.GCM_VERSION);
        device.setUser_id(userId);
        String token = getValueFromPreferences(context, R.string.preferences_key_user_token, "");
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        service.sendDeviceGcmKey(token, device).enqueue(new Callback<SimpleStringEndpoint>() {
            @Override
            public void onResponse(Call<SimpleStringEndpoint> call, Response<SimpleStringEndpoint> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess())
                    saveValueToPreferences(context, R.string.preferences_key_general_last_gcm_token, gcmToken);
            }

            @Override
            public void onFailure(Call<SimpleStringEndpoint> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
    //endregion
}
