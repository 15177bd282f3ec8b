/*
 * Robolectric tests that drive the orders and account screens of the app against the test backend,
 * acting both as the client and as the shop. Each test signs in and stores the result in the
 * inherited user field, which place and byShop read, so signIn must come before any order is
 * placed. Orders are created or changed through the Retrofit API, screens are opened from the
 * drawer or from notification taps, and push messages are fed straight into the messaging service.
 * Checks read both the rendered text and the backend's stored orders, users and devices, polling
 * with waitUntil because loading is asynchronous.
 */
package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Payment;
import com.solvarix.takeaway.entities.User;
import com.solvarix.takeaway.gcm.MiInstanceIDListenerService;
import com.google.firebase.iid.FirebaseInstanceId;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The Robolectric runner supplies the shadows that shadowOf uses for notifications, started
 * activities and pending intents.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAccountJobsTest extends OrdersAccountDriver {

    @Test
    public void ordersListShowsTheUsersOrdersOrTheEmptyState() throws Exception {
        user = signIn("bruno@example.com", "secreto2");
        // The first account has no orders yet, so the list screen must show its empty-state layout
        // and message.
        MainActivity empty = drawer(R.id.nav_orders);
        waitUntil(() -> empty.findViewById(R.id.layoutWithNoItems).isShown());
        assertTrue(screen(empty).contains("Todavía no tenés pedidos"));
        Order first = place(2, item(1, 1));
        // Nothing reopens the screen here, so the push is what makes the open list reload and swap
        // the empty layout for one row.
        push(message(first, 2));
        waitUntil(() -> list(empty, R.id.order_recyclerview).isShown() && list(empty, R.id.order_recyclerview).getChildCount() == 1);
        assertFalse(empty.findViewById(R.id.layoutWithNoItems).isShown());

        // A second account with one new order must also see exactly one row, so the other
        // account's earlier order is not listed for it.
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 2));
        MainActivity a = drawer(R.id.nav_orders);
        waitUntil(() -> list(a, R.id.order_recyclerview).getChildCount() == 1);
        String row = texts(list(a, R.id.order_recyclerview).getChildAt(0));
        // The row shows the shop name, the order code, the new status and $ 600.00 as the total
        // for two units of product 1.
        assertTrue(row, row.contains("Solvarix - Centro") && row.contains(o.getCode()) && row.contains("Nuevo") && row.contains("$ 600.00"));
        tapFirstOrder(a);
        assertTrue(screen(a).contains("Empanada de carne"));
    }

    @Test
    public void orderScreenShowsDeliveryPaymentMapItemsAndRejection() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        // This static flag makes the backend approve the card payment, so the screen shows the
        // approved payment line.
        BackendServer.cardPaymentsApproved = true;
        // place() only builds takeaway orders, so this delivery order with an address, payment and
        // delivery cost is built by hand.
        Order o = new Order();
        o.setUser(user);
        o.setUserId(1);
        o.setShopId(1);
        o.getItems().add(item(4, 1, 1, 4));
        o.setEstimatedPickupTimestamp(hoursFromNow(2));
        o.setTypeId(Constants.TypeDeliveryEnum.DELIVERY.getValue());
        o.setUserAddressId(1);
        o.setDeliveryStreet("Av. Corrientes");
        o.setDeliveryNumber("1500");
        o.setDeliveryCity("Buenos Aires");
        o.setDeliveryPhone("11 4567-8901");
        // The amount paid, 5000, is shown alongside the total, which is $ 2800.00 for the items
        // plus the $ 50.00 delivery cost, giving $ 2850.00.
        o.setDeliveryAmountPaid(5000);
        o.setDeliveryIsAddressValid(true);
        o.setDeliveryCost(50);
        Payment payment = new Payment();
        payment.setToken("tok-1");
        payment.setPayment_method_id("visa");
        o.setPayment(payment);
        o = send(o);

        // The user's position is set before the screen opens, so the distance label can be
        // computed from it. The pattern 3\d\d,\d m accepts anything from 300,0 m to 399,9 m,
        // written with a decimal comma.
        MainActivity.myPosition = new LatLng(-34.6040, -58.3870);
        MainActivity a = openNewestOrder();
        assertTrue(((TextView) a.findViewById(R.id.distance_textview)).getText().toString().matches("3\\d\\d,\\d m"));
        String s = screen(a);
        for (String t : new String[]{o.getCode(), "Nuevo", "Horario de entrega", "$ 50.00", "$ 2800.00", "$ 5000.00", "$ 2850.00",
                "Av. Corrientes 1500, Buenos Aires. Tel: 11 4567-8901", "Sí", "Aprobado (con Visa)", o.getPaymentId() + " (MercadoPago)", "Helado 1/4 kg"})
            assertTrue(t + " in\n" + s, s.contains(t));
        // A one-element array lets the callback lambda hand the map out. The idle call lets the
        // async callback run before the first marker is read and checked against latitude -34.6037
        // to within 1e-6.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(a).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle(100);
        assertEquals(-34.6037, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);

        // The extras button starts the subproduct screen with the item's subproducts; the size 2
        // matches the ids 1 and 4 passed to item().
        a.findViewById(R.id.btn_adicionales).performClick();
        Intent extras = shadowOf(a).getNextStartedActivity();
        assertEquals(SubproductInfoActivity.class.getName(), extras.getComponent().getClassName());
        assertEquals(2, extras.getParcelableArrayListExtra(SubproductInfoActivity.PARAM_SUBPRODUCTS).size());

        // The shop rejects the order with a reason. Going back and tapping the order again reloads
        // it, so the rejection status and reason appear.
        byShop(o, Constants.OrderStatusEnum.RECHAZADO.getCode(), null, "Sin helado de chocolate");
        a.onBackPressed();
        tapFirstOrder(a);
        s = screen(a);
        assertTrue(s, s.contains("Rechazado") && s.contains("Motivo del rechazo") && s.contains("Sin helado de chocolate"));

        // The API has no call for a failed payment, so every stored order is edited directly. The
        // newest order then reloads as unpaid, with reject id 4321.
        for (JsonObject stored : backend.orders) {
            stored.addProperty("isPayed", false);
            stored.addProperty("paymentId", "");
            stored.addProperty("paymentRejectId", 4321);
        }
        a.onBackPressed();
        tapFirstOrder(a);
        assertTrue(screen(a).contains("Pago rechazado (MP ID: 4321)"));
    }

    @Test
    public void cancelAfterConfirmation() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        MainActivity a = openNewestOrder();
        // The OK tap confirms the cancel dialog. Afterwards the backend stores status 7, read as a
        // string by stored(), and the cancel button is disabled.
        click(a, R.id.btnCancel);
        ok();
        waitUntil(() -> dialogText().contains("Se canceló el pedido " + o.getCode()));
        assertEquals("7", stored(o, "statusId"));
        assertTrue(screen(a).contains("Cancelado"));
        assertFalse(enabled(a, R.id.btnCancel));
    }

    @Test
    public void changePickupTimeToAFutureTime() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        MainActivity a = openNewestOrder();
        Date later = hoursFromNow(5);
        changeTime(a, later);
        waitUntil(() -> dialogText().contains("El horario de retiro se actualizó."));
        // The screen shows the picked time as dd/MM/yyyy HH:mm. The backend must hold the
        // Retrofit-format text of Utils.getFullDate(later, later).
        String shown = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(later);
        assertTrue(screen(a).contains(shown));
        assertEquals(new SimpleDateFormat(Constants.DATE_FORMAT_RETROFIT).format(Utils.getFullDate(later, later)), stored(o, "estimatedPickupTimestamp"));
        String first = stored(o, "estimatedPickupTimestamp");

        // The day dialog is opened and cancelled on a date 50 hours out. A fresh change then only
        // moves the minute, proving the cancelled day is dropped.
        click(a, R.id.btnChangeTime);
        pickDayThenCancel(hoursFromNow(50));
        click(a, R.id.btnChangeTime);
        TimePicker picker = (TimePicker) dialog().findViewById(R.id.timePicker);
        // The minute wraps without changing the hour: if the picker shows 14:59 it becomes 14:00,
        // and kept copies only that minute onto later.
        picker.setMinute((picker.getMinute() + 1) % 60);
        Calendar kept = Calendar.getInstance();
        kept.setTime(later);
        kept.set(Calendar.MINUTE, picker.getMinute());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ok();
        // The save is asynchronous, so the test waits until the stored value differs from the
        // first one before comparing.
        waitUntil(() -> !first.equals(stored(o, "estimatedPickupTimestamp")));
        assertEquals("the day picked in the cancelled dialog is not sent", new SimpleDateFormat(Constants.DATE_FORMAT_RETROFIT).format(Utils.getFullDate(kept.getTime(), kept.getTime())), stored(o, "estimatedPickupTimestamp"));
    }

    @Test
    public void confirmTheShopsProposedTime() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        // A pending status with a new time marks the order as changed by the shop with a proposed
        // time, which the order screen announces.
        byShop(o, Constants.OrderStatusEnum.PENDIENTE.getCode(), hoursFromNow(4), "");
        MainActivity a = openNewestOrder();
        assertTrue(screen(a).contains("Nuevo horario propuesto"));
        click(a, R.id.btnConfirm);
        ok();
        waitUntil(() -> dialogText().contains("Aceptaste el horario propuesto por el local."));
        // Confirming stores isConfirmed true and needClientAction false, read as strings. The
        // banner goes away and the confirm button is disabled.
        assertEquals("true", stored(o, "isConfirmed"));
        assertEquals("false", stored(o, "needClientAction"));
        assertFalse(screen(a).contains("Nuevo horario propuesto"));
        assertFalse(enabled(a, R.id.btnConfirm));
    }

    @Test
    public void reorderSendsTheItemsToTheCart() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        place(2, item(1, 2), item(5, 1));
        // A saved cart from shop 2 with one item makes the toolbar counter read 1 before the
        // order, from shop 1, is re-sent.
        Order cart = new Order();
        cart.setShopId(2);
        cart.getItems().add(item(3, 1));
        Utils.saveOrderToPreferences(app, cart);
        MainActivity a = openNewestOrder();
        TextView counter = (TextView) a.findViewById(R.id.toolbar_order_count);
        assertEquals("1", counter.getText().toString());
        click(a, R.id.send_cart_button);
        // A cart from another shop gets a warning snackbar instead of a merge. Its action replaces
        // the cart with the order's two items, so the counter turns to 2.
        assertTrue(screen(a).contains("Tu carrito tiene productos de otro local"));
        a.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> counter.getText().toString().equals("2"));
        // Sending the same order again leaves the counter at 2 and shows the added-to-cart
        // message.
        click(a, R.id.send_cart_button);
        idle(300);
        assertEquals("2", counter.getText().toString());
        assertTrue(screen(a).contains("Los productos del pedido se agregaron al carrito"));
        ((View) counter.getParent()).performClick();
        idle(500);
        String cartScreen = texts(shown(a).getView());
        assertTrue(cartScreen, shown(a) instanceof CartFragment && cartScreen.contains("Empanada de carne") && cartScreen.contains("$ 1500.00"));
    }

    @Test
    public void pushWithTheAppOpenReloadsTheOpenListAndOrder() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        MainActivity a = drawer(R.id.nav_orders);
        waitUntil(() -> list(a, R.id.order_recyclerview).getChildCount() == 1);
        // The shop changes the status first, so the reload that the push triggers finds the new
        // status in the open list's row.
        byShop(o, Constants.OrderStatusEnum.EN_PREPARACION.getCode(), null, "");
        push(message(o, 3));
        waitUntil(() -> texts(list(a, R.id.order_recyclerview).getChildAt(0)).contains("En preparación"));
        tapFirstOrder(a);
        // With the order screen open, the next status change and push update its status label in
        // place.
        byShop(o, Constants.OrderStatusEnum.PREPARADO.getCode(), null, "");
        push(message(o, 4));
        waitUntil(() -> ((TextView) a.findViewById(R.id.status_textview)).getText().toString().equals("Listo para retirar"));
    }

    @Test
    public void pushWithTheAppClosedNotifiesAndEachOrdersTapOpensThatOrder() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        Order other = place(3, item(1, 2));
        // With the process out of the foreground, pushes post notifications instead of reloading
        // screens.
        appInBackground();
        push(message(o, 2));
        push(message(other, 2));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by order id, so the two orders get separate notifications.
        // Status 2 shows as Pendiente in the info text.
        Notification n = shadowOf(nm).getNotification(o.getOrderId());
        assertEquals("Pedido " + o.getCode(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pendiente", n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        // The later order is tapped first. Each notification's saved intent must open its own
        // order, not just the last one pushed.
        for (Order tapped : new Order[]{other, o}) {
            Intent tap = shadowOf(shadowOf(nm).getNotification(tapped.getOrderId()).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            MainActivity a = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            waitUntil(() -> shown(a) instanceof OrderFragment && list(a, R.id.item_recyclerview).getChildCount() > 0);
            assertTrue(screen(a).contains(tapped.getCode()));
        }

        Map<String, String> paid = message(o, 2);
        // ORDER_PAYED set to 1 reuses the order's notification id, so the same notification's info
        // text turns to Pagado.
        paid.put("ORDER_PAYED", "1");
        push(paid);
        assertEquals("Pagado", shadowOf(nm).getNotification(o.getOrderId()).extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
    }

    @Test
    public void tokenRefreshRegistersTheDeviceWithThePreviousToken() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        // The last token saved in preferences is what the refresh must report as the previous
        // token.
        Utils.saveValueToPreferences(app, R.string.preferences_key_general_last_gcm_token, "token-anterior");
        Robolectric.buildService(MiInstanceIDListenerService.class).create().get().onTokenRefresh();
        // Registration is asynchronous. One device record is expected with the new token, the
        // previous token and user id 1.
        waitUntil(() -> backend.devices.size() == 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, backend.devices.get(0).get("gcm_token").getAsString());
        assertEquals("token-anterior", backend.devices.get(0).get("gcm_token_previous").getAsString());
        assertEquals(1, backend.devices.get(0).get("user_id").getAsInt());
        // The new token replaces the saved one, so the next refresh would send it as the previous
        // token.
        assertEquals(token, Utils.getValueFromPreferences(app, R.string.preferences_key_general_last_gcm_token, ""));
    }

    @Test
    public void accountProfileSaveAndItsFailure() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        MainActivity a = drawer(R.id.nav_account);
        assertTrue(screen(a).contains("ana@example.com"));
        ((EditText) a.findViewById(R.id.phone_edittext)).setText("11 5555-0000");
        ((EditText) a.findViewById(R.id.name_edittext)).setText("Anita");
        click(a, R.id.save_button);
        waitUntil(() -> dialogText().contains("Tus datos se guardaron"));
        // A save updates the backend's user, the user kept in preferences and the name label on
        // screen.
        assertEquals("Anita", backend.users.get(0).get("firstName").getAsString());
        assertEquals("11 5555-0000", backend.users.get(0).get("phone").getAsString());
        assertEquals("Anita", User.getUserFromPreferences(app).getFirstName());
        assertEquals("Anita", ((TextView) a.findViewById(R.id.name_textview)).getText().toString());

        // Replacing the session token with a value the backend rejects makes the next save fail.
        // The stored first name stays Anita.
        Utils.saveValueToPreferences(app, R.string.preferences_key_user_token, "vencido");
        ((EditText) a.findViewById(R.id.name_edittext)).setText("Otra");
        click(a, R.id.save_button);
        waitUntil(() -> dialogText().contains("No se pudieron guardar tus datos"));
        assertEquals("Anita", backend.users.get(0).get("firstName").getAsString());
    }

    @Test
    public void changePasswordWrongCurrentThenSuccess() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        MainActivity a = drawer(R.id.nav_account);
        click(a, R.id.card_view_password);
        assertTrue(shown(a) instanceof ChangePasswordFragment);
        // A wrong current password shows an error dialog. Retrying with the right one stores the
        // new password, and confirming goes back to the account screen.
        fillPasswords(a, "otra-cosa", "nueva123", "nueva123");
        waitUntil(() -> dialogText().contains("La contraseña actual no es correcta."));
        fillPasswords(a, "secreto1", "nueva123", "nueva123");
        waitUntil(() -> dialogText().contains("Contraseña actualizada."));
        assertEquals("nueva123", backend.users.get(0).get("password").getAsString());
        ok();
        idle(300);
        assertTrue(shown(a) instanceof AccountFragment);
    }

    @Test
    public void changeEmail() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        MainActivity a = drawer(R.id.nav_change_email);
        EditText email = (EditText) a.findViewById(R.id.new_email_edittext);
        // Validation errors are set on the field right after the tap: empty shows the required
        // error, and text without @ shows the invalid error.
        click(a, R.id.save_email_change_button);
        assertEquals("Este campo es obligatorio", email.getError().toString());
        email.setText("ana.example.com");
        click(a, R.id.save_email_change_button);
        assertEquals("El email no es válido", email.getError().toString());
        email.setText("ana.garcia@example.com");
        click(a, R.id.save_email_change_button);
        // A valid address is saved both by the backend and in the user kept in preferences.
        waitUntil(() -> dialogText().contains("Tus datos se guardaron"));
        assertEquals("ana.garcia@example.com", backend.users.get(0).get("email").getAsString());
        assertEquals("ana.garcia@example.com", User.getUserFromPreferences(app).getEmail());
    }
}
