/*
 * Drives each shopping job end to end through MainActivity: finding a shop in the list or on the
 * map, opening its products, and choosing quantity and subproducts. It also covers filling and
 * editing the cart and sending it. The static helpers keep the current activity in main and the
 * last for-result intent in started, so openSubproducts must run before accept; ShoppingRulesTest
 * imports these helpers statically. Robolectric only records the activities the app starts, so the
 * helpers build them from the recorded intent and hand their results back by hand. Cart state is
 * checked both on screen and in the order saved in preferences.
 */
package com.solvarix.takeaway;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Subproduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** One test per shopping job, driven from MainActivity against the backend stand-in; the helpers serve ShoppingRulesTest too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ShoppingJobsTest extends AppDriver {
    /**
     * From this position the shop list comes in San Telmo, Centro, Palermo order by distance.
     */
    static final LatLng NEAR_SAN_TELMO = new LatLng(-34.6210, -58.3720);
    /**
     * The current MainActivity, used by every helper; startWithShops replaces it, and so does any
     * test that starts the app again.
     */
    static MainActivity main;
    /**
     * The intent of the last activity started for a result, kept so that accept can pass it back
     * to receiveResult.
     */
    static ShadowActivity.IntentForResult started;

    /**
     * Sets the static position before the activity is built, since the shops' distances and order
     * come from it, then waits until all three shop rows are laid out.
     */
    static MainActivity startWithShops(LatLng position) {
        MainActivity.myPosition = position;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shopList().getChildCount() == 3);
        return main;
    }

    static RecyclerView shopList() {
        return main.findViewById(R.id.shop_recyclerview);
    }

    /**
     * Reads a TextView under root. The one-argument form searches main's whole window, so it also
     * finds views inside fragments.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /** The rows of a list, one a line, their texts joined by '|'. */
    static String rows(RecyclerView list) {
        // Each row's texts come separated by newlines; turning those into '|' keeps one row per
        // line, so every row ends with '|'.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i)).replace('\n', '|')).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the first row whose texts start with the prefix, or null when the list does not
     * exist yet or nothing matches, which lets waitUntil poll it.
     */
    static View row(RecyclerView list, String start) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(start)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals text, and returns
     * the first one in child order, or null.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Clicks the view showing exactly this text anywhere in main's window; if no view shows that
     * text, a NullPointerException fails the test.
     */
    static void tap(String text) {
        find(main.getWindow().getDecorView(), text).performClick();
        idle(300);
    }

    /**
     * Runs the toolbar item as if it were chosen, then idles so the screen change or activity
     * start it triggers can happen.
     */
    static void menu(int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(300);
    }

    /**
     * The cart count is held in the cart item's action view, not in the item's title.
     */
    static String counter() {
        return text(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_order).getActionView(), R.id.toolbar_order_count);
    }

    static RecyclerView products() {
        return main.findViewById(R.id.product_recyclerview);
    }

    /**
     * Waits for the three shops, taps the row at that list position, and waits for products before
     * returning the fragment now shown.
     */
    static ShopFragment openShop(int row) {
        waitUntil(() -> shopList() != null && shopList().getChildCount() == 3);
        shopList().getChildAt(row).performClick();
        waitUntil(() -> products() != null && products().getChildCount() > 0);
        return (ShopFragment) shown(main);
    }

    static View openProduct(String name) {
        // The shop's product reload shows a modal progress dialog.
        waitUntil(() -> row(products(), name + "\n") != null && latestDialogClosed());
        // The name plus a newline must match the row's whole first line, so a longer name that
        // starts the same way does not match.
        row(products(), name + "\n").performClick();
        idle(300);
        // Returns the view of the fragment now shown, which is the product screen.
        return shown(main).getView();
    }

    /**
     * The quantity starts at 1, so quantity - 1 increases reach it; a quantity of 1 adds the
     * product with no increase.
     */
    static void addProduct(String name, int quantity) {
        openProduct(name);
        for (int i = 1; i < quantity; i++) click(main, R.id.increase_button);
        click(main, R.id.add_product_button);
    }

    /**
     * The message of the latest alert dialog, which is where the product screen reports refused
     * choices.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps "choose" on the product screen and starts the SubproductActivity it asked for. */
    static SubproductActivity openSubproducts() {
        click(main, R.id.add_subproducts_button);
        // Takes the recorded intent and keeps it in started, so accept can answer it later.
        started = shadowOf(main).getNextStartedActivityForResult();
        SubproductActivity sub = Robolectric.buildActivity(SubproductActivity.class, started.intent).setup().get();
        // Waits until the rows have loaded before handing the activity to the test.
        waitUntil(() -> subproductRows(sub).getChildCount() > 0);
        return sub;
    }

    static RecyclerView subproductRows(SubproductActivity sub) {
        return sub.findViewById(R.id.subproduct_select_recyclerview);
    }

    static void increase(SubproductActivity sub, int row, int times) {
        // Repeats the row's increase click; the activity may ignore clicks beyond its limits.
        for (int i = 0; i < times; i++) subproductRows(sub).getChildAt(row).findViewById(R.id.increase_button).performClick();
    }

    static void accept(SubproductActivity sub) {
        sub.findViewById(R.id.subproduct_accept_button).performClick();
        // The activity's result code and intent are delivered to main with the original intent, as
        // the system would do after it finishes; this is how the product screen receives the
        // choices.
        shadowOf(main).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        idle(200);
    }

    /**
     * Opens the cart from the toolbar and waits until it is shown with the expected number of
     * rows; openCart(0) waits for an empty list.
     */
    static CartFragment openCart(int items) {
        menu(R.id.toolbar_order);
        waitUntil(() -> shown(main) instanceof CartFragment && cartRows().getChildCount() == items);
        return (CartFragment) shown(main);
    }

    static RecyclerView cartRows() {
        return main.findViewById(R.id.cart_recyclerview);
    }

    /** A swipe of the row, handed to the callback that CartFragment gave its ItemTouchHelper. */
    static void swipe(CartFragment cart, int position) throws Exception {
        // The callback is held in ItemTouchHelper's private mCallback field, so reflection reads
        // it; onSwiped is then called with the row's view holder, just as a left swipe would.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(cart.itemTouchHelper))
                .onSwiped(cartRows().findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle(300);
    }

    /**
     * Reads the order the app stored in preferences, so the checks cover what is kept and not only
     * what is shown.
     */
    static Order savedCart() {
        return Utils.getOrderFromPreferences(main);
    }

    @Test
    public void shopListShowsNearestFirstAndTapOpensShop() {
        startWithShops(NEAR_SAN_TELMO);
        // Distances use a decimal comma and switch from m to km. Each row lists name, description,
        // address, hours and distance.
        assertEquals("Solvarix - San Telmo|Empanadas y café, solo para retirar|Defensa 1000, Buenos Aires|Mar a Dom 10:00 - 20:00|95,2 m|\n"
                + "Solvarix - Centro|Empanadas, pizzas y helados a toda hora|Av. Corrientes 1234, Buenos Aires|Todos los días, las 24 horas|2,2 km|\n"
                + "Solvarix - Palermo|Pizzas y helados|Av. Santa Fe 3253, Buenos Aires|Lun a Sáb 09:00 - 13:00 / 17:00 - 23:00|5,1 km|\n", rows(shopList()));
        // The progress view is gone once the list has loaded.
        assertEquals(View.GONE, main.findViewById(R.id.shops_progress).getVisibility());
        // Row 1 is Centro, the second nearest shop.
        openShop(1);
        assertEquals("Centro", text(R.id.name_textview));
    }

    @Test
    public void shopsMapInfoWindowTapOpensThatShop() {
        startWithShops(NEAR_SAN_TELMO);
        // The map button starts MapShopsActivity for a result, and the test builds that activity
        // from the recorded intent.
        menu(R.id.toolbar_map);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MapShopsActivity.class.getName(), started.intent.getComponent().getClassName());
        MapShopsActivity mapActivity = Robolectric.buildActivity(MapShopsActivity.class, started.intent).setup().get();
        Fragment mapFragment = mapActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        GoogleMap[] map = new GoogleMap[1];
        ((com.androidmapsextensions.SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map))
                .getExtendedMapAsync(m -> map[0] = m);
        // The extended map arrives asynchronously, so the test waits until it holds all three
        // markers.
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 3);
        // Zoomed out to level 7 over these coordinates, the three markers are displayed as a
        // single cluster.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.6, -58.39), 7));
        Marker cluster = map[0].getDisplayedMarkers().get(0);
        assertTrue(cluster.isCluster());
        // Clicking the cluster zooms in to 14, where the three shops show as separate markers.
        map[0].performMarkerClick(cluster);
        assertEquals(14f, map[0].getCameraPosition().zoom, 0.001);
        assertEquals(3, map[0].getDisplayedMarkers().size());
        Marker palermo = null;
        for (Marker m : map[0].getDisplayedMarkers()) {
            if ("Palermo".equals(m.getTitle())) palermo = m;
        }
        map[0].performMarkerClick(palermo);
        // The info window click finishes the map with RESULT_OK; its result intent, handed to
        // main, opens Palermo's shop screen.
        assertTrue(map[0].performInfoWindowClick(palermo));
        assertTrue(mapActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mapActivity).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(mapActivity).getResultIntent());
        idle(300);
        assertEquals("Palermo", text(R.id.name_textview));
    }

    @Test
    public void shopScreenShowsDetailsScheduleMapAndCollapsibleProducts() {
        startWithShops(NEAR_SAN_TELMO);
        View v = openShop(1).getView();
        // The screen's text begins with the name, description, address, distance and delivery
        // cost.
        assertTrue(texts(v).startsWith("Centro\nEmpanadas, pizzas y helados a toda hora\nAv. Corrientes 1234, Buenos Aires\n2,2 km\nCosto de envío\n$ 50.00\n"));
        View panel = v.findViewById(R.id.schedule_layout);
        // The schedule panel starts hidden and toggles with each tap on the schedule text; the
        // idle before the second check lets the hiding finish.
        assertEquals(View.GONE, panel.getVisibility());
        click(main, R.id.schedule_textview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TabLayout tabs = v.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("PARA RETIRAR", tabs.getTabAt(0).getText());
        assertEquals("DELIVERY", tabs.getTabAt(1).getText());
        // The opened panel lists Centro's hours as 00:00 - 24:00.
        assertTrue(texts(panel).contains("00:00 - 24:00"));
        click(main, R.id.schedule_textview);
        idle(300);
        assertEquals(View.GONE, panel.getVisibility());
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.SupportMapFragment) shown(main).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        // The shop's own map has one marker, placed at the shop's position.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(new LatLng(-34.6037, -58.3830), map[0].getMarkers().get(0).getPosition());
        // Products are grouped under category headers; Pizza muzzarella shows its discounted
        // price, its original price and the percentage off.
        assertTrue(rows(products()).matches("Empanadas\\|\nEmpanada de carne.*\nEmpanada de jamón.*\nHelados\\|\nHelado 1/4 kg.*\n"
                + "Pizzas\\|\nPizza muzzarella\\|Grande, 8 porciones\\|\\$3780.00\\|\\$4200.00\\|-10%\\|\nSin categoría\\|\nAgua mineral.*\n"));
        // Tapping the Empanadas header collapses its rows, so the Helados header follows it
        // directly.
        products().getChildAt(0).performClick();
        idle(300);
        assertTrue(rows(products()).startsWith("Empanadas|\nHelados|\nHelado"));
        openProduct("Helado 1/4 kg");
        assertTrue(shown(main) instanceof ProductFragment);
        assertEquals("Helado 1/4 kg", text(R.id.name_textview));
    }

    @Test
    public void productWithDiscountAndSubproductsGoesToCart() {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        View v = openProduct("Pizza muzzarella");
        // $3780.00 is $4200.00 less 10%, and the original price is drawn struck through.
        assertEquals("$3780.00", text(R.id.price_textview));
        TextView original = v.findViewById(R.id.priceOriginal_textview);
        assertEquals("$4200.00", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("-10%", text(R.id.discount_textview));
        // One increase from 1 gives 2, so the subtotal is 2 × 3780 = 7560.
        click(main, R.id.increase_button);
        assertEquals("2", text(R.id.quantity_textview));
        assertEquals("$7560.00", text(R.id.subtotal_textview));
        SubproductActivity sub = openSubproducts();
        // Choosing one unit each of the first two subproducts adds $550, so the subtotal becomes
        // 7560 + 550 = 8110.
        increase(sub, 0, 1);
        increase(sub, 1, 1);
        accept(sub);
        assertEquals("$8110.00", text(R.id.subtotal_textview));
        assertEquals("$ 550.00", text(R.id.adicionales_textview));
        ((TextView) v.findViewById(R.id.clarifications_edittext)).setText("Bien cocida");
        // Tapping the photo starts FullPictureActivity, titled with the product name and with
        // mAttacher set.
        click(main, R.id.photo_imageView);
        FullPictureActivity picture = Robolectric.buildActivity(FullPictureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Pizza muzzarella", picture.getTitle().toString());
        assertNotNull(picture.mAttacher);
        // A second instance, given a photo path on the backend, loads that image into its view.
        FullPictureActivity photo = Robolectric.buildActivity(FullPictureActivity.class, new Intent()
                .putExtra(FullPictureActivity.KEY_PHOTO_PATH, backend.url() + "images/pizza-grande.png")).setup().get();
        System.gc();
        waitUntil(() -> photo.mImageView.getDrawable() != null);
        // Adding shows the confirmation, counts one item, and stores the total, the clarification
        // and both subproducts; the app then goes back to the shop.
        click(main, R.id.add_product_button);
        assertTrue(screen(main).contains("Producto agregado al carrito"));
        assertEquals("1", counter());
        Order saved = savedCart();
        assertEquals(8110f, saved.getTotal(), 0.001);
        assertEquals("Bien cocida", saved.getItems().get(0).getExtraInformation());
        assertEquals(2, saved.getItems().get(0).getSubproductList().size());
        idle(300);
        assertTrue(shown(main) instanceof ShopFragment);
    }

    @Test
    public void subproductScreenLoadsCapsRestoresAndReturnsChoices() {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        openProduct("Helado 1/4 kg");
        SubproductActivity sub = openSubproducts();
        assertEquals("Elegir sabores", sub.getSupportActionBar().getTitle());
        // Each row shows the name, a per-unit price only for paid flavours, and the chosen
        // quantity.
        assertEquals("Chocolate|0|\nDulce de leche|0|\nFrutilla|0|\nChocolate con almendras|c/u: $ 300.00|0|\n", rows(subproductRows(sub)));
        // At quantity 1 the limit is 2. One almond chocolate and one chocolate fill it, so the
        // second chocolate tap is ignored and row 0 stays at 1.
        increase(sub, 3, 1);
        increase(sub, 0, 2);
        assertEquals("Elegiste 2 de 2", text(sub.getWindow().getDecorView(), R.id.subproduct_selected_textview));
        assertEquals("1", text(subproductRows(sub).getChildAt(0), R.id.quantity_textview));
        // Removing the almond flavour frees a place, so chocolate can reach 2.
        subproductRows(sub).getChildAt(3).findViewById(R.id.decrease_button).performClick();
        increase(sub, 0, 1);
        accept(sub);
        // Only rows with a quantity are returned: a single Chocolate with quantity 2.
        List<Subproduct> chosen = shadowOf(sub).getResultIntent().getParcelableArrayListExtra(SubproductActivity.PARAM_SUBPRODUCTS);
        assertEquals(1, chosen.size());
        assertEquals("Chocolate", chosen.get(0).getName());
        assertEquals(2, chosen.get(0).getQuantity());
        // Opening the screen again restores the earlier choice, with chocolate at 2.
        sub = openSubproducts();
        assertEquals("Elegiste 2 de 2", text(sub.getWindow().getDecorView(), R.id.subproduct_selected_textview));
        assertEquals("2", text(subproductRows(sub).getChildAt(0), R.id.quantity_textview));
    }

    @Test
    public void cartShowsEditsDeletesUndoesAndClearsItems() throws Exception {
        startWithShops(NEAR_SAN_TELMO);
        openShop(1);
        // The cart gets 2 empanadas at $300 ($600) and a Helado at $2500 plus one $300 flavour
        // ($2800), $3400 in all.
        addProduct("Empanada de carne", 2);
        openProduct("Helado 1/4 kg");
        SubproductActivity sub = openSubproducts();
        increase(sub, 3, 1);
        accept(sub);
        click(main, R.id.add_product_button);
        CartFragment cart = openCart(2);
        assertEquals("Solvarix - Centro", text(R.id.name_textview));
        assertEquals("$ 3400.00", text(R.id.total_textview));
        assertEquals("Empanada de carne|Carne cortada a cuchillo|Precio|$300.00|Cantidad|2|Subtotal|$600.00|\n"
                + "Helado 1/4 kg|Hasta dos sabores|Precio|$2500.00|Cantidad|1|Adicionales|$ 300.00|Subtotal|$2800.00|Ver adicionales|\n", rows(cartRows()));
        // Ver adicionales starts SubproductInfoActivity, which lists the item's chosen flavours.
        cartRows().getChildAt(1).findViewById(R.id.btn_adicionales).performClick();
        SubproductInfoActivity info = Robolectric.buildActivity(SubproductInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(screen(info).contains("Adicionales\ngustos\nChocolate con almendras\nc/u: $ 300.00\n1\n"));

        // Swiping the empanadas away removes $600 and is stored at once; Deshacer puts the row
        // back first and restores the old total.
        swipe(cart, 0);
        assertEquals("$ 2800.00", text(R.id.total_textview));
        assertEquals(1, savedCart().getItems().size());
        tap("Deshacer");
        assertEquals("$ 3400.00", text(R.id.total_textview));
        assertTrue(rows(cartRows()).startsWith("Empanada de carne"));

        // Tapping a cart row reopens its product with the stored quantity; one increase and the
        // update give 3 × 300 = 900 and a total of 3700.
        cartRows().getChildAt(0).performClick();
        idle(300);
        assertEquals("2", text(R.id.quantity_textview));
        click(main, R.id.increase_button);
        click(main, R.id.add_product_button);
        assertTrue(screen(main).contains("Producto actualizado en el carrito"));
        assertEquals("$ 3700.00", text(R.id.total_textview));
        assertTrue(rows(cartRows()).startsWith("Empanada de carne|Carne cortada a cuchillo|Precio|$300.00|Cantidad|3|Subtotal|$900.00|\nHelado"));

        // Tapping the cart header leads back to the shop.
        click(main, R.id.header);
        assertEquals("Centro", text(R.id.name_textview));
        cart = openCart(2);
        // Clearing the cart asks for confirmation; after yes, the empty layout shows and the
        // stored cart has no items.
        menu(R.id.toolbar_clear_items);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.layoutWithNoItems).getVisibility());
        assertEquals("$ 0.00", text(R.id.total_textview));
        assertEquals(0, savedCart().getItems().size());
    }

    @Test
    public void sendingCartNeedsItemsThenSignInThenStartsWizard() throws Exception {
        startWithShops(NEAR_SAN_TELMO);
        // An empty cart is refused before sign-in is checked.
        openCart(0);
        click(main, R.id.send_cart_button);
        assertTrue(screen(main).contains("No hay productos en el carrito"));
        main.onBackPressed();
        openShop(1);
        addProduct("Empanada de carne", 1);
        openCart(1);
        // Before sign-in, sending offers a sign-in button, which starts SignInActivity.
        click(main, R.id.send_cart_button);
        assertTrue(screen(main).contains("Tenés que iniciar sesión para enviar el pedido"));
        tap("Iniciar sesión");
        assertEquals(signin.SignInActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Once the user is signed in, sending starts the first wizard step, with the order as a
        // string in the KEY_ORDER extra.
        signIn("ana@example.com", "secreto1");
        click(main, R.id.send_cart_button);
        Intent wizard = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WizardStep1Activity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getStringExtra(CartFragment.KEY_ORDER).contains("Empanada de carne"));
    }
}
