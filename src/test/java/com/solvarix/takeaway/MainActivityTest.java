package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;

import signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppDriver {

    /**
     * Builds a cart line of one unit of the given product; product id and quantity are the only
     * fields the tests set on it.
     */
    private static Item item(int productId) {
        Item item = new Item();
        item.setProductId(productId);
        item.setQuantity(1);
        return item;
    }

    private static RecyclerView shopsListed(MainActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.shop_recyclerview);
        waitUntil(() -> list.getChildCount() == 3);
        idle(200);
        return list;
    }

    /**
     * Fires the drawer entry by id through the menu's identifier action, as a tap does, then runs
     * the looper 300 ms so the fragment change or activity start it causes has happened.
     */
    private static void drawer(MainActivity a, int itemId) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(300);
    }

    @Test
    public void startListsTheBackendsShopsAndCountsTheSavedCart() {
        // Two lines of quantity 1 each, so the toolbar badge must read 2 whether it counts lines
        // or units.
        Order cart = new Order();
        cart.setShopId(1);
        cart.getItems().add(item(1));
        cart.getItems().add(item(2));
        // Saved before startMain so MainActivity finds the cart when it is created.
        Utils.saveOrderToPreferences(app, cart);
        MainActivity a = startMain();
        String rows = texts(shopsListed(a));
        assertTrue(shown(a) instanceof ShopsFragment);
        assertTrue(rows, rows.contains("Centro") && rows.contains("Palermo") && rows.contains("San Telmo"));
        assertEquals("2", ((TextView) a.findViewById(R.id.toolbar_order_count)).getText().toString());
    }

    @Test
    public void notificationIntentOpensThatOrder() throws Exception {
        User user = signIn("ana@example.com", "secreto1");
        Order o = new Order();
        o.setUser(user);
        o.setUserId(user.getUserId());
        o.setShopId(1);
        o.getItems().add(item(1));
        o.setEstimatedPickupTimestamp(new Date(System.currentTimeMillis() + 2 * 3600000L));
        o.setCreationTimestamp(Utils.getNow());
        o.setTypeId(Constants.TypeDeliveryEnum.TAKEAWAY.getValue());
        String token = Utils.getValueFromPreferences(app, R.string.preferences_key_user_token, "");
        Order placed = MyApplication.retrofit.create(PreorderEndpointInterface.class).addOrder(token, o).execute().body().getData()[0];

        // The order id travels as a String extra under the notification's key, next to the flag
        // that marks the start as coming from a notification.
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(Constants.OPEN_ACTIVITY_FROM_NOTIFICATION, true)
                .putExtra(Constants.GcmDataResponseEnum.ORDER_ID.getName(), String.valueOf(placed.getOrderId()));
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits rather than asserts at once, because the order is loaded asynchronously after the
        // fragment shows.
        waitUntil(() -> shown(a) instanceof OrderFragment && screen(a).contains(placed.getCode()));
    }

    @Test
    public void drawerSignsInWhenNeededThenOpensEachScreen() {
        MainActivity a = startMain();
        // Orders needs a signed-in user, so with none stored the drawer starts SignInActivity for
        // result instead of showing OrdersFragment.
        drawer(a, R.id.nav_orders);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(shown(a) instanceof OrdersFragment);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.signin_email)).setText("ana@example.com");
        ((EditText) signIn.findViewById(R.id.signin_password)).setText("secreto1");
        signIn.findViewById(R.id.signin_button).performClick();
        waitUntil(signIn::isFinishing);
        // Robolectric does not route results between activities, so the sign-in result is handed
        // to MainActivity by hand.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        idle(300);
        assertTrue(shown(a) instanceof OrdersFragment);
        assertEquals(1, a.getSignedInUser().getUserId());
        assertFalse(Utils.getValueFromPreferences(app, R.string.preferences_key_user_token, "").isEmpty());

        drawer(a, R.id.nav_account);
        assertTrue(shown(a) instanceof AccountFragment);
        drawer(a, R.id.nav_change_email);
        assertTrue(shown(a) instanceof ChangeEmailFragment);
        drawer(a, R.id.nav_shops);
        assertTrue(shown(a) instanceof ShopsFragment);
    }

    @Test
    public void locationFixUpdatesTheDistancesShown() {
        // Granted before startMain so MainActivity can register for fixes when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity a = startMain();
        RecyclerView list = shopsListed(a);
        // AppDriver sets myPosition to (0, 0) before each test; with that and no fix yet, the
        // first row carries no distance text.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.distance_textview)).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6210);
        fix.setLongitude(-58.3720);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered on the shadow
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(300);
        assertEquals(new LatLng(-34.6210, -58.3720), MainActivity.myPosition);
        for (int i = 0; i < 3; i++) {
            String distance = ((TextView) list.getChildAt(i).findViewById(R.id.distance_textview)).getText().toString();
            // The distance must be digits or dots, a decimal comma, one digit, a space and m or
            // km, such as "1,3 km" or "850,0 m".
            assertTrue(distance, distance.matches("[\\d.]+,\\d k?m"));
        }
    }

    @Test
    public void lostConnectionSnackbarComesAndGoesWithTheNetwork() {
        MainActivity a = startMain();
        String lost = app.getString(R.string.lost_connection);
        assertFalse(screen(a).contains(lost));
        network(false);
        assertTrue(screen(a).contains(lost));
        network(true);
        assertFalse(screen(a).contains(lost));
    }

    /**
     * Replaces the active network with a Wi-Fi NetworkInfo that is connected or disconnected, then
     * broadcasts CONNECTIVITY_ACTION so the app rechecks; the one-second idle lets the snackbar
     * show or hide before the caller reads the screen.
     */
    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
    }
}
