/*
 * Shows one product for ordering and lets the user pick a quantity, free-text notes and optional
 * subproducts, then adds the result to a shared order or replaces an existing cart entry. A
 * newInstance factory stores the product, shop, order and any prefilled cart values in static
 * fields. onCreateView then binds the views, fills them from the product and wires the listeners.
 * Subproducts are chosen in SubproductActivity, whose result replaces the selected list and
 * refreshes counts and prices. The quantity scales the subproduct limits, and adding checks those
 * limits before the order is saved to preferences and the screen is left.
 */
package com.solvarix.takeaway;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solvarix.takeaway.adapters.SubproductAdapter;
import com.solvarix.takeaway.common.ColorsFromImage;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Product;
import com.solvarix.takeaway.entities.Shop;
import com.solvarix.takeaway.entities.Subproduct;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment {


    // Request codes
    private static int REQUEST_OPEN_SUBPRODUCTS = 1;

    // All params
    private static Product product;
    /**
     * These fields are static, so all instances share them; whichever newInstance ran last decides
     * what the next view shows and what addItemToOrder writes.
     */
    private static Shop shop;
    private static int quantity = 1;
    private static String extraInformation = "";
    /**
     * Position of the entry being edited in order.getItems(), or -1 when the screen adds a new
     * item instead of replacing one.
     */
    private static int itemIndexInCart = -1;
    private static List<Subproduct> subproductsList = new ArrayList<>();
    private static Order order;

    // Views UI
    private TextView nameTextView, descriptionTextView, priceTextView, quantityTextView,
            subtotalTextView, originalPriceTextView, discountTextView, chooseSubproductsDescriptionTextview, adicionalesTextview, adicionalesTitleTextview;
    private CircleButton increaseButton, decreaseButton, addProductButton, addSubproducts;
    private EditText clarificationsEditText;
    private ImageView photoImageView, imageSubproductColapse;
    // Picasso holds its Target weakly, so the screen keeps it until the photo has loaded.
    private Target targetPicasso;
    private RecyclerView subproductRecyclerView;
    private View subproductLayout;
    private View subproductMainLayout;
    private TextView titleSubproductsTextview;
    private SubproductAdapter subproductAdapter;
    View inflatedView;

    // Others
    private float subtotal = 0;
    /**
     * Starts true, so the first toggle collapses the list and the icon starts as the contract one.
     */
    private boolean isSubproductsLayoutExpanded = true;
    /**
     * Minimum and maximum subproduct counts per unit, copied from the product in
     * setSubproductsParamsFromProduct; every check and label multiplies them by quantity.
     */
    private int subproductsMinCantItems;
    private int subproductsMaxCantItem;
    private String subproductItemDescription;
    /**
     * False only when both limits are 0; then the subproduct card stays hidden and adding skips
     * validation.
     */
    boolean isSubproductsEnabled;

    /**
     * Resets quantity to 1, the notes to empty, the cart index to -1 and the subproduct list to a
     * new empty one, so a new item starts clean even though the static fields still hold the
     * previous product's values.
     */
    public static ProductFragment newInstance(Product pProduct, Shop pShop, Order pOrder) {
        ProductFragment productFragment = new ProductFragment();
        product = pProduct;
        shop = pShop;
        order = pOrder;
        quantity = 1;
        extraInformation = "";
        itemIndexInCart = -1;
        subproductsList = new ArrayList<>();
        return productFragment;
    }

    /**
     * Prefills every shared field from an existing cart entry; a pItemIndexInCart other than -1
     * makes addItemToOrder replace that entry. The given list object itself becomes
     * subproductsList, so clearing and refilling it later acts on that same object.
     */
    public static ProductFragment newInstance(Product pProduct, Shop pShop, Order pOrder, int pQuantity, String pClarifications, int pItemIndexInCart, List<Subproduct> pSubproductList) {
        ProductFragment productFragment = new ProductFragment();
        product = pProduct;
        shop = pShop;
        order = pOrder;
        quantity = pQuantity;
        extraInformation = pClarifications;
        itemIndexInCart = pItemIndexInCart;
        subproductsList = pSubproductList;
        return productFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflatedView = inflater.inflate(R.layout.fragment_product, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_product));
        // The order matters: initUi binds the views, loadProduct fills them and sets the
        // subproduct limits, and configureUi reads those limits to decide whether the subproduct
        // card shows. Any exception on the way pops this fragment off the back stack, while the
        // inflated view is still returned.
        try {
            initUi(inflatedView);
            loadProduct();
            configureUi();
        } catch (Exception ex) {
            getActivity().getSupportFragmentManager().popBackStack();
        }


        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result with this request code replaces the selection; a cancelled
        // SubproductActivity leaves the current subproducts as they were.
        if (resultCode == Activity.RESULT_OK) {
            // read load from request call
            if (requestCode == REQUEST_OPEN_SUBPRODUCTS) {
                loadSubproductsFromRequest(data);
            }
        }
    }

    /**
     * Init the components of the view
     */
    private void initUi(View inflatedView) {
        nameTextView = (TextView) inflatedView.findViewById(R.id.name_textview);
        descriptionTextView = (TextView) inflatedView.findViewById(R.id.description_textview);
        photoImageView = (ImageView) inflatedView.findViewById(R.id.photo_imageView);
        priceTextView = (TextView) inflatedView.findViewById(R.id.price_textview);
        originalPriceTextView = (TextView) inflatedView.findViewById(R.id.priceOriginal_textview);
        discountTextView = (TextView) inflatedView.findViewById(R.id.discount_textview);
        clarificationsEditText = (EditText) inflatedView.findViewById(R.id.clarifications_edittext);
        increaseButton = (CircleButton) inflatedView.findViewById(R.id.increase_button);
        quantityTextView = (TextView) inflatedView.findViewById(R.id.quantity_textview);
        decreaseButton = (CircleButton) inflatedView.findViewById(R.id.decrease_button);
        subtotalTextView = (TextView) inflatedView.findViewById(R.id.subtotal_textview);
        addProductButton = (CircleButton) inflatedView.findViewById(R.id.add_product_button);
        addSubproducts = (CircleButton) inflatedView.findViewById(R.id.add_subproducts_button);
        chooseSubproductsDescriptionTextview = (TextView) inflatedView.findViewById(R.id.choose_subproducts_description_textview);
        subproductRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.subproduct_recyclerview);
        titleSubproductsTextview = (TextView) inflatedView.findViewById(R.id.choose_subproducts_textview);
        adicionalesTextview = (TextView) inflatedView.findViewById(R.id.adicionales_textview);
        adicionalesTitleTextview = (TextView) inflatedView.findViewById(R.id.adicionales_title_textview);
        imageSubproductColapse = (ImageView) inflatedView.findViewById(R.id.image_colapse);
        subproductLayout = inflatedView.findViewById(R.id.subproduct_layout);
        subproductMainLayout = inflatedView.findViewById(R.id.card_view_subproducts);
    }

    /**
     * set this properties to the various components of the UI
     */
    private void configureUi() {
        // Prefills from the shared fields, so an entry opened for editing shows its saved quantity
        // and notes.
        quantityTextView.setText(String.valueOf(quantity));
        clarificationsEditText.setText(extraInformation);

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity();
            }
        });

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity();
            }
        });

        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When subproducts are enabled, a failed check shows a dialog and nothing is
                // added; the keyboard is hidden either way.
                if (!isSubproductsEnabled || validateSubproducts()) {
                    addItemToOrder();
                }
                ((MainActivity) getActivity()).hideSoftKeyboard(addProductButton);
            }
        });

        addSubproducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubproductActivity();
                ((MainActivity) getActivity()).hideSoftKeyboard(addSubproducts);
            }
        });

        clarificationsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke overwrites the shared notes that addItemToOrder copies into the
                // item.
                extraInformation = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openPhoto(getContext(), product.getImageUrl(), product.getName());
            }
        });

        imageSubproductColapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colapseExpandSuproducts();
            }
        });

        // For example, min 0 and max 3 keeps the card visible, while min 0 and max 0 hides it.
        isSubproductsEnabled = !((subproductsMinCantItems == 0) && (subproductsMaxCantItem == 0));
        subproductMainLayout.setVisibility(isSubproductsEnabled ? View.VISIBLE : View.GONE);
        // Both stay hidden until setAdicionalesTextView finds a positive extra price.
        adicionalesTextview.setVisibility(View.GONE);
        adicionalesTitleTextview.setVisibility(View.GONE);

        if (isSubproductsEnabled) {
            // Set message to title of subproducts
            setTitleSubproductsTextview();
            setChooseSubproductsDescriptionTextview();
            setAdicionalesTextView();
            setImageToSubproductLayout();
            // Add subproduct RecyclerView
            subproductRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            subproductAdapter = new SubproductAdapter(getContext(), subproductsList);
            subproductRecyclerView.setAdapter(subproductAdapter);
            // Positions come from the adapter and index the same subproductsList it was given.
            subproductAdapter.setOnItemClickListener(new SubproductAdapter.OnItemClickListener() {
                @Override
                public void onPhotoClick(View view, int position) {
                    Utils.openPhoto(getContext(), subproductsList.get(position).getImageUrl(), subproductsList.get(position).getName());

                }
            });
        }
    }

    private void colapseExpandSuproducts() {
        isSubproductsLayoutExpanded = !isSubproductsLayoutExpanded;
        setImageToSubproductLayout();
        // Expands to a height of 56dp per subproduct, converted to pixels; for 3 subproducts the
        // target is 168dp.
        if(isSubproductsLayoutExpanded) {
            Utils.expand(subproductLayout, ((int) ((subproductsList.size() * Utils.convertDpToPixel(56, getContext())))) );
        } else {
            Utils.collapse(subproductLayout);
        }
    }

    private void setImageToSubproductLayout(){
        // The icon shows the action the next tap performs: the contract icon while expanded, the
        // other one while collapsed.
        if(isSubproductsLayoutExpanded) {
            imageSubproductColapse.setImageResource(R.drawable.ic_action_contract);
        } else{
            imageSubproductColapse.setImageResource(R.drawable.ic_action_colpase);
        }
    }

    /**
     * set the text to the title of subproducts
     */
    private void setTitleSubproductsTextview() {
        titleSubproductsTextview.setText(getString(R.string.elegir).concat(subproductItemDescription));
    }

    /**
     * set the text to the description of subproducts
     */
    private void setChooseSubproductsDescriptionTextview() {
        String subproductsSelected = String.valueOf(Utils.getQuantitySubProductsSelected(subproductsList));
        // Joins the ha_elegido text, the selected count, a slash, the per-unit maximum times
        // quantity, a space and the item word. With 4 chosen, max 2 and quantity 3, it ends in
        // "4/6 sabores".
        String text = getString(R.string.ha_elegido).concat(subproductsSelected).concat("/").concat(String.valueOf(subproductsMaxCantItem * quantity)).concat(" ").concat(subproductItemDescription);
        chooseSubproductsDescriptionTextview.setText(text);
    }

    /**
     * Set the text view of aditionals
     */
    private void setAdicionalesTextView(){
        float adicionales = Utils.getTotalPriceSubProductsSelected(subproductsList);
        // Shown only for a positive total, formatted with two decimals in the default locale, so
        // 12.5 becomes "$ 12.50".
        if (adicionales > 0) {
            adicionalesTextview.setText(String.format("$ %.2f",adicionales));
            adicionalesTextview.setVisibility(View.VISIBLE);
            adicionalesTitleTextview.setVisibility(View.VISIBLE);
        } else {
            adicionalesTextview.setVisibility(View.GONE);
            adicionalesTitleTextview.setVisibility(View.GONE);
        }
    }

    /**
     * open activity with request to select subproducts
     */
    private void openSubproductActivity() {
        Intent intent = new Intent(getContext(), SubproductActivity.class);
        Bundle bundleParams = new Bundle();
        // The maximum sent is already scaled by quantity, so with max 2 and quantity 3
        // SubproductActivity allows up to 6.
        bundleParams.putStringArrayList(SubproductActivity.PARAM_IDS_SELECTED, listArraySubproductQuantitySelected());
        bundleParams.putInt(SubproductActivity.PARAM_CANT_MIN, subproductsMinCantItems);
        bundleParams.putInt(SubproductActivity.PARAM_CANT_MAX, subproductsMaxCantItem * quantity);
        bundleParams.putString(SubproductActivity.PARAM_SUBPRODUCT_TITLE, subproductItemDescription);
        bundleParams.putInt(SubproductActivity.PARAM_SUBPRODUCT_PRODUCT_ID, product.getProductId());
        bundleParams.putInt(SubproductActivity.PARAM_SUBPRODUCT_SHOP_ID, shop.getShopId());
        intent.putExtras(bundleParams);
        startActivityForResult(intent, REQUEST_OPEN_SUBPRODUCTS);
    }

    /**
     * Encodes each selected subproduct as its id, then Constants.SUBPRODUCT_DIVIDER, then its
     * quantity, in subproductsList order; id 12 with quantity 2 gives "12", the divider, then "2".
     */
    private ArrayList<String> listArraySubproductQuantitySelected() {
        ArrayList<String> listIdsSelected = new ArrayList<>();
        for (Subproduct subproduct : subproductsList) {
            listIdsSelected.add(String.valueOf(subproduct.getSubproductId()).concat(Constants.SUBPRODUCT_DIVIDER).concat(String.valueOf(subproduct.getQuantity())));
        }
        return listIdsSelected;
    }

    /**
     * load the subproducts that calls from the request
     */
    private void loadSubproductsFromRequest(Intent data) {
        List<Subproduct> listSubproductsResult = data.getParcelableArrayListExtra(SubproductActivity.PARAM_SUBPRODUCTS);
        // The list is cleared and refilled in place and the adapter is notified; the label, the
        // extras and the subtotal are then recomputed from the new selection.
        subproductsList.clear();
        subproductsList.addAll(listSubproductsResult);
        subproductAdapter.notifyDataSetChanged();

        setChooseSubproductsDescriptionTextview();
        setAdicionalesTextView();
        setSubtotalTextView();
    }

    /**
     * Load the product information to the variables
     */
    private void loadProduct() {
        nameTextView.setText(product.getName());
        descriptionTextView.setText(product.getDescription());
        priceTextView.setText("$" + String.format("%.2f", product.getPrice()));
        Utils.setTextTachado(product.getPriceNoDiscount(), product.getPrice(), product.getDiscount(), originalPriceTextView, discountTextView);
        // The base subtotal is unit price times quantity; subproduct prices are added on top when
        // shown and stored, not multiplied by quantity.
        subtotal = quantity * product.getPrice();
        setSubtotalTextView();
        loadPhoto();
        // Must run before configureUi, which reads the limits and the description set here.
        setSubproductsParamsFromProduct();
    }

    /**
     * Set the items params of the product into controller variables
     */
    private void setSubproductsParamsFromProduct() {
        // The description is a fixed literal, used in titles, counts and validation dialogs.
        subproductItemDescription = "sabores";
        subproductsMinCantItems = product.getSubproductMin();
        subproductsMaxCantItem = product.getSubproductMax();
    }

    /**
     * Load the product's photo in the image view if has url of the photo,
     * else put the default photo
     */
    private void loadPhoto() {
        // Only a successful load changes the image view; the other callbacks leave it as it is.
        targetPicasso = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                photoImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }
        };

        // An empty or null URL skips Picasso and shows the bundled no_photo image directly.
        if (!TextUtils.isEmpty(product.getImageUrl())) {
            Picasso.with(getActivity())
                    .load(product.getImageUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(targetPicasso);
        } else {
            photoImageView.setImageResource(R.drawable.no_photo);
        }
    }

    /**
     * Set color to subheader and the textview description according
     * the image loaded
     */
    private void setBackgroundColorFromImage(final Bitmap bitmap) {
        Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                RelativeLayout subHeader = (RelativeLayout) inflatedView.findViewById(R.id.sub_header);
                ColorsFromImage colorsFromImage = Utils.getColorsFromPalette(palette, getActivity());
                subHeader.setBackgroundColor(colorsFromImage.getSubHeaderColor());
                descriptionTextView.setTextColor(colorsFromImage.getTextColor());
                priceTextView.setTextColor(colorsFromImage.getTextColor());
                setColorToAppBarAndStatusBar(colorsFromImage.getAppBarColor(), colorsFromImage.getStatusBarColor());
            }
        };

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                // Generate palette asynchronously
                Palette.from(bitmap).generate(paletteListener);
            }
        }
    }

    private void setColorToAppBarAndStatusBar(int appBarColor, int statusBarColor) {
        try {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(appBarColor));
            Utils.setTintToActivityLollipop(getActivity(), statusBarColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * increase the quantity displayed in quantity textview
     */
    private void increaseQuantity() {
        // The quantity is kept within 1..CANTIDAD_MAX_ITEMS. At the limit, the text views are still
        // refreshed but nothing changes.
        if (quantity < Constants.CANTIDAD_MAX_ITEMS) {
            quantity++;
            subtotal = quantity * product.getPrice();
        }
        quantityTextView.setText(String.valueOf(quantity));
        setSubtotalTextView();
        // The subproduct maximum scales with quantity, so the chosen-count label is refreshed as
        // well.
        setChooseSubproductsDescriptionTextview();
    }

    /**
     * decrease the quantity displayed in quantity textview
     */
    private void decreaseQuantity() {
        // Quantity never goes below 1. Subproducts already chosen are not trimmed, so a lower
        // quantity can leave more selected than the new maximum, which validateSubproducts rejects
        // on add.
        if (quantity > 1) {
            quantity--;
            subtotal = quantity * product.getPrice();
        }
        quantityTextView.setText(String.valueOf(quantity));
        setSubtotalTextView();
        setChooseSubproductsDescriptionTextview();
    }

    /**
     * Set the subtotal to the textview
     */
    private void setSubtotalTextView() {
        // Shows the base subtotal plus the selected subproducts' total price; price 10, quantity 2
        // and extras 3 give "$23.00".
        subtotalTextView.setText("$" + String.format("%.2f", subtotal + Utils.getTotalPriceSubProductsSelected(subproductsList)));
    }

    /**
     * add the selected item to the order
     */
    private void addItemToOrder() {
        // an order without shop takes this shop
        if (order.getShop() != null && order.getShop().getShopId() == 0) {
            order.setShop(shop);
            order.setShopId(shop.getShopId());
        }

        // A null order shop also falls to the else branch, as does any shop id other than this
        // one.
        if (order.getShop() != null && order.getShop().getShopId() == shop.getShopId()) {
            Item item = new Item();
            item.setProduct(new Product(product));
            item.setProductId(product.getProductId());
            item.setPrice(product.getPrice());
            item.setExtraInformation(extraInformation);
            item.setQuantity(quantity);
            // The stored subtotal uses the same sum that setSubtotalTextView displays.
            item.setSubtotal(subtotal + Utils.getTotalPriceSubProductsSelected(subproductsList));
            item.setSubproductList(subproductsList);

            // decide if must add or replace the item
            String message;
            // A value of -1 appends a new item; any other index replaces the entry that was opened
            // for editing.
            if (itemIndexInCart != -1) {
                order.getItems().set(itemIndexInCart, item);
                message = getResources().getString(R.string.item_updated_fragment_product);
            } else {
                order.getItems().add(item);
                message = getResources().getString(R.string.item_added_fragment_product);
            }

            // The total is recalculated before the snackbar shows, the cart counter is refreshed,
            // the order is saved and the screen is popped.
            order.calculateTotal();
            Snackbar.make(addProductButton,
                    message,
                    Snackbar.LENGTH_SHORT)
                    .show();
            ((MainActivity) getActivity()).refreshCounter();
            Utils.saveOrderToPreferences(getContext(), order);
            getFragmentManager().popBackStack();
        } else { // different shop's order, offer to empty it
            Utils.showSnackBar(getContext(),
                    addProductButton,
                    getResources().getString(R.string.order_other_shop),
                    getResources().getString(R.string.empty_order),
                    Snackbar.LENGTH_LONG,
                    new Utils.SnackbarClickListener() {
                        @Override
                        public void onClick() {
                            // Empties the order and then runs the whole add again, so the shop
                            // checks are applied to the emptied order.
                            order.empty();
                            addItemToOrder();
                        }
                    });
        }
    }

    /**
     * Validate the number of subproducts selecteds,
     * display an dialog if we have missing parameters
     *
     * @return true if all subproduct are correctly selected
     */
    private boolean validateSubproducts() {
        // Both limits scale by quantity, and the minimum is checked first, so at most one dialog
        // shows. With min 1, max 2 and quantity 3, 2 selected fails the minimum of 3, 7 fails the
        // maximum of 6, and 3 to 6 pass. The singular item word is used only when the scaled limit
        // is 1 or less.
        boolean result = true;

        int quantitySubproductsSelected = Utils.getQuantitySubProductsSelected(subproductsList);

        if (quantitySubproductsSelected < subproductsMinCantItems * quantity){
            result = false;
            String text = getString(R.string.validate_subproduct_text_msg)
                    .concat(String.valueOf(subproductsMinCantItems * quantity))
                    .concat(" ")
                    .concat((subproductsMinCantItems * quantity > 1) ? getString(R.string.items) : getString(R.string.item));
            Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.elegir).concat(subproductItemDescription), text).show();
        } else if(quantitySubproductsSelected > subproductsMaxCantItem * quantity){
            result = false;
            String text = getString(R.string.validate_subproducts_max_msg)
                    .concat(String.valueOf(subproductsMaxCantItem * quantity))
                    .concat(" ")
                    .concat((subproductsMaxCantItem * quantity > 1) ? getString(R.string.items) : getString(R.string.item));
            Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.elegir).concat(subproductItemDescription), text).show();
        }
        return result;
    }

}
