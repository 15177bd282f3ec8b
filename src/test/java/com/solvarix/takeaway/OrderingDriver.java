package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvarix.takeaway.common.FetchAddressIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helpers of the ordering tests: the cart filled as a user does, the wizard's screens driven one from the other. */
abstract class OrderingDriver extends AppDriver {
    MainActivity main;
    private final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    private final Map<Activity, Activity> parent = new HashMap<>();

    /**
     * The device's geocoder: Robolectric's ShadowGeocoder does not answer the blocking getFromLocationName of API 35
     * (it waits for a location service that never calls back), so this shadow answers both look-ups from a list.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        static List<Address> answers = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return new ArrayList<>(answers.subList(0, Math.min(max, answers.size())));
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return getFromLocationName(null, max);
        }
    }

    static Address address(String street, String number, double latitude, double longitude) {
        Address a = new Address(Locale.getDefault());
        a.setThoroughfare(street);
        a.setSubThoroughfare(number);
        a.setLocality("Buenos Aires");
        a.setAdminArea("CABA");
        a.setCountryCode("AR");
        a.setPostalCode("C1043");
        a.setAddressLine(0, street + " " + number);
        a.setAddressLine(1, "Buenos Aires");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    /** Runs the address look-up that the activity started, as the host runs an IntentService, and idles for its answer. */
    static void geocode(Activity a, Address... answers) {
        Geo.answers = new ArrayList<>(java.util.Arrays.asList(answers));
        Intent intent = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
        idle(300);
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Starts the app, puts one product of the shop into the cart from the shop's screen and opens the cart. */
    void cartWith(String shop, String product) {
        main = startMain();
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // drops the location permission request of MainActivity
        }
        waitUntil(() -> row(main.findViewById(R.id.shop_recyclerview), shop) != null);
        idle(200);
        row(main.findViewById(R.id.shop_recyclerview), shop).performClick();
        waitUntil(() -> row(main.findViewById(R.id.product_recyclerview), product) != null);
        idle(200);
        row(main.findViewById(R.id.product_recyclerview), product).performClick();
        idle(300);
        click(main, R.id.add_product_button);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_order, 0);
        idle(300);
    }

    /** The activity that from started for result (waiting for it), created from that intent. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, started.intent).setup().get();
        startedBy.put(a, started);
        parent.put(a, from);
        return a;
    }

    /** Hands the finished activity's result to the one that started it. */
    void back(Activity a) {
        assertTrue(a.isFinishing());
        shadowOf(parent.get(a)).receiveResult(startedBy.get(a).intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle(200);
    }

    /** Cart's send → wizard step 1. */
    WizardStep1Activity send() {
        click(main, R.id.send_cart_button);
        return next(main, WizardStep1Activity.class);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** "Choose the time": the day in the date picker and hour:minute in the time dialog. */
    static void pickTime(ConfirmDeliveryOrderActivity c, Date when) {
        click(c, R.id.radio_elegir_fecha);
        chooseTime(when);
    }

    /** Step 4 → cash → the confirmation dialog's texts, then confirm. */
    static String payCash(WizardStep4Activity step4) {
        click(step4, R.id.card_view_efectivo);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = texts(confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.btnConfirm).performClick();
        return shown;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Ana's cart of one empanada at the shop, sent as takeaway for now + 3 h, up to the payment step. */
    WizardStep4Activity takeawayToPayment(String shop) throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith(shop, "Empanada de carne");
        WizardStep1Activity step1 = send();
        click(step1, R.id.card_view_takeaway);
        ConfirmDeliveryOrderActivity confirm = next(step1, ConfirmDeliveryOrderActivity.class);
        pickTime(confirm, hoursFromNow(3));
        click(confirm, R.id.button_confirm);
        return next(confirm, WizardStep4Activity.class);
    }

    /** Step 4 → MercadoPago → the saved-card screen with its cards loaded. */
    WizardStep4CardsActivity cards(WizardStep4Activity step4) {
        click(step4, R.id.card_view_mercadopago);
        WizardStep4CardsActivity cards = next(step4, WizardStep4CardsActivity.class);
        RecyclerView list = cards.findViewById(R.id.recycler_items);
        waitUntil(() -> list.getChildCount() > 0);
        return cards;
    }

    /** Pays with Ana's saved visa card (code 123) and returns the result screen that the order's answer opens. */
    MPOrderResultActivity payWithSavedCard(WizardStep4Activity step4) {
        WizardStep4CardsActivity cards = cards(step4);
        ((RecyclerView) cards.findViewById(R.id.recycler_items)).getChildAt(0).performClick();
        type(cards, R.id.securityCode, "123");
        click(cards, R.id.submitButton);
        waitUntil(cards::isFinishing);
        back(cards);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Tarjeta (MercadoPago)"));
        confirm.findViewById(R.id.btnConfirm).performClick();
        return next(step4, MPOrderResultActivity.class);
    }

    JsonObject lastOrder() {
        return backend.orders.isEmpty() ? null : backend.orders.get(backend.orders.size() - 1);
    }
}
