/*
 * Tests the rules behind the shopping jobs through ShoppingJobsTest's static helpers. These cover
 * shop order by distance, the list's behaviour on refresh, failure and pull-down, shop calls that
 * fail or outlive the activity, and map markers. They also cover quantity and subproduct limits,
 * category collapsing, and the cart's stored total through delete, undo, a change of shop and a
 * restart. Cart figures are checked both on screen and in the order saved in preferences.
 */
package com.solvarix.takeaway;

import static com.solvarix.takeaway.ShoppingJobsTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.solvarix.takeaway.adapters.ExpandableCategorySection;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;

/** The rules the shopping jobs rest on: order by distance, quantity and subproduct limits, categories, the cart's total. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ShoppingRulesTest extends AppDriver {

    @Test
    public void shopsGoNearestFirstForAnyDistanceKeepOrderWhenUnknownToastOnFailureAndReloadOnPull() throws Exception {
        // At this position the rows carry no distance after the hours and come in Centro, Palermo,
        // San Telmo order.
        startWithShops(new LatLng(0, 0));
        assertTrue(rows(shopList()).matches("Solvarix - Centro.*24 horas\\|\nSolvarix - Palermo.*23:00\\|\nSolvarix - San Telmo.*20:00\\|\n"));
        MainActivity.myPosition = new LatLng(-33.4489, -70.6693);
        // While the backend's lock is held, the refresh has already cleared the list and no answer
        // can refill it.
        synchronized (backend) {
            ((ShopsFragment) shown(main)).onRefresh();
            idle(100);
            assertEquals("the cleared list shows no rows until the answer", 0, shopList().getChildCount());
        }
        waitUntil(() -> rows(shopList()).startsWith("Solvarix - Palermo"));
        // From this far position Palermo comes first, with a distance shaped like 1.1dd,d km: a
        // dot between thousands and a decimal comma.
        assertTrue(rows(shopList()).matches("Solvarix - Palermo.*\\|1\\.1\\d\\d,\\d km\\|\nSolvarix - Centro.*\nSolvarix - San Telmo.*\n"));
        MainActivity.myPosition = NEAR_SAN_TELMO;
        ((ShopsFragment) shown(main)).onRefresh();
        waitUntil(() -> rows(shopList()).matches("Solvarix - San Telmo.*\\|95,2 m\\|\nSolvarix - Centro.*\\|2,2 km\\|\nSolvarix - Palermo.*\n"));
        // Port 1 on localhost refuses the connection, so the refresh ends with the
        // connection-error toast and an empty adapter.
        pointAppAt("http://127.0.0.1:1/");
        ((ShopsFragment) shown(main)).onRefresh();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error de conexión. Revisá tu conexión a internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shopList().getAdapter().getItemCount());
        pointAppAt(backend.url());
        // A real pull gesture reloads the three shops once the backend answers again.
        pullDown(main.findViewById(R.id.swipeRefresh));
        waitUntil(() -> shopList().getAdapter().getItemCount() == 3);
    }

    @Test
    public void shopCallsAnsweredWithAnHttpErrorOrAfterTheAppIsLeft() throws Exception {
        startWithShops(NEAR_SAN_TELMO);
        // A failing shop call leaves a toast, with the progress dialog closed and the ShopFragment
        // still in place.
        pointAppAtFailingBackend();
        shopList().getChildAt(1).performClick();
        waitUntil(() -> "Error interno del servidor.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof ShopFragment);

        pointAppAt(backend.url());
        main = startMain();
        waitUntil(() -> shopList().getChildCount() == 3);
        // The shop call goes out and the activity is destroyed before the call can be answered;
        // the calls then return with no screen left.
        synchronized (backend) {
            shopList().getChildAt(1).performClick();
            idle(300);
            mainController.pause().stop().destroy();
        }
        idleWhileCallsReturn(1000);

        int toasts = ShadowToast.shownToastCount();
        // No toast may appear for a shop list call to a port that never answers once the app is
        // left; the port closes when the try block ends.
        try (ServerSocket port = pointAppAtUnansweredPort()) {
            main = startMain();
            mainController.pause().stop().destroy();
        }
        idleWhileCallsReturn(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shopsMapMarksShopsWhoseLogoIsMissingOrFails() {
        // Each marker string holds fields separated by '|', ending with the logo URL. One logo is
        // served by the backend, one is empty and one points at a refused port, yet all three
        // still become markers.
        Intent intent = new Intent(app, MapShopsActivity.class).putExtra(ShopsMapFragment.KEY_MARKERS, new String[]{
                "-34.6037|-58.3830|Centro|24 horas|0|" + backend.url() + "images/shop-1.png",
                "-34.5880|-58.4100|Palermo|Pizzas|1|",
                "-34.6210|-58.3720|San Telmo|Café|2|http://127.0.0.1:1/images/shop-3.png"});
        MapShopsActivity mapActivity = Robolectric.buildActivity(MapShopsActivity.class, intent).setup().get();
        Fragment mapFragment = mapActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getExtendedMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 3);
    }

    /**
     * A finger drags down from the list's top, as a user pulls to refresh. The refresh starts when the spinner's animation
     * ends, which the spinner view (the layout's second child) hears in onAnimationEnd from a drawn frame; Robolectric draws
     * none, so that call is made here.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        // All events share one down time, and each move's event time grows with its y.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves every 30 px from y 10 to y 1000, 34 moves in all.
        for (int y = 10; y <= 1000; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // onAnimationEnd is protected on View, so reflection makes it callable.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
    }

    /**
     * A decrease at 1 stays at 1, and 100 increases from 1 stop at 99. The subtotal is therefore
     * 99 × 300 = 29700, which is also stored as the cart total.
     */
    @Test
    public void quantityStaysBetweenOneAndNinetyNine() {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        openProduct("Empanada de carne");
        click(main, R.id.decrease_button);
        assertEquals("1", text(R.id.quantity_textview));
        assertEquals("$300.00", text(R.id.subtotal_textview));
        for (int i = 0; i < 100; i++) main.findViewById(R.id.increase_button).performClick();
        assertEquals("99", text(R.id.quantity_textview));
        assertEquals("$29700.00", text(R.id.subtotal_textview));
        click(main, R.id.add_product_button);
        assertEquals(99, savedCart().getItems().get(0).getQuantity());
        assertEquals(29700f, savedCart().getTotal(), 0.001);
    }

    @Test
    public void subproductsMustStayWithinMinAndMaxTimesQuantity() {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        openProduct("Helado 1/4 kg");
        // With no flavour chosen, adding is refused with the minimum message and the product
        // screen stays.
        click(main, R.id.add_product_button);
        assertEquals("Tenés que elegir al menos 1 opción", dialogMessage());
        assertTrue(shown(main) instanceof ProductFragment);
        // At quantity 2 the flavour limit is 4: six chocolate taps stop at 4, and the next row
        // cannot take any.
        click(main, R.id.increase_button);
        assertEquals("Elegiste 0/4 sabores", text(R.id.choose_subproducts_description_textview));
        SubproductActivity sub = openSubproducts();
        increase(sub, 0, 6);
        increase(sub, 1, 1);
        assertEquals("4", text(subproductRows(sub).getChildAt(0), R.id.quantity_textview));
        assertEquals("0", text(subproductRows(sub).getChildAt(1), R.id.quantity_textview));
        accept(sub);
        assertEquals("Elegiste 4/4 sabores", text(R.id.choose_subproducts_description_textview));
        // Dropping to quantity 1 lowers the limit to 2, so the four chosen flavours are refused
        // and nothing is stored.
        click(main, R.id.decrease_button);
        click(main, R.id.add_product_button);
        assertEquals("Podés elegir como máximo 2 opciones", dialogMessage());
        assertEquals(0, savedCart().getItems().size());
        // Back at quantity 2 the item is stored: 2 × 2500 = 5000, the four chocolates adding
        // nothing, kept with quantity 4.
        click(main, R.id.increase_button);
        click(main, R.id.add_product_button);
        assertEquals(5000f, savedCart().getTotal(), 0.001);
        assertEquals(4, savedCart().getItems().get(0).getSubproductList().get(0).getQuantity());
    }

    @Test
    public void productsGroupByCategoryAndASingleCategoryCannotCollapse() {
        startWithShops(NEAR_SAN_TELMO);
        // Row 0 is San Telmo: one Empanadas product, two uncategorised ones with the café at $1200
        // from $1600 (-25%), no delivery cost shown, and a single tab.
        View v = openShop(0).getView();
        assertEquals("Empanadas|\nEmpanada de jamón y queso|Jamón cocido y muzzarella|$300.00|\nSin categoría|\n"
                + "Agua mineral 500 ml|Sin gas|$900.00|\nCafé con leche|Con dos medialunas|$1200.00|$1600.00|-25%|\n", rows(products()));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.delivery_cost_textview).getVisibility());
        assertEquals(1, ((TabLayout) v.findViewById(R.id.tabs)).getTabCount());
        // Row 2 is the Sin categoría header. The first tap hides its two products and the second
        // shows them again, for 5 rows in all.
        products().getChildAt(2).performClick();
        idle(300);
        assertEquals("Empanadas|\nEmpanada de jamón y queso|Jamón cocido y muzzarella|$300.00|\nSin categoría|\n", rows(products()));
        products().getChildAt(2).performClick();
        idle(300);
        assertEquals(5, products().getChildCount());

        boolean[] clicked = new boolean[1];
        // A section built on its own with one product: clicking its bound header keeps the product
        // and never calls onCategoryClick.
        ExpandableCategorySection only = new ExpandableCategorySection("Pizzas", Arrays.asList(new Product()), 1, new ExpandableCategorySection.OnItemClickListener() {
            public void onItemClick(View view, int productId) {
            }

            public void onCategoryClick() {
                clicked[0] = true;
            }
        });
        View header = View.inflate(main, R.layout.header_category_section, null);
        only.onBindHeaderViewHolder(only.getHeaderViewHolder(header));
        header.performClick();
        assertEquals(1, only.getContentItemsTotal());
        assertFalse(clicked[0]);
    }

    @Test
    public void cartTotalFollowsDeleteAndUndo() throws Exception {
        // The cart total is 2 × 300 + 900 + 3780 = 5280.
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        addProduct("Empanada de carne", 2);
        addProduct("Agua mineral 500 ml", 1);
        addProduct("Pizza muzzarella", 1);
        CartFragment cart = openCart(3);
        assertEquals("$ 5280.00", text(R.id.total_textview));
        // Removing the $900 water gives 4380, which is stored too. Undo brings the row back in its
        // place and restores the stored total and item count.
        swipe(cart, 1);
        assertEquals("$ 4380.00", text(R.id.total_textview));
        assertEquals(4380f, savedCart().getTotal(), 0.001);
        tap("Deshacer");
        assertEquals("$ 5280.00", text(R.id.total_textview));
        assertTrue(rows(cartRows()).matches("Empanada de carne.*\nAgua mineral.*\nPizza muzzarella.*\n"));
        assertEquals(5280f, savedCart().getTotal(), 0.001);
        assertEquals(3, savedCart().getItems().size());
        // Three swipes at position 0 remove every row in turn, down to $0.00.
        swipe(cart, 0);
        swipe(cart, 0);
        swipe(cart, 0);
        assertEquals("$ 0.00", text(R.id.total_textview));
        // The empty layout is checked only after a 3 s idle, and the stored cart ends with no
        // items.
        idle(3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutWithNoItems).getVisibility());
        assertEquals(0, savedCart().getItems().size());
    }

    @Test
    public void productOfAnotherShopOffersToEmptyTheCart() {
        startWithShops(NEAR_SAN_TELMO);
        // The cart holds a Centro product (shop id 1), so adding one from San Telmo asks to empty
        // the cart.
        openShop(1);
        addProduct("Empanada de carne", 1);
        main.onBackPressed();
        openShop(0);
        addProduct("Café con leche", 1);
        assertTrue(screen(main).contains("Tu carrito tiene productos de otro local"));
        assertEquals(1, savedCart().getShop().getShopId());
        // Vaciar carrito replaces the cart with San Telmo's item alone (shop id 3), at its $1200
        // price, and the counter shows 1.
        tap("Vaciar carrito");
        Order saved = savedCart();
        assertEquals(3, saved.getShop().getShopId());
        assertEquals(1, saved.getItems().size());
        assertEquals("Café con leche", saved.getItems().get(0).getProduct().getName());
        assertEquals(1200f, saved.getTotal(), 0.001);
        assertEquals("1", counter());
    }

    @Test
    public void cartItemEditedAfterReopeningTheAppChangesTheCartShown() {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        addProduct("Empanada de carne", 1);
        // After the app is finished and started again, the counter reads 1 from the stored cart.
        main.finish();
        idle(300);
        startWithShops(NEAR_SAN_TELMO);
        assertEquals("1", counter());
        openCart(1);
        // Editing the reloaded item changes both the cart shown and the stored total: 2 × 300 =
        // 600.
        cartRows().getChildAt(0).performClick();
        idle(300);
        click(main, R.id.increase_button);
        click(main, R.id.add_product_button);
        assertTrue(rows(cartRows()).startsWith("Empanada de carne|Carne cortada a cuchillo|Precio|$300.00|Cantidad|2|Subtotal|$600.00|\n"));
        assertEquals("$ 600.00", text(R.id.total_textview));
        assertEquals(600f, savedCart().getTotal(), 0.001);
    }
}
