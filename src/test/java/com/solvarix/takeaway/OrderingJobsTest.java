package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.User;

import backend.BackendServer;
import signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Installs Geo for every test here, so the address look-ups that FetchAddressIntentService makes
 * answer from Geo.answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderingDriver.Geo.class)
public class OrderingJobsTest extends OrderingDriver {

    @Test
    public void signInFromTheCartsSnackbar() {
        // No signIn call here, so the cart is sent with no user stored and the send button answers
        // with the sign-in snackbar.
        cartWith("Centro", "Empanada de carne");
        click(main, R.id.send_cart_button);
        assertTrue(screen(main).contains("Tenés que iniciar sesión para enviar el pedido"));
        main.findViewById(R.id.snackbar_action).performClick();
        SignInActivity signIn = next(main, SignInActivity.class);
        type(signIn, R.id.signin_email, "ana@example.com");
        // A wrong password first: the error view must show the backend's message and the activity
        // must stay open, so the second try runs on the same screen.
        type(signIn, R.id.signin_password, "otra");
        click(signIn, R.id.signin_button);
        waitUntil(() -> signIn.findViewById(R.id.signin_error).getVisibility() == View.VISIBLE);
        assertEquals("Contraseña incorrecta.", text(signIn, R.id.signin_error));
        assertFalse(signIn.isFinishing());
        type(signIn, R.id.signin_password, "secreto1");
        click(signIn, R.id.signin_button);
        waitUntil(signIn::isFinishing);
        // Hands the sign-in result to main; the toast and the stored user and token come from
        // main's handling of it.
        back(signIn);
        assertEquals("Sesión iniciada", ShadowToast.getTextOfLatestToast());
        User user = User.getUserFromPreferences(app);
        assertEquals("ana@example.com", user.getEmail());
        String token = Utils.getValueFromPreferences(app, R.string.preferences_key_user_token, "");
        assertEquals(Integer.valueOf(1), backend.tokens.get(token));
        // With a user stored, send now opens step 1 and its takeaway choice is enabled.
        assertTrue(send().findViewById(R.id.card_view_takeaway).isEnabled());
    }

    @Test
    public void takeawayPaidInCash() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Centro", "Empanada de carne");
        WizardStep1Activity step1 = send();
        click(step1, R.id.card_view_takeaway);
        ConfirmDeliveryOrderActivity confirm = next(step1, ConfirmDeliveryOrderActivity.class);
        click(confirm, R.id.txt_horarios_disponibles);
        Intent schedules = shadowOf(confirm).getNextStartedActivityForResult().intent;
        // The schedule screen is built from the intent but never finished or handed back; the test
        // only reads its two tabs and the all-day hours shown.
        ScheludeActivity schelude = Robolectric.buildActivity(ScheludeActivity.class, schedules).setup().get();
        TabLayout tabs = schelude.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(screen(schelude).contains("00:00 - 24:00"));
        Date when = hoursFromNow(3);
        pickTime(confirm, when);
        // The same pattern the confirm screen uses for its time text, so the assertion compares
        // equal strings.
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(when);
        assertEquals(time, text(confirm, R.id.txt_delivery_time));
        click(confirm, R.id.radio_elegir_fecha);
        // Opening the picker again, choosing the next day and cancelling must leave the time
        // chosen before.
        pickDayThenCancel(hoursFromNow(27));
        assertEquals(time, text(confirm, R.id.txt_delivery_time));
        click(confirm, R.id.button_confirm);
        WizardStep4Activity step4 = next(confirm, WizardStep4Activity.class);
        String summary = payCash(step4);
        // The summary dialog must show the cart's total, the takeaway label, the chosen time and
        // cash before confirming.
        for (String t : new String[]{"$ 300.00", "Retiro en el local", time, "Efectivo"}) assertTrue(summary, summary.contains(t));
        waitUntil(() -> dialogText().contains("Pedido enviado."));
        ok();
        // Results go back from the deepest screen up, step4, confirm, then step1, so each parent
        // gets its child's result; main then shows OrdersFragment.
        back(step4);
        back(confirm);
        back(step1);
        JsonObject o = lastOrder();
        assertEquals(1, o.get("typeId").getAsInt());
        assertEquals(300f, o.get("total").getAsFloat(), 0.001);
        // Sending the order empties the cart saved in preferences.
        assertEquals(0, Utils.getOrderFromPreferences(app).getItems().size());
        waitUntil(() -> shown(main) instanceof OrdersFragment && ((RecyclerView) main.findViewById(R.id.order_recyclerview)).getChildCount() == 1);
        assertTrue(screen(main).contains(o.get("code").getAsString()));
    }

    @Test
    public void deliveryToANewGeocodedAddress() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Centro", "Empanada de carne");
        WizardStep1Activity step1 = send();
        click(step1, R.id.card_view_delivery);
        WizardStep2Activity step2 = next(step1, WizardStep2Activity.class);
        RecyclerView addresses = step2.findViewById(R.id.recycler_address);
        // Expects Ana's saved address "Casa" and the entry for a new address; (?s) lets .* cross
        // the line breaks between rows.
        waitUntil(() -> addresses.getChildCount() == 2);
        assertTrue(texts(addresses), texts(addresses).matches("(?s)Casa\n.*Otra dirección\n.*"));
        addresses.getChildAt(1).performClick();
        ChooseAdressActivity choose = next(step2, ChooseAdressActivity.class);
        type(choose, R.id.edittext_street, "Av. Callao");
        type(choose, R.id.edittext_number, "100");
        type(choose, R.id.edittext_localidad, "Buenos Aires");
        click(choose, R.id.button_buscar_en_mapa);
        // Runs the look-up with one answer at -34.6090, -58.3920; that latitude is the one the
        // order must carry.
        geocode(choose, address("Av. Callao", "100", -34.6090, -58.3920));
        assertEquals("Dirección confirmada", text(choose, R.id.txt_bottom_confirm_address));
        click(choose, R.id.button_confirm);
        ConfirmDeliveryOrderActivity confirm = next(choose, ConfirmDeliveryOrderActivity.class);
        type(confirm, R.id.edittext_name, "Oficina");
        // The amount is typed with a decimal comma, and the order must record 1000.5, so "1000,50"
        // is read with the comma as decimal separator.
        type(confirm, R.id.edit_con_cuanto_paga, "1000,50");
        click(confirm, R.id.button_confirm);
        WizardStep4Activity step4 = next(confirm, WizardStep4Activity.class);
        String summary = payCash(step4);
        // The same cart totals $ 350.00 here against $ 300.00 as takeaway.
        for (String t : new String[]{"$ 350.00", "Envío a domicilio", "Av. Callao 100, Buenos Aires"}) assertTrue(summary, summary.contains(t));
        waitUntil(() -> dialogText().contains("Pedido enviado."));
        ok();
        // Back in reverse order of opening, from step4 up to step1.
        for (Activity a : new Activity[]{step4, confirm, choose, step2, step1}) back(a);
        JsonObject o = lastOrder();
        assertEquals(2, o.get("typeId").getAsInt());
        assertEquals("Av. Callao", o.get("deliveryStreet").getAsString());
        assertEquals(-34.609, o.get("deliveryLatitude").getAsDouble(), 1e-6);
        assertTrue(o.get("deliveryIsAddressValid").getAsBoolean());
        assertEquals(1000.5f, o.get("deliveryAmountPaid").getAsFloat(), 0.001);
        // No phone is typed in this test, yet the order must carry this one.
        assertEquals("11 4567-8901", o.get("deliveryPhone").getAsString());
        // A fresh step 2 from the same intent reloads the addresses; the new one, saved as
        // "Oficina", is third, and scrolling to position 2 lays that row out before its text is
        // read.
        WizardStep2Activity again = Robolectric.buildActivity(WizardStep2Activity.class, step2.getIntent()).setup().get();
        RecyclerView list = again.findViewById(R.id.recycler_address);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        idle(100);
        assertTrue(texts(list).contains("Oficina\nAv. Callao 100, Buenos Aires"));
    }

    @Test
    public void savedCardAnsweredUnpaid() throws Exception {
        // cardPaymentsApproved is false here, as AppDriver resets it before each test, so the
        // saved card is declined.
        WizardStep4Activity step4 = takeawayToPayment("Centro");
        MPOrderResultActivity result = payWithSavedCard(step4);
        assertTrue(screen(result).contains("Tu tarjeta no tiene fondos suficientes."));
        shadowOf(result).clickMenuItem(R.id.acept);
        back(result);
        // After a decline, step4 stays open and the backend recorded no order.
        assertFalse(step4.isFinishing());
        assertTrue(backend.orders.isEmpty());
        // The result screen built from only a message and the error flag, with no order, must
        // still show the message.
        MPOrderResultActivity withoutOrder = Robolectric.buildActivity(MPOrderResultActivity.class, new Intent()
                .putExtra(MPOrderResultActivity.KEY_MESSAGE_FROM_SERVICE, "Tu tarjeta no tiene fondos suficientes.")
                .putExtra(MPOrderResultActivity.KEY_IS_ERROR, true)).setup().get();
        assertTrue(screen(withoutOrder).contains("Tu tarjeta no tiene fondos suficientes."));
    }

    @Test
    public void savedCardAnsweredPaid() throws Exception {
        // Set after AppDriver's reset, so this test's card payment is approved.
        BackendServer.cardPaymentsApproved = true;
        WizardStep4Activity step4 = takeawayToPayment("Centro");
        MPOrderResultActivity result = payWithSavedCard(step4);
        JsonObject o = lastOrder();
        assertTrue(o.get("isPayed").getAsBoolean());
        assertEquals("visa", o.get("paymentMethodId").getAsString());
        // The result screen must show the payment id that the backend stored on the order.
        assertTrue(screen(result).contains(o.get("paymentId").getAsString()));
        shadowOf(result).clickMenuItem(R.id.acept);
        back(result);
        // After an approved payment, step4 closes with RESULT_OK.
        assertTrue(step4.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step4).getResultCode());
    }
}
