/*
 * Robolectric tests that drive the ordering wizard through its screens with helpers inherited from
 * OrderingDriver, checking the rules a customer meets while placing an order. Each test builds a
 * cart at a named shop and sends it into WizardStep1Activity. It then walks the delivery-type
 * choice, the address list and address search, the time confirmation, and the payment card list.
 * Most steps end in an assertion on a dialog's text, a view's enabled state or the next activity
 * started. The `backend` object's card list is shared with the app: tests seed it before opening
 * the card screen and read it after a deletion. `pointAppAtFailingBackend` and
 * `pointAppAt(backend.url())` switch which server the app calls in the middle of a flow.
 */
package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mercadopago.CardVaultActivity;
import com.solvarix.takeaway.common.FetchAddressIntentService;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * OrderingDriver.Geo is installed as a shadow for every test in this class, not only for those
 * that call geocode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderingDriver.Geo.class)
public class OrderingRulesTest extends OrderingDriver {

    /** Ana's cart at the shop sent as delivery to her saved address "Casa": the confirm screen. */
    ConfirmDeliveryOrderActivity deliveryToCasa(WizardStep1Activity step1) {
        click(step1, R.id.card_view_delivery);
        WizardStep2Activity step2 = next(step1, WizardStep2Activity.class);
        RecyclerView list = step2.findViewById(R.id.recycler_address);
        // The address list loads asynchronously; for Ana it settles at two rows, which are read by
        // position below.
        waitUntil(() -> list.getChildCount() == 2);
        // Row 0 is the saved address. Row 1 opens ChooseAdressActivity for a new address, as the
        // address-search test below shows.
        list.getChildAt(0).performClick();
        return next(step2, ConfirmDeliveryOrderActivity.class);
    }

    @Test
    public void timeBeforeNowPlusTheDelayIsRefused() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Centro", "Empanada de carne");
        ConfirmDeliveryOrderActivity confirm = deliveryToCasa(send());
        // A pickup time of now is under the 45-minute minimum, so confirming must be refused.
        pickTime(confirm, hoursFromNow(0));
        click(confirm, R.id.button_confirm);
        // The message is compared against the dialog's second line, so whatever the dialog shows
        // first is ignored.
        assertEquals("El horario tiene que ser dentro de al menos 45 minutos", dialogText().split("\n")[1]);
        idle(300);
        // The refusal must also block navigation: after idling, no activity has been started from
        // the confirm screen.
        assertNull(shadowOf(confirm).peekNextStartedActivityForResult());
    }

    @Test
    public void wizardOffersOnlyTheShopsTypesAndWithoutSavedAddressesOpensANewOne() throws Exception {
        signIn("bruno@example.com", "secreto2");
        cartWith("San Telmo", "Agua");
        WizardStep1Activity sanTelmo = send();
        // San Telmo does not offer delivery, so only its takeaway card is enabled.
        assertFalse(sanTelmo.findViewById(R.id.card_view_delivery).isEnabled());
        assertTrue(sanTelmo.findViewById(R.id.card_view_takeaway).isEnabled());
        // An empty Order is saved over the stored one before the second cart is built at another
        // shop.
        Utils.saveOrderToPreferences(app, new Order());
        cartWith("Centro", "Empanada de carne");
        WizardStep1Activity centro = send();
        assertTrue(centro.findViewById(R.id.card_view_delivery).isEnabled());
        click(centro, R.id.card_view_delivery);
        // Bruno has no saved addresses, so choosing delivery goes straight past step 2 into
        // ChooseAdressActivity.
        next(next(centro, WizardStep2Activity.class), ChooseAdressActivity.class);
    }

    @Test
    public void shopClosedForThatType() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Palermo", "Empanada de carne");
        WizardStep1Activity step1 = send();
        Calendar day = Calendar.getInstance();
        // Moves at least one day ahead and skips Sundays. For example, from a Saturday it goes to
        // Sunday, loops again and stops on Monday.
        do day.add(Calendar.DAY_OF_MONTH, 1); while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        day.set(Calendar.HOUR_OF_DAY, 17);
        day.set(Calendar.MINUTE, 30);
        ConfirmDeliveryOrderActivity delivery = deliveryToCasa(step1);
        pickTime(delivery, day.getTime());
        click(delivery, R.id.button_confirm);
        // The refusal is waited for rather than asserted at once, because it arrives as a dialog
        // after the check completes.
        waitUntil(() -> dialogText().contains("El local no hace envíos en el horario elegido."));
        assertNull(shadowOf(delivery).peekNextStartedActivityForResult());
        // The same step 1 screen is reused: at the same day and time, takeaway is accepted where
        // delivery was refused.
        click(step1, R.id.card_view_takeaway);
        ConfirmDeliveryOrderActivity takeaway = next(step1, ConfirmDeliveryOrderActivity.class);
        pickTime(takeaway, day.getTime());
        click(takeaway, R.id.button_confirm);
        next(takeaway, WizardStep4Activity.class);
    }

    @Test
    public void addressLookUpFillsFindsChoosesAndWarnsOutsideTheRadius() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Centro", "Empanada de carne");
        // The user's position is set before the wizard opens.
        MainActivity.myPosition = new LatLng(-34.6050, -58.3850);
        WizardStep1Activity step1 = send();
        click(step1, R.id.card_view_delivery);
        WizardStep2Activity step2 = next(step1, WizardStep2Activity.class);
        RecyclerView list = step2.findViewById(R.id.recycler_address);
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        ChooseAdressActivity choose = next(step2, ChooseAdressActivity.class);
        // A single geocoding result fills the street and number fields.
        geocode(choose, address("Av. Corrientes", "1400", -34.6050, -58.3850));
        assertEquals("Av. Corrientes", text(choose, R.id.edittext_street));
        assertEquals("1400", text(choose, R.id.edittext_number));

        type(choose, R.id.edittext_street, "Calle Falsa");
        click(choose, R.id.button_buscar_en_mapa);
        // A geocoding answer with no results shows the not-found dialog.
        geocode(choose);
        assertTrue(dialogText().contains("No encontramos esa dirección."));

        type(choose, R.id.edittext_street, "Cabildo");
        type(choose, R.id.edittext_number, "2000");
        click(choose, R.id.button_buscar_en_mapa);
        // Two results open a choice dialog with one row per address. Picking the first row starts
        // FetchAddressIntentService with its full text.
        geocode(choose, address("Av. Cabildo", "2000", -34.5620, -58.4560), address("Cabildo", "2000", -34.7000, -58.3900));
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView rows = choice.findViewById(R.id.custom_list);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("Av. Cabildo 2000, Buenos Aires", shadowOf(app).peekNextStartedService().getStringExtra(FetchAddressIntentService.KEY_ADDRESS_COMPLETE));
        // The follow-up lookup returns one match, and the screen then marks the address as
        // confirmed.
        geocode(choose, address("Av. Cabildo", "2000", -34.5620, -58.4560));
        assertEquals("Dirección confirmada", text(choose, R.id.txt_bottom_confirm_address));
        click(choose, R.id.button_confirm);
        // Cabildo lies outside the Centro shop's delivery radius. The warning still lets the order
        // go on after OK.
        assertTrue(dialogText().contains("La dirección está fuera del radio de entrega del local."));
        ok();
        ConfirmDeliveryOrderActivity confirm = next(choose, ConfirmDeliveryOrderActivity.class);
        assertEquals("Sí", text(confirm, R.id.txt_address_confirmed));

        // Editing the number after confirmation drops the address back to unconfirmed. Continuing
        // anyway reaches the confirm screen with "No" and the edited address.
        type(choose, R.id.edittext_number, "2001");
        assertEquals("Dirección sin confirmar", text(choose, R.id.txt_bottom_confirm_address));
        click(choose, R.id.button_confirm);
        ok();
        confirm = next(choose, ConfirmDeliveryOrderActivity.class);
        assertEquals("No", text(confirm, R.id.txt_address_confirmed));
        assertTrue(screen(confirm).contains("Av. Cabildo 2001, Buenos Aires"));
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp")
    public void securityCodeFollowsTheChosenCardsTypeAndADeletedCardTakesItsDeleteIcon() throws Exception {
        JsonObject amex = new JsonObject();
        amex.addProperty("id", "card-amex");
        amex.addProperty("customer_id", "cus-1");
        amex.addProperty("last_four_digits", "0005");
        amex.addProperty("payment_method_id", "amex");
        // Inserted at index 0 before the screen opens, so Amex is the first row and is chosen by
        // default. Its code accepts all four digits.
        backend.cards.add(0, amex);
        WizardStep4CardsActivity cards = cards(takeawayToPayment("Centro"));
        RecyclerView list = cards.findViewById(R.id.recycler_items);
        waitUntil(() -> list.getChildCount() == 2);
        type(cards, R.id.securityCode, "1234");
        assertEquals("the first card, amex, is chosen with its rule", "1234", text(cards, R.id.securityCode));
        assertTrue(cards.findViewById(R.id.submitButton).isEnabled());
        // Choosing the other card first, then long-pressing row 0, checks that a long press also
        // switches the chosen card back to Amex.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performLongClick();
        type(cards, R.id.securityCode, "1234");
        assertEquals("a long press chooses the amex card with its rule", "1234", text(cards, R.id.securityCode));
        Toolbar toolbar = cards.findViewById(R.id.toolbar);
        // The toolbar's clear action deletes the long-pressed card once the confirmation is
        // accepted.
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_clear_items, 0);
        ok();
        // After the deletion, one card is left at the backend and in the list, and the delete icon
        // is hidden again.
        waitUntil(() -> backend.cards.size() == 1 && list.getChildCount() == 1);
        assertFalse(toolbar.getMenu().findItem(R.id.toolbar_clear_items).isVisible());
    }

    @Test
    public void wizardCallsAnsweredWithAnHttpErrorShowItsMessage() throws Exception {
        signIn("ana@example.com", "secreto1");
        cartWith("Centro", "Empanada de carne");
        WizardStep1Activity step1 = send();
        // The server fails from here on, so loading step 2's addresses shows the server's error
        // message.
        pointAppAtFailingBackend();
        click(step1, R.id.card_view_delivery);
        WizardStep2Activity step2 = next(step1, WizardStep2Activity.class);
        waitUntil(() -> screen(step2).contains("Error interno del servidor."));
        // The app is pointed back at the working backend so the takeaway path can reach the card
        // list.
        pointAppAt(backend.url());
        click(step1, R.id.card_view_takeaway);
        ConfirmDeliveryOrderActivity confirm = next(step1, ConfirmDeliveryOrderActivity.class);
        // Three hours ahead clears the 45-minute minimum.
        pickTime(confirm, hoursFromNow(3));
        click(confirm, R.id.button_confirm);
        WizardStep4Activity step4 = next(confirm, WizardStep4Activity.class);
        WizardStep4CardsActivity cards = cards(step4);
        ((RecyclerView) cards.findViewById(R.id.recycler_items)).getChildAt(0).performLongClick();
        // Failing again before the delete, so the delete is refused and the backend still holds
        // its one card.
        pointAppAtFailingBackend();
        ((Toolbar) cards.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_clear_items, 0);
        ok();
        waitUntil(() -> dialogText().contains("No se pudo eliminar la tarjeta."));
        assertEquals(1, backend.cards.size());
        cards.finish();
        back(cards);
        click(step4, R.id.card_view_mercadopago);
        WizardStep4CardsActivity failed = next(step4, WizardStep4CardsActivity.class);
        // With the server failing, the card screen opened from the MercadoPago option finishes
        // itself. The error shows once the user is back on step 4.
        waitUntil(failed::isFinishing);
        back(failed);
        assertTrue(dialogText().contains("Error interno del servidor."));
    }

    @Test
    public void securityCodeLengthDigitsOnlyAndDeletingTheLastCard() throws Exception {
        WizardStep4CardsActivity cards = cards(takeawayToPayment("Centro"));
        ((RecyclerView) cards.findViewById(R.id.recycler_items)).getChildAt(0).performClick();
        // Codes that are too short or contain a letter each keep the submit button disabled.
        for (String code : new String[]{"12", "12a", "1a3"}) {
            type(cards, R.id.securityCode, code);
            assertFalse(code, cards.findViewById(R.id.submitButton).isEnabled());
        }
        type(cards, R.id.securityCode, "1234");
        // Four digits typed leave only three in the field, the length for this card's type.
        assertEquals("123", text(cards, R.id.securityCode));
        assertTrue(cards.findViewById(R.id.submitButton).isEnabled());

        ((RecyclerView) cards.findViewById(R.id.recycler_items)).getChildAt(0).performLongClick();
        Toolbar toolbar = cards.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.toolbar_clear_items).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_clear_items, 0);
        ok();
        // Deleting the only card opens CardVaultActivity to add a new one.
        CardVaultActivity vault = next(cards, CardVaultActivity.class);
        assertTrue(backend.cards.isEmpty());
        type(vault, R.id.mpsdk_card_number, "4509953566233704");
        type(vault, R.id.mpsdk_expiry_month, "11");
        type(vault, R.id.mpsdk_expiry_year, "40");
        type(vault, R.id.mpsdk_security_code, "123");
        type(vault, R.id.mpsdk_cardholder_name, "Ana García");
        click(vault, R.id.mpsdk_next_button);
        back(vault);
        // Leaving the vault after entering the card finishes the card screen with RESULT_OK, and
        // its paymentMethod extra names visa.
        assertTrue(cards.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        assertTrue(shadowOf(cards).getResultIntent().getStringExtra("paymentMethod").contains("visa"));
    }
}
