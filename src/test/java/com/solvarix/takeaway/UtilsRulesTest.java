/*
 * Checks the text and number helpers in Utils under Robolectric, which supplies the Application
 * whose string resources the message lookups read. The distance test formats distances and then
 * parses each text back to kilometres, so the format and the parser below must keep the same
 * separators and units. The other tests cover joining address parts, totals over subproducts,
 * messages for int and string API codes, and merging the day of one Date with the time of another.
 */
package com.solvarix.takeaway;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.solvarix.takeaway.common.Constants.ResponseApiCode;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Subproduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private static final LatLng OBELISCO = new LatLng(-34.6037, -58.3816);

    /** ShopsFragment.calculateDistance's reading of the text, in km. */
    private static double parsedKm(String text) {
        // The number and its unit must be split by one space. Dots are removed as thousands
        // separators and the comma becomes the decimal point, so "10.023,4 km" reads as 10023.4 km
        // and "250,3 m" as 250.3 / 1000 = 0.2503 km.
        String[] parts = text.split(" ");
        double value = Double.parseDouble(parts[0].replace(".", "").replace(",", "."));
        return "m".equals(parts[1]) ? value / 1000 : value;
    }

    @Test
    public void distanceTextReadsBackAsTheDistanceAndIsEmptyWhenAPositionIsUnknown() {
        String near = Utils.getDistance(OBELISCO, "-34.6060", "-58.3760");
        // Under a kilometre the text is in metres with one decimal. The 0.0001 km tolerance is 0.1
        // m, which covers rounding to one decimal.
        assertTrue(near, near.matches("\\d{3},\\d m"));
        assertEquals(Utils.getDistanceFloat(OBELISCO, "-34.6060", "-58.3760") / 1000, parsedKm(near), 0.0001);

        String town = Utils.getDistance(OBELISCO, "-34.9205", "-57.9536");
        // Above a kilometre the unit switches to km, so one decimal of rounding allows up to 0.05
        // km of error.
        assertTrue(town, town.matches("\\d{2},\\d km"));
        assertEquals(Utils.getDistanceFloat(OBELISCO, "-34.9205", "-57.9536") / 1000, parsedKm(town), 0.05);

        String madrid = Utils.getDistance(OBELISCO, "40.4168", "-3.7038");
        // Distances over a thousand km carry a dot as the thousands separator, which parsedKm has
        // to strip.
        assertTrue(madrid, madrid.matches("10\\.\\d{3},\\d km"));
        assertEquals(Utils.getDistanceFloat(OBELISCO, "40.4168", "-3.7038") / 1000, parsedKm(madrid), 0.05);

        // An own position of (0, 0), a null own position, and shop coordinates that are empty,
        // unparsable or "0" all give an empty text rather than a distance.
        assertEquals("", Utils.getDistance(new LatLng(0, 0), "-34.6060", "-58.3760"));
        assertEquals("", Utils.getDistance(null, "-34.6060", "-58.3760"));
        assertEquals("", Utils.getDistance(OBELISCO, "", "-58.3712"));
        assertEquals("", Utils.getDistance(OBELISCO, "x", "-58.3712"));
        assertEquals("", Utils.getDistance(OBELISCO, "0", "0"));
        assertEquals(-1, Utils.getDistanceFloat(OBELISCO, null, null), 0);
    }

    @Test
    public void addressLineLeavesOutEmptyParts() {
        // Parts are trimmed, floor and flat get the "Piso" and "Dpto." prefixes, and groups are
        // joined with ", ".
        assertEquals("Av. Corrientes 1234, Piso 3 Dpto. B, Buenos Aires", Utils.getAddressComplete(" Av. Corrientes", "1234 ", "Buenos Aires", "3", "B"));
        assertEquals("Av. Corrientes 1234, Buenos Aires", Utils.getAddressComplete("Av. Corrientes", "1234", "Buenos Aires", "", null));
        // A blank floor such as " " counts as missing, just like null or "".
        assertEquals("Defensa 1000, Dpto. 4", Utils.getAddressComplete("Defensa", "1000", null, " ", "4"));
        assertEquals("Piso 2, La Plata", Utils.getAddressComplete("", null, "La Plata", "2", ""));
        assertEquals("", Utils.getAddressComplete(null, null, null, null, null));
    }

    @Test
    public void subproductTotalsAndCounts() {
        // The last constructor argument acts as the selected quantity, as the expected sums show:
        // 2 + 1 + 0 = 3 items and 25.5 * 2 + 10 * 1 + 99 * 0 = 61.
        Subproduct ham = new Subproduct(1, 1, "", 25.5f, "Jamón", 2);
        Subproduct egg = new Subproduct(1, 2, "", 10f, "Huevo", 1);
        Subproduct none = new Subproduct(1, 3, "", 99f, "Queso", 0);
        assertEquals(3, Utils.getQuantitySubProductsSelected(Arrays.asList(ham, egg, none)));
        assertEquals(61f, Utils.getTotalPriceSubProductsSelected(Arrays.asList(ham, egg, none)), 0.001);
        // A null list counts as zero items, and an empty list totals zero.
        assertEquals(0, Utils.getQuantitySubProductsSelected(null));
        assertEquals(0f, Utils.getTotalPriceSubProductsSelected(Collections.emptyList()), 0);
    }

    @Test
    public void messageForIntAndRejectCodes() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.msg_orders_shop_closed), Utils.getMessageFromCode(app, ResponseApiCode.ORDERS_SHOP_CLOSED));
        assertEquals(app.getString(R.string.msg_user_wrong_old_password), Utils.getMessageFromCode(app, ResponseApiCode.USER_WRONG_OLD_PASSWORD));
        // An int code with no mapping falls back to a generic text that quotes the code.
        assertEquals("Ocurrió un error (código 12345).", Utils.getMessageFromCode(app, 12345));
        assertEquals(app.getString(R.string.msg_cc_rejected_insufficient_amount), Utils.getMessageFromCode(app, "cc_rejected_insufficient_amount"));
        assertEquals(app.getString(R.string.msg_cc_rejected_high_risk), Utils.getMessageFromCode(app, ResponseApiCode.MP_CC_REJECTED_HIGH_RISK));
        // A null rejection string gives the generic card-failure message.
        assertEquals(app.getString(R.string.msg_cc_fail), Utils.getMessageFromCode(app, (String) null));
        // A numeric string is read as an int code even with a leading space, so it maps like the
        // matching int constant.
        assertEquals(app.getString(R.string.msg_orders_shop_closed), Utils.getMessageFromCode(app, " 7023"));
        // A rejection string with no mapping quotes the string itself in the generic text.
        assertEquals("Ocurrió un error (código cc_rejected_new).", Utils.getMessageFromCode(app, "cc_rejected_new"));
    }

    @Test
    public void fullDateTakesTheDayOfOneAndTheTimeOfTheOther() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 31, 8, 5, 40);
        Calendar time = Calendar.getInstance();
        time.set(2023, Calendar.DECEMBER, 1, 21, 45, 33);
        Calendar expected = Calendar.getInstance();
        // Calendar.getInstance keeps the current milliseconds and set() does not clear them.
        // Starting from 0 makes the expected Date exactly 21:45:00.000, with the seconds and
        // milliseconds of both inputs dropped.
        expected.setTimeInMillis(0);
        expected.set(2024, Calendar.MARCH, 31, 21, 45, 0);
        assertEquals(expected.getTime(), Utils.getFullDate(day.getTime(), time.getTime()));
    }
}
