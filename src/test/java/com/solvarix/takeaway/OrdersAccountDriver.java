package com.solvarix.takeaway;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Subitem;
import com.solvarix.takeaway.entities.User;
import com.solvarix.takeaway.gcm.MiGcmListenerService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Helpers of the orders and account job tests: orders placed and changed by the shop at the backend, the screens opened as a user does. */
abstract class OrdersAccountDriver extends AppDriver {
    protected User user;

    protected String token() {
        return Utils.getValueFromPreferences(app, R.string.preferences_key_user_token, "");
    }

    private PreorderEndpointInterface api() {
        return MyApplication.retrofit.create(PreorderEndpointInterface.class);
    }

    protected static Item item(int productId, int quantity, int... subproductIds) {
        Item item = new Item();
        item.setProductId(productId);
        item.setQuantity(quantity);
        for (int id : subproductIds) {
            Subitem s = new Subitem();
            s.setSubproductId(id);
            s.setQuantity(1);
            item.getSubitems().add(s);
        }
        return item;
    }

    /** A takeaway order at shop 1 (open 24 h) for now + hours, placed as WizardStep4Activity places it. */
    protected Order place(int hours, Item... items) throws Exception {
        Order o = new Order();
        o.setUser(user);
        o.setUserId(user.getUserId());
        o.setShopId(1);
        Collections.addAll(o.getItems(), items);
        o.setEstimatedPickupTimestamp(hoursFromNow(hours));
        o.setIsLastModifiedByShop(false);
        o.setCreationTimestamp(Utils.getNow());
        o.setTypeId(Constants.TypeDeliveryEnum.TAKEAWAY.getValue());
        return send(o);
    }

    protected Order send(Order o) throws Exception {
        return api().addOrder(token(), o).execute().body().getData()[0];
    }

    /** The shop's side: sets the status, the rejection detail and, when time is given, proposes it to the client. */
    protected Order byShop(Order o, int statusId, Date time, String detail) throws Exception {
        o.setIsLastModifiedByShop(true);
        o.setStatusId(statusId);
        o.setDetailReject(detail);
        if (time != null) {
            o.setEstimatedPickupTimestamp(time);
        }
        return send(o);
    }

    protected String stored(Order o, String key) {
        for (JsonObject r : backend.orders) {
            if (r.get("orderId").getAsInt() == o.getOrderId()) {
                return r.get(key).getAsString();
            }
        }
        return null;
    }

    protected MainActivity drawer(int itemId) {
        MainActivity a = startMain();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(300);
        return a;
    }

    protected static RecyclerView list(MainActivity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /** Taps the orders list's first (newest) row, once loaded (its progress dialog gone), and waits for the order screen and its items. */
    protected static void tapFirstOrder(MainActivity a) {
        idle(100);
        waitUntil(() -> latestDialogClosed() && list(a, R.id.order_recyclerview).getChildCount() > 0);
        list(a, R.id.order_recyclerview).getChildAt(0).performClick();
        waitUntil(() -> shown(a) instanceof OrderFragment && list(a, R.id.item_recyclerview).getChildCount() > 0);
        idle(300);
    }

    protected MainActivity openNewestOrder() {
        MainActivity a = drawer(R.id.nav_orders);
        tapFirstOrder(a);
        return a;
    }

    /** The texts of every dialog shown so far (a progress dialog may come after the one looked for). */
    protected static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            sb.append(texts(d.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    protected static void fillPasswords(MainActivity a, String current, String fresh, String again) {
        ((EditText) a.findViewById(R.id.current_password_edittext)).setText(current);
        ((EditText) a.findViewById(R.id.new_password_edittext)).setText(fresh);
        ((EditText) a.findViewById(R.id.confirm_new_password_edittext)).setText(again);
        click(a, R.id.save_password_change_button);
    }

    /** Change-time button: picks day and hour:minute of when in the dialogs and confirms both. */
    protected static void changeTime(MainActivity a, Date when) {
        click(a, R.id.btnChangeTime);
        chooseTime(when);
        ok();
    }

    protected static Map<String, String> message(Order o, int statusId) {
        Map<String, String> data = new HashMap<>();
        data.put("ORDER_ID", String.valueOf(o.getOrderId()));
        data.put("ORDER_CODE", o.getCode());
        data.put("ORDER_STATUS_ID", String.valueOf(statusId));
        return data;
    }

    protected static void push(Map<String, String> data) {
        Robolectric.buildService(MiGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
        idle(100);
    }

    /** Leaves the app's process out of the foreground ones, as when no screen of it is open. */
    protected void appInBackground() {
        ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo("launcher", 1, new String[]{"com.android.launcher"});
        launcher.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2, new String[]{app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(launcher, info));
    }

    protected static boolean enabled(MainActivity a, int id) {
        return a.findViewById(id).isEnabled();
    }
}
