/*
 * Shows the current shop order as a cart: a swipeable list of its items, a header for the shop,
 * and the running total. The order lives in a static field set by newInstance, so every instance
 * shares it. Each edit (swipe delete, undo, clear) changes the order's item list, recalculates or
 * resets the total, refreshes the adapter and the host's counter, and saves the order with
 * Utils.saveOrderToPreferences. Sending needs at least one item and a logged-in user; the order
 * then goes to a wizard activity as JSON, and a RESULT_OK reply empties the order and shows
 * OrdersFragment. The host activity must implement OnCartFragmentListener, and the swipe and undo
 * handlers also cast it to MainActivity.
 */
package com.solvarix.takeaway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.adapters.AddressListAdapterDialog;
import com.solvarix.takeaway.adapters.ItemAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.UserAddressEndpoint;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Shop;
import com.solvarix.takeaway.entities.Subitem;
import com.solvarix.takeaway.entities.Subproduct;
import com.solvarix.takeaway.entities.User;
import com.solvarix.takeaway.entities.UserAddress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartFragment extends Fragment {

    /**
     * Static, so it is shared by every CartFragment and outlives any one view. Only newInstance
     * assigns it, so the fragment must be created through newInstance before onCreateView runs, or
     * configureUi fails on a null order.
     */
    private static Order order;
    View inflatedView;
    /**
     * Request code for the address-choice and delivery-confirmation activities. It differs from
     * REQUEST_CODE_WIZARD, which is the only code onActivityResult checks.
     */
    public static int INTENT_RESULT_CONFIRM_DELIVERY = 1;
    /**
     * Request code for the checkout wizard. A RESULT_OK reply under this code empties the cart and
     * opens the orders screen.
     */
    public static int REQUEST_CODE_WIZARD = 2;
    /**
     * Intent extra key under which chooseSendTypeByShopAvailability passes the whole order,
     * serialized by Gson.
     */
    public static String KEY_ORDER = "KEY_ORDER_TO_DELIVER";
    private RecyclerView itemsRecyclerView;
    private TextView totalTextView;
    private ItemAdapter itemAdapter;
    private FloatingActionButton sendCartButton;
    private TextView name;
    private TextView address;
    private TextView schedule;
    private ImageView photo;
    private TextView delivery_cost;
    private TextView delivery_cost_title;

    private OnCartFragmentListener mListener;

    private ArrayAdapter<String> adaptador;
    private Spinner timeOptionsSpinner;
    private TextView textViewFecha;
    private int itemSelectedSpinner; //sirve para recuperar el momento
    private int itemSelectedSpinnerTemporal; //sirve temporalmente para ir guardando las selecciones
    private Date fechaSeleccionada; //sirve para recuperar el momento
    private Date fechaSeleccionadaTemporal;  //sirve temporalmente para ir guardando las selecciones
    private Date horaSeleccionada; //sirve para recuperar el momento
    private TimePicker timePicker;
    /**
     * Read from the confirm-delivery result in fillOrderWithDeliveryData. It is passed back
     * unchanged when callConfirmDeliveryOrderActivityByError reopens that screen.
     */
    private boolean isDeliveredNowFromConfirmDelivery;
    /**
     * Formats only the day part shown in textViewFecha after the date picker is accepted, e.g. the
     * 5th of March shown as 05/03/yyyy.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat dateFormatTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private DatePickerDialog datePickerDialog;
    /**
     * The most recently swiped item, kept together with itemDeletedPosition so the undo snackbar
     * can reinsert it. A second swipe overwrites both fields, so only the latest removal can be
     * undone.
     */
    private Item itemDeleted;
    private int itemDeletedPosition;
    ItemTouchHelper itemTouchHelper;

    public CartFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CartFragment.
     */
    public static CartFragment newInstance(Order pOrder) {
        // The order goes into the static field, not into the fragment's arguments. Any
        // CartFragment that already exists therefore sees the new order as well.
        CartFragment fragment = new CartFragment();
        CartFragment.order = pOrder;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected
        // are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflatedView = inflater.inflate(R.layout.fragment_cart, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_cart));
        // The order of these calls matters. initUi binds the views that configureUi fills, and
        // loadCart writes into totalTextView. Any exception during setup, such as a null order,
        // pops this fragment off the back stack, yet the inflated view is still returned.
        try {
            initUi(inflatedView);
            configureUi(inflatedView);
            loadCart();
        } catch (Exception ex) {
            ex.printStackTrace();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return inflatedView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's toolbar_order entry while the cart is on screen. findItem returns null
        // when no inflated menu has this id, so the menu that contains it must already be
        // inflated.
        menu.findItem(R.id.toolbar_order).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cart_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The clear action only opens a confirmation dialog; the cart is emptied in
        // confirmClearItems' OK handler. Every other menu id goes to the superclass.
        if (item.getItemId() == R.id.toolbar_clear_items) {
            confirmClearItems();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time. The cast's
        // ClassCastException is rethrown with the activity's name in the message.
        try {
            mListener = (OnCartFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCartFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps a detached fragment from holding on to the activity.
        // Callbacks that use mListener after detach would then fail.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the wizard's reply is handled. RESULT_OK means the order was completed there, so
        // the local cart is discarded and the orders screen replaces it.
        if (requestCode == REQUEST_CODE_WIZARD) {
            if (resultCode == Activity.RESULT_OK) {
                eliminarItemsAndCallOrder();
            }
        }
    }

    /**
     * Copies the delivery-confirmation result into the shared order. Missing extras take the
     * defaults given here: 0 for floats and the address id, false for booleans, and a Date at the
     * epoch when the timestamp is missing. It also stamps the creation time and sets the type to
     * DELIVERY, and it needs order.getUser() to be non-null.
     */
    private void fillOrderWithDeliveryData(Intent data) {
        order.setDeliveryStreet(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_STREET));
        order.setDeliveryNumber(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_NUMBER));
        order.setDeliveryFloor(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_FLOOR));
        order.setDeliveryDpto(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_DEPTO));
        order.setDeliveryCity(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_LOCALIDAD));
        order.setDeliveryAmountPaid(data.getFloatExtra(ConfirmDeliveryOrderActivity.KEY_HOW_MUCH_PAY, 0.0F));
        order.setDeliveryLatitude(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_LATITUDE));
        order.setDeliveryLongitude(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_LONGITUDE));
        order.setDeliveryAdditionalInformation(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_OBS));
        order.setDeliveryIsAddressValid(data.getBooleanExtra(ConfirmDeliveryOrderActivity.KEY_IS_ADDRESS_CONFIRMED, false));
        order.setEstimatedPickupTimestamp(new Date(data.getLongExtra(ConfirmDeliveryOrderActivity.KEY_DATE_DELIVERED, 0)));
        order.setUserAddressId(data.getIntExtra(ConfirmDeliveryOrderActivity.KEY_USER_ADDRESS_ID, 0));
        order.setDeliveryAddressName(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS_NAME));
        order.setDeliveryPhone(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_PHONE));
        order.setDeliveryCost(data.getFloatExtra(ConfirmDeliveryOrderActivity.KEY_DELIVERY_COST, 0.0F));
        order.setDeliveryCountry(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_COUNTRY));
        order.setDeliveryState(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_STATE));
        order.setDeliveryZipcode(data.getStringExtra(ConfirmDeliveryOrderActivity.KEY_ZIP_CODE));
        // The user id comes from the order's embedded user, not from preferences.
        order.setUserId(order.getUser().getUserId());
        order.setIsLastModifiedByShop(false);
        order.setCreationTimestamp(Utils.getNow());
        order.setTypeId(Constants.TypeDeliveryEnum.DELIVERY.getValue());
        isDeliveredNowFromConfirmDelivery = data.getBooleanExtra(ConfirmDeliveryOrderActivity.KEY_IS_DELIVERED_NOW, false);
    }

    /**
     * Only looks up views. It must run before configureUi and loadCart, which read these fields.
     */
    private void initUi(View inflatedView) {
        itemsRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.cart_recyclerview);
        totalTextView = (TextView) inflatedView.findViewById(R.id.total_textview);
        sendCartButton = (FloatingActionButton) inflatedView.findViewById(R.id.send_cart_button);
        name = (TextView) inflatedView.findViewById(R.id.name_textview);
        address = (TextView) inflatedView.findViewById(R.id.address_textview);
        schedule = (TextView) inflatedView.findViewById(R.id.schedule_textview);
        photo = (ImageView) inflatedView.findViewById(R.id.photo_imageView);
        delivery_cost = (TextView) inflatedView.findViewById(R.id.delivery_cost_textview);
        delivery_cost_title = (TextView) inflatedView.findViewById(R.id.delivery_cost_title_textview);
    }

    private void configureUi(View inflatedView) {

        // A saved spinner index of -1 means no earlier choice was stored. Otherwise the stored
        // pickup date seeds the committed date, the temporary date and the time, because
        // getFullDate later takes the date from one and the time from the other.
        int itemSpinnerSaved = Utils.getDateSpinnerSelected(getContext());
        if (itemSpinnerSaved != -1) {
            Date fechaUser = Utils.getDatePickUp(getContext());
            itemSelectedSpinner = itemSpinnerSaved;
            fechaSeleccionada = fechaUser;
            fechaSeleccionadaTemporal = fechaUser;
            horaSeleccionada = fechaUser;
        } else {
            itemSelectedSpinner = 0;
            // Each of the three calls reads the clock on its own, so the values can differ by a
            // few milliseconds.
            fechaSeleccionada = Calendar.getInstance().getTime();
            fechaSeleccionadaTemporal = Calendar.getInstance().getTime();
            horaSeleccionada = Calendar.getInstance().getTime();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        itemsRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets order.getItems(). The swipe and undo handlers change that same list and
        // then call notifyDataSetChanged so the rows match.
        itemAdapter = new ItemAdapter(getActivity(), order.getItems());
        itemsRecyclerView.setAdapter(itemAdapter);
        //Touch helper for swipe
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means no move happens. With no drag flags this is not reached
                // through a drag gesture.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                //Remove swiped item from list and notify the RecyclerView
                itemDeleted = order.getItems().remove(viewHolder.getAdapterPosition());
                itemDeletedPosition = viewHolder.getAdapterPosition();
                // The total is recalculated before loadCart shows it. The host's counter is
                // refreshed and the order saved, so a restart keeps the removal. The undo snackbar
                // comes last.
                order.calculateTotal();
                itemAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).refreshCounter();
                loadCart();
                Utils.saveOrderToPreferences(getContext(), order);
                showSnackBarRevertDeleted();
            }
        });
        itemTouchHelper.attachToRecyclerView(itemsRecyclerView);

        itemAdapter.SetOnItemClickListener(new ItemAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Forwards the clicked index to the host through loadProduct.
                loadProduct(position);
            }

            @Override
            public void onPhotoClick(View view, int position) {
                Utils.openPhoto(getContext(), order.getItems().get(position).getProduct().getImageUrl(),
                        order.getItems().get(position).getProduct().getName());
            }

            @Override
            public void onVerAditionalsClick(View view, int position) {
                Intent intent = new Intent(view.getContext(), SubproductInfoActivity.class);
                Bundle bundleParams = new Bundle();
                bundleParams.putString(SubproductInfoActivity.PARAM_SUBPRODUCT_TITLE, "gustos");
                // The cast requires getSubproductList to return an ArrayList of Parcelable
                // elements; any other list type throws ClassCastException here.
                bundleParams.putParcelableArrayList(SubproductInfoActivity.PARAM_SUBPRODUCTS, (ArrayList<? extends Parcelable>) order.getItems().get(position).getSubproductList());
                intent.putExtras(bundleParams);
                startActivity(intent);
            }
        });

        sendCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCart();
            }
        });

        // Header text is the company name, " - ", then the shop name. For example, "X" and "Y"
        // give "X - Y".
        name.setText(order.getShop().getCompanyName().concat(" - ").concat(order.getShop().getName()));
        address.setText(order.getShop().getAddress());
        schedule.setText(order.getShop().getSchedule());
        // Uses the default locale, so a cost of 25.5 shows as "$ 25.50", or "$ 25,50" where the
        // comma is the decimal separator.
        delivery_cost.setText(String.format("$ %.2f", order.getShop().getDeliveryCost()));
        // The cost label and its value are hidden together when the shop does not deliver.
        delivery_cost_title.setVisibility(order.getShop().isDeliveryAvailable() ? View.VISIBLE : View.GONE);
        delivery_cost.setVisibility(order.getShop().isDeliveryAvailable() ? View.VISIBLE : View.GONE);
        // Picasso shows no_photo while the logo loads and again if loading fails. A null or empty
        // URL skips Picasso and sets no_photo directly.
        if (!TextUtils.isEmpty(order.getShop().getLogoUrl())) {
            Picasso.with(getActivity())
                    .load(order.getShop().getLogoUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(photo);
        } else {
            photo.setImageResource(R.drawable.no_photo);
        }

        View header = inflatedView.findViewById(R.id.header);
        // Tapping the shop header hands the shop to the host.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShopClickInteraction(order.getShop());
            }
        });
        // This can only switch to the empty-cart layout. Nothing in this fragment switches back to
        // the list layout.
        showMessageIfNoItems(inflatedView);
    }

    private void showSnackBarRevertDeleted() {
        // LENGTH_SHORT gives the user a short window to undo. When the snackbar closes,
        // getCallbackDismissed decides whether the cart has become empty.
        Utils.getSnackBar(getContext(), sendCartButton, getString(R.string.fragment_cart_revert_delete),
                getString(R.string.fragment_cart_action_revert), Snackbar.LENGTH_SHORT, new Utils.SnackbarClickListener() {
                    @Override
                    public void onClick() {
                        // Reinserts the item at its old index, then repeats the swipe handler's
                        // steps: recalculate, redraw, refresh the counter, show the total, save.
                        order.getItems().add(itemDeletedPosition, itemDeleted);
                        order.calculateTotal();
                        itemAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).refreshCounter();
                        loadCart();
                        Utils.saveOrderToPreferences(getContext(), order);
                    }
                }).setCallback(getCallbackDismissed()).show();
    }

    @NonNull
    private Snackbar.Callback getCallbackDismissed() {
        return new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

                // Only a timeout counts here. Dismissals from the undo action, a swipe or a newer
                // snackbar do nothing. If the last item was swiped away and not restored,
                // emptyCart resets the order and shows the empty layout.
                switch (event) {
                    case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                        if (order.getItems().size() == 0) {
                            emptyCart();
                        }
                        break;
                }
            }
        };
    }

    private void loadProduct(int position) {
        // Passes the shop, the item and its index so the host can open the product for editing.
        mListener.onProductItemClick(order.getShop(), order.getItems().get(position), position);
    }

    private void showMessageIfNoItems(View inflatedView) {
        // A null order counts as empty, so the check on getItems() is skipped for it.
        if (order == null || order.getItems().size() <= 0) {
            View viewWithItems = inflatedView.findViewById(R.id.layoutWithItems);
            View viewWithNoItems = inflatedView.findViewById(R.id.layoutWithNoItems);
            viewWithItems.setVisibility(View.GONE);
            viewWithNoItems.setVisibility(View.VISIBLE);
        }
    }

    private void loadCart() {
        // Prefixes the signo_pesos resource to the total with two decimals in the default locale.
        // For example, 12.5 becomes the prefix followed by "12.50".
        totalTextView.setText(getString(R.string.signo_pesos) + String.format("%.2f", order.getTotal()));
    }

    private void sendCart() {
        // There are three outcomes. With no items, a plain snackbar appears. When the user is not
        // logged in, an indefinite snackbar offers sign-in through the host. Otherwise the wizard
        // starts.
        if (order.getItems().size() > 0) {
            if (Utils.isLoggedIn(sendCartButton.getContext())) {
                chooseSendTypeByShopAvailability();
            } else {
                Utils.showSnackBar(getContext(), sendCartButton, getString(R.string.need_sign_in_fragment_cart),
                        getString(R.string.action_sign_in), Snackbar.LENGTH_INDEFINITE, new Utils.SnackbarClickListener() {
                            @Override
                            public void onClick() {
                                mListener.onLoginButtonClick();
                            }
                        });
            }
        } else {
            Snackbar.make(sendCartButton, R.string.no_items_fragment_cart, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    private void chooseSendTypeByShopAvailability() {
        // Gson serializes the whole shared order, shop and items included, into one string extra,
        // which the wizard reads under KEY_ORDER.
        Gson jsonParser = new Gson();
        String orderJson = jsonParser.toJson(order);
        Intent intent = new Intent(getContext(), WizardStep1Activity.class);
        intent.putExtra(KEY_ORDER, orderJson);
        // The wizard's reply arrives in onActivityResult with REQUEST_CODE_WIZARD.
        startActivityForResult(intent, REQUEST_CODE_WIZARD);
    }

    private void optionDelivery() {
        // The progress dialog opens before the request and is dismissed in both the success and
        // the failure callbacks.
        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext(),
                inflatedView.getContext().getString(R.string.loading_title), inflatedView.getContext().getString(R.string.loading_text));
        // The logged-in user and the token both come from preferences. getUserId is called on the
        // stored user, so the user must be present.
        User user = User.getUserFromPreferences(getContext());
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        Call<UserAddressEndpoint> call = service.getAddressByUserId(token, user.getUserId());

        // enqueue runs the request in the background. Retrofit on Android delivers both callbacks
        // on the main thread, so they can touch views directly.
        call.enqueue(new Callback<UserAddressEndpoint>() {
                         @Override
                         public void onResponse(Call<UserAddressEndpoint> call, Response<UserAddressEndpoint> response) {
                             dialog.dismiss();
                             // A non-success body shows the message for its error code; an HTTP
                             // error status has no body, and its status code picks the message.
                             if (response.body() != null && response.body().isSuccess()) {
                                 // A user with no saved addresses goes straight to picking one.
                                 // Otherwise the saved ones are listed in a dialog.
                                 if (response.body().getData().length == 0) {
                                     openChooseAddress();
                                 } else {
                                     // The array is copied into an ArrayList because Arrays.asList
                                     // has a fixed size, and optionDeliveryChoose appends an extra
                                     // row to the list it receives.
                                     optionDeliveryChoose(new ArrayList<UserAddress>(Arrays.asList(response.body().getData())));
                                 }
                             } else {
                                 Snackbar.make(sendCartButton, Utils.getMessageFromCode(getContext(), response.body() != null ? response.body().getCode() : response.code()), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                             }

                         }

                         @Override
                         public void onFailure(Call<UserAddressEndpoint> call, Throwable t) {
                             // A network or parsing failure shows a generic connection message
                             // instead of the per-code messages.
                             Snackbar.make(sendCartButton, R.string.ERROR_CONNECTION, Snackbar.LENGTH_LONG)
                                     .setAction("Action", null).show();
                             dialog.dismiss();
                         }
                     }
        );
    }

    private void optionDeliveryChoose(final List<UserAddress> listUserAddress) {
        final Dialog dialog = new Dialog(getContext());

        final View view = View.inflate(getContext(), R.layout.address_dialog_list_main, null);
        ListView lv = (ListView) view.findViewById(R.id.custom_list);
        // A last row for choosing another address is appended after the saved addresses. Its
        // position, size minus one, is what the click handler tests for.
        UserAddress userAddress = new UserAddress();
        userAddress.setName(getString(R.string.option_delivery_address_other_title));
        userAddress.setStreet(getString(R.string.option_delivery_address_other_text));
        listUserAddress.add(userAddress);
        AddressListAdapterDialog addressAdapter = new AddressListAdapterDialog(getContext(), listUserAddress);
        lv.setAdapter(addressAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog closes before either activity starts, whichever row was chosen.
                dialog.dismiss();
                // With two saved addresses the list has three rows. Rows 0 and 1 open the
                // confirmation screen for that address, and row 2 opens the address picker.
                if (i == listUserAddress.size() - 1) {
                    openChooseAddress();
                } else {
                    openConfirmAddress(listUserAddress.get(i));
                }

            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void openChooseAddress() {
        Intent intent = new Intent(getContext(), ChooseAdressActivity.class);
        // Sends the shop's location, name, delivery zone and delay so the picker can place and
        // judge a new address.
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_LATITUDE, order.getShop().getLatitude());
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_LONGITUDE, order.getShop().getLongitude());
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_NAME, order.getShop().getName());
        float subtotal = order.getTotal();
        float deliveryCost = order.getShop().getDeliveryCost();
        // Subtotal and total go out as strings with two decimals, and the delivery cost as a raw
        // float. For example, 100.0 plus 15.5 sends "100.00", 15.5 and "115.50".
        float total = subtotal + deliveryCost;
        intent.putExtra(ChooseAdressActivity.KEY_SUB_TOTAL, String.format("%.2f", subtotal));
        intent.putExtra(ChooseAdressActivity.KEY_DELIVERY_COST, deliveryCost);
        intent.putExtra(ChooseAdressActivity.KEY_TOTAL, String.format("%.2f", total));
        intent.putExtra(ChooseAdressActivity.KEY_DELIVERY_RARIO, order.getShop().getDeliveryZone());
        intent.putExtra(ChooseAdressActivity.KEY_ESTIMATED_DELIVERY_DELAY, order.getShop().getDeliveryDelayTime());
        // The reply comes back under INTENT_RESULT_CONFIRM_DELIVERY.
        startActivityForResult(intent, INTENT_RESULT_CONFIRM_DELIVERY);
    }

    private void openConfirmAddress(final UserAddress userAddress) {
        float subtotal = order.getTotal();
        float deliveryCost = order.getShop().getDeliveryCost();
        float total = subtotal + deliveryCost;

        // Joins the street, number, city, floor and apartment into the single address line the
        // confirmation screen shows.
        String address = Utils.getAddressComplete(userAddress.getStreet(), userAddress.getNumber(), userAddress.getCity(), userAddress.getFloor(), userAddress.getDpto());
        Intent intent = new Intent(getContext(), ConfirmDeliveryOrderActivity.class);
        // Prefills the confirmation screen with the saved address's id, validity flag, coordinates
        // and parts, plus the same totals openChooseAddress computes.
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_USER_ADDRESS_ID, userAddress.getUserAddressId());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS_NAME, userAddress.getName());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_ADDRESS_CONFIRMED, userAddress.isAddressValid());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LATITUDE, userAddress.getLatitude());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LONGITUDE, userAddress.getLongitude());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS, address);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_SUB_TOTAL, String.format("%.2f", subtotal));
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_TOTAL, String.format("%.2f", total));
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DELIVERY_COST, deliveryCost);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STREET, userAddress.getStreet());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_NUMBER, userAddress.getNumber());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_FLOOR, userAddress.getFloor());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DEPTO, userAddress.getDpto());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LOCALIDAD, userAddress.getCity());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_OBS, userAddress.getAdditionalInformation());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ESTIMATED_DELIVERY_DELAY, order.getShop().getDeliveryDelayTime());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_COUNTRY, userAddress.getCountry());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STATE, userAddress.getState());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ZIP_CODE, userAddress.getZipcode());
        startActivityForResult(intent, INTENT_RESULT_CONFIRM_DELIVERY);
    }

    private boolean isValidDate() {
        boolean result = false;
        //obtener fecha seleccionada desde la pantalla y la fecha fecha actual
        //si fecha y hora seleccionada mayor a fecha actual la fecha es valida
        Date newEstimatedDate = Utils.getFullDate(fechaSeleccionada, horaSeleccionada);
        // after is strict, so a pickup time equal to the current instant counts as not valid.
        if (newEstimatedDate.after(new Date())) {
            result = true;
        }
        return result;
    }

    private void confirmOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_cart_title);
        builder.setMessage(R.string.confirm_cart_text);
        builder.setIcon(R.drawable.ic_shopping_cart);
        // Only OK sends the order as takeaway; cancel just closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendOrderWithTakeAway();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    private void confirmClearItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_clear_cart_title);
        builder.setMessage(R.string.confirm_clear_cart_text);
        builder.setIcon(R.drawable.ic_action_delete_black);
        // Only OK clears the cart; cancel leaves it unchanged.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                emptyCart();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    private void emptyCart() {
        // The list is cleared and the adapter told before order.empty() resets the rest of the
        // order. The cleared order is then saved, its total shown and the empty layout displayed.
        order.getItems().clear();
        itemAdapter.notifyDataSetChanged();
        order.empty();
        Utils.saveOrderToPreferences(getContext(), order);
        loadCart();
        showMessageIfNoItems(inflatedView);
    }

    private Date getPickUpTime() {
        // Uses the committed date and time, not the temporary selections, so picker changes that
        // were never confirmed do not affect the pickup time.
        return Utils.getFullDate(fechaSeleccionada, horaSeleccionada);
    }

    private void sendOrderWithTakeAway() {
        // Fills the same bookkeeping fields as the delivery path: user id, creation time and the
        // not-modified-by-shop flag. It sets TAKEAWAY and the chosen pickup time in place of the
        // delivery address.
        order.setUserId(order.getUser().getUserId());
        order.setEstimatedPickupTimestamp(getPickUpTime());
        order.setIsLastModifiedByShop(false);
        order.setCreationTimestamp(Utils.getNow());
        order.setTypeId(Constants.TypeDeliveryEnum.TAKEAWAY.getValue());
        sendOrderToApi();
    }

    private void setSubItemsToItems() {
        // Rebuilds each item's subitems from its selected subproducts, copying id, price and
        // quantity. Any existing subitems are replaced, and an item with no subproducts ends with
        // an empty list.
        for (Item item : order.getItems()) {
            //limpio lista
            item.setSubitems(new ArrayList<Subitem>());
            //si hay items seleccionados para la lista
            for (Subproduct subproduct : item.getSubproductList()) {
                Subitem subitem = new Subitem();
                subitem.setSubproductId(subproduct.getSubproductId());
                subitem.setPrice(subproduct.getPrice());
                subitem.setQuantity(subproduct.getQuantity());
                item.getSubitems().add(subitem);
            }
        }
    }

    private void sendOrderToApi() {
    }

    /**
     * Reopens the confirmation screen from the delivery data already in the order, together with
     * an error code. It sends the same extras that fillOrderWithDeliveryData reads back, so the
     * details round-trip. The estimated timestamp must be non-null, since its getTime() is passed.
     */
    private void callConfirmDeliveryOrderActivityByError(int errorCode) {
        float subtotal = order.getTotal();
        float deliveryCost = order.getShop().getDeliveryCost();
        // The total is computed the same way as in openChooseAddress and openConfirmAddress.
        float total = subtotal + deliveryCost;

        String address = Utils.getAddressComplete(order.getDeliveryStreet(), order.getDeliveryNumber(), order.getDeliveryCity(), order.getDeliveryFloor(), order.getDeliveryDpto());
        Intent intent = new Intent(getContext(), ConfirmDeliveryOrderActivity.class);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_USER_ADDRESS_ID, order.getUserAddressId());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS_NAME, order.getDeliveryAddressName());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_ADDRESS_CONFIRMED, order.isDeliveryIsAddressValid());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LATITUDE, order.getDeliveryLatitude());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LONGITUDE, order.getDeliveryLongitude());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS, address);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_SUB_TOTAL, String.format("%.2f", subtotal));
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_TOTAL, String.format("%.2f", total));
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DELIVERY_COST, deliveryCost);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STREET, order.getDeliveryStreet());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_NUMBER, order.getDeliveryNumber());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_FLOOR, order.getDeliveryFloor());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DEPTO, order.getDeliveryDpto());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LOCALIDAD, order.getDeliveryCity());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_OBS, order.getDeliveryAdditionalInformation());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ESTIMATED_DELIVERY_DELAY, order.getShop().getDeliveryDelayTime());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_COUNTRY, order.getDeliveryCountry());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STATE, order.getDeliveryState());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ZIP_CODE, order.getDeliveryZipcode());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ERROR_CODE, errorCode);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_PHONE, order.getDeliveryPhone());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_DELIVERED_NOW, isDeliveredNowFromConfirmDelivery);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DATE_DELIVERED, order.getEstimatedPickupTimestamp().getTime());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_HOW_MUCH_PAY, order.getDeliveryAmountPaid());
        startActivityForResult(intent, INTENT_RESULT_CONFIRM_DELIVERY);
    }

    private void showCartsentAndLoadOrders() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_cart_title);
        builder.setMessage(R.string.cart_sent_fragment_cart);
        builder.setIcon(R.drawable.ic_shopping_cart);
        // The dialog cannot be cancelled, so OK is the only way out. OK clears the saved pickup
        // date and then moves to the orders screen.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.emptyDatePickUp(getContext());
                eliminarItemsAndCallOrder();
            }
        });
        builder.show();
    }

    private void mostrarSelectorDeFecha(Date fechaUsuario) {

        Calendar calendar = Calendar.getInstance(); //obtener instancia del calendario
        // The picker opens on the user's earlier date, not on today.
        calendar.setTime(fechaUsuario);//aplicar la fecha anterior seleccionada por el usuario

        // The date-set listener is null because the positive button is replaced below. The
        // selection is read straight from the DatePicker in that handler.
        datePickerDialog = new DatePickerDialog(getContext(),
                null, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // seteando en el datePicker obtenga la fecha maxima a la cual se
        // podria adelantar el deliver
        long maxFecha = System.currentTimeMillis() + Constants.MAX_DAYS_TAKE_AWAY * 24 * 60 * 60 * 1000;
        //le resto un segundo por si tomo la fecha actual
        datePickerDialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
        datePickerDialog.getDatePicker().setMaxDate(maxFecha);
        //Evento fecha seleccionada solo temporalmente. mas adelante se guarda definitivamente
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //mostrar la fecha seleccionada en formato dd/MM/yyyy en textViewFecha
                fechaSeleccionadaTemporal = Utils.getDate(datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(), datePickerDialog.getDatePicker().getDayOfMonth());
                String fecha = dateFormat.format(fechaSeleccionadaTemporal);
                textViewFecha.setText(fecha);
            }
        });
        datePickerDialog.show();
    }

    private void eliminarItemsAndCallOrder() {
        // The order is emptied and saved before navigating, so the stored cart is empty even if
        // the transaction is not completed.
        order.empty();
        Utils.saveOrderToPreferences(getContext(), order);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous and only queues a pop. getBackStackEntryCount therefore
        // does not drop during the loop, and one pop is queued for each entry present at the
        // start.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        // The new screen receives the emptied order and the user id from order.getUser(), which
        // must be non-null.
        OrdersFragment ordersFragment = OrdersFragment.newInstance(order, order.getUser().getUserId(), 0);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Set before replace: the animations apply only to operations added after them.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        // replace swaps whatever is in fragment_container. addToBackStack(null) lets Back return
        // to the previous screen with the reverse animations.
        ft.replace(R.id.fragment_container, ordersFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void callOrders() {
        // Same transaction as eliminarItemsAndCallOrder, without emptying the order or clearing
        // the back stack.
        OrdersFragment ordersFragment = OrdersFragment.newInstance(order, order.getUser().getUserId(), 0);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.fragment_container, ordersFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Callbacks the host activity must provide. onAttach enforces this, and the product,
     * shop-header and sign-in actions reach the host through them.
     */
    public interface OnCartFragmentListener {
        void onProductItemClick(Shop shop, Item item, int position);

        void onShopClickInteraction(Shop shop);

        void onLoginButtonClick();
    }
}
