/*
 * Checks which actions the order screen enables for each status, that a past pickup time and bad
 * password forms are refused, and that failed or abandoned backend calls leave the stored data and
 * the screen unchanged. Each test signs in first and works through MainActivity. Results are read
 * back from the backend object's records (stored, backend.users) as well as from the screen.
 * Failing calls are staged by pointing the app at a failing backend or at a port that never
 * answers. Later steps that need normal answers again call pointAppAt(backend.url()).
 */
package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.entities.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersAccountRulesTest extends OrdersAccountDriver {

    /** Per status: whether cancel, change time and confirm are enabled on the order screen. */
    @Test
    public void actionsEachStatusAllows() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        MainActivity a = openNewestOrder();
        assertEquals("NUEVO", "true true false", actions(a));
        // Each case holds a status code, whether the order also carries a proposed time, and the
        // expected cancel, change-time and confirm flags. For example, {2, true, ...} enables all
        // three, while every code from 3 to 7 disables all three.
        Object[][] cases = {{2, false, "true false false"}, {2, true, "true true true"}, {3, false, "false false false"},
                {4, false, "false false false"}, {5, false, "false false false"}, {6, false, "false false false"}, {7, false, "false false false"}};
        for (Object[] c : cases) {
            // A proposed time of 3 + status hours from now is always in the future, so each case
            // gets its own time; when the case has no proposed time, null is passed.
            byShop(o, (Integer) c[0], (Boolean) c[1] ? hoursFromNow(3 + (Integer) c[0]) : null, "");
            // Going back and tapping the first row reloads the order, so the buttons reflect the
            // status just set.
            a.onBackPressed();
            tapFirstOrder(a);
            assertEquals("status " + c[0] + (c[1].equals(true) ? " waiting for the client" : ""), c[2], actions(a));
        }
    }

    /**
     * Joins the enabled state of cancel, change time and confirm, in that order, into a string
     * such as "true true false".
     */
    private static String actions(MainActivity a) {
        return enabled(a, R.id.btnCancel) + " " + enabled(a, R.id.btnChangeTime) + " " + enabled(a, R.id.btnConfirm);
    }

    @Test
    public void pastPickupTimeIsRefused() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        String before = stored(o, "estimatedPickupTimestamp");
        MainActivity a = openNewestOrder();
        // Midnight of the current day is never later than the current time, so this change must be
        // refused.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        changeTime(a, today.getTime());
        assertTrue(dialogText().contains("El horario tiene que ser posterior a la hora actual."));
        // The wait gives any update call time to reach the backend before the stored timestamp is
        // compared with the one read earlier.
        idle(300);
        assertEquals(before, stored(o, "estimatedPickupTimestamp"));
    }

    @Test
    public void passwordFormChecks() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        MainActivity a = drawer(R.id.nav_account);
        click(a, R.id.card_view_password);
        // With every field empty, both the current and the new password fields get the same error.
        fillPasswords(a, "", "", "");
        assertEquals("Ingresá la contraseña", error(a, R.id.current_password_edittext));
        assertEquals("Ingresá la contraseña", error(a, R.id.new_password_edittext));
        // Four letters is one short of the five-character minimum.
        fillPasswords(a, "secreto1", "abcd", "abcd");
        assertEquals("La contraseña tiene que tener al menos 5 caracteres", error(a, R.id.new_password_edittext));
        // abcde passes the length rule, so the error on the new field clears, and the differing
        // confirmation gets the mismatch error instead.
        fillPasswords(a, "secreto1", "abcde", "abcdf");
        assertNull(error(a, R.id.new_password_edittext));
        assertEquals("Las contraseñas no coinciden", error(a, R.id.confirm_new_password_edittext));
        idle(300);
        // None of the refused forms reached the backend, and the form is still on screen.
        assertEquals("secreto1", backend.users.get(0).get("password").getAsString());
        assertTrue(a.findViewById(R.id.change_password_form).isShown());
    }

    @Test
    public void orderCallsAnsweredWithAnHttpErrorLeaveTheOrderAsItWas() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        byShop(o, Constants.OrderStatusEnum.PENDIENTE.getCode(), hoursFromNow(4), "");
        MainActivity a = openNewestOrder();
        // From here on, cancel and confirm fail, and each one shows its own dialog after the OK
        // confirmation.
        pointAppAtFailingBackend();
        click(a, R.id.btnCancel);
        ok();
        waitUntil(() -> dialogText().contains("No se pudo cancelar el pedido."));
        click(a, R.id.btnConfirm);
        ok();
        waitUntil(() -> dialogText().contains("No se pudo confirmar el pedido."));
        // Once the backend answers again, a time change succeeds. The stored status and
        // confirmation flag then show that the failed cancel and confirm were not resent along
        // with it.
        pointAppAt(backend.url());
        changeTime(a, hoursFromNow(5));
        waitUntil(() -> dialogText().contains("El horario de retiro se actualizó."));
        assertEquals("a refused cancellation is not sent with the next change", String.valueOf(Constants.OrderStatusEnum.PENDIENTE.getCode()), stored(o, "statusId"));
        assertEquals("false", stored(o, "isConfirmed"));

        a.onBackPressed();
        idle(300);
        // Waits until the last dialog has closed and the list shows the single order before the
        // backend is made to fail again.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list(a, R.id.order_recyclerview).getChildCount() == 1);
        pointAppAtFailingBackend();
        list(a, R.id.order_recyclerview).getChildAt(0).performClick();
        // Opening the order while the backend fails shows the server error as a toast and leaves
        // no dialog showing.
        waitUntil(() -> "Error interno del servidor.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheAppWhilePasswordAndOrdersCallsAreOutShowsNothing() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        MainActivity a = drawer(R.id.nav_account);
        click(a, R.id.card_view_password);
        // The form is sent and the activity destroyed inside one block synchronized on the
        // backend, so the call is still out when the screen goes away.
        synchronized (backend) {
            fillPasswords(a, "secreto1", "nueva123", "nueva123");
            mainController.pause().stop().destroy();
        }
        idleWhileCallsReturn(1000);
        // The change still lands on the backend even though no screen is left to show its result.
        assertEquals("nueva123", backend.users.get(0).get("password").getAsString());

        int toasts = ShadowToast.shownToastCount();
        // The orders screen is opened against a port that never answers and then destroyed. The
        // port closes when the try block ends, and after the calls return no new toast may appear.
        try (ServerSocket port = pointAppAtUnansweredPort()) {
            drawer(R.id.nav_orders);
            mainController.pause().stop().destroy();
        }
        idleWhileCallsReturn(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Returns the field's error text, or null when the field has none.
     */
    private static String error(MainActivity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void aMessageMissingAKeyShowsNothing() throws Exception {
        user = signIn("ana@example.com", "secreto1");
        Order o = place(2, item(1, 1));
        // For each required key, one message lacks the key and one carries it empty, so six
        // messages in all must post no notification.
        for (String key : new String[]{"ORDER_ID", "ORDER_CODE", "ORDER_STATUS_ID"}) {
            Map<String, String> missing = message(o, 2);
            missing.remove(key);
            push(missing);
            Map<String, String> empty = message(o, 2);
            empty.put(key, "");
            push(empty);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // A complete message posts exactly one notification, so the zero count above comes from
        // the bad messages and not from pushes being ignored.
        push(message(o, 2));
        assertEquals(1, shadowOf(nm).size());
    }
}
