/*
 * Runs the second step of the delivery wizard. It reads the order passed in as JSON, fetches the
 * user's saved addresses over Retrofit and lists them with one extra row at the end for another
 * address. Tapping a saved address opens the confirm screen with that address's fields. Tapping
 * the extra row, or receiving no saved addresses, opens the address chooser. Both child screens
 * get the order as JSON plus price figures, and onActivityResult passes their outcome back to
 * whoever started this step.
 */
package com.solvarix.takeaway;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.solvarix.takeaway.adapters.AddressListAdapter;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.UserAddressEndpoint;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.User;
import com.solvarix.takeaway.entities.UserAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WizardStep2Activity extends AppCompatActivity
{
    WizardControl wizardControl;
    /**
     * These two values are request codes for startActivityForResult, not result codes.
     * CONFIRM_DELIVERY is used for the confirm screen and for the chooser opened from the list's
     * extra row. WITHOUT_ADDRESS is used only when the chooser opens by itself because the user
     * has no saved addresses.
     */
    public static int INTENT_RESULT_CONFIRM_DELIVERY = 1;
    public static int INTENT_RESULT_CONFIRM_DELIVERY_WITHOUT_ADDRESS = 2;

    private RecyclerView recyclerAddress;
    /**
     * The list is created once and only changed in place by loadAddressesToList, never reassigned.
     * After a successful load, its last element is the extra "other address" row.
     */
    private List<UserAddress> listUserAddress = new ArrayList();
    private AddressListAdapter adapter;
    /**
     * Set by obtainShopInfoFromExtra, which falls back to an empty Order, so it is not null after
     * onCreate.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step2);
        initToolbar();
        initUi();
        configureUI();
        // The order must be parsed before the address request goes out, because the request's
        // callback can call openChooseAddress, which reads order.
        obtainShopInfoFromExtra();
        getAddressesSaved();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean toReturn;
        switch (id)
        {
            case android.R.id.home:
                // The activity finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                finish();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from either child closes this step with OK. A cancel from a child opened with
        // CONFIRM_DELIVERY matches neither branch, so this activity stays open and the user can
        // pick another address.
        if ((requestCode == INTENT_RESULT_CONFIRM_DELIVERY || requestCode == INTENT_RESULT_CONFIRM_DELIVERY_WITHOUT_ADDRESS) && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK, null);
            finish();
        }
        else if (requestCode == INTENT_RESULT_CONFIRM_DELIVERY_WITHOUT_ADDRESS && resultCode == RESULT_CANCELED)
        {
            // se vio el wizard, mas no se aprobo el wizard, el pedido no es confirmado
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    private void initUi()
    {
        wizardControl = (WizardControl) findViewById(R.id.wizard);
        recyclerAddress = (RecyclerView) findViewById(R.id.recycler_address);

    }

    private void configureUI()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        wizardControl.setStatesWizard(2);
        recyclerAddress.setLayoutManager(linearLayoutManager);
        adapter = new AddressListAdapter(this, listUserAddress);
        recyclerAddress.setAdapter(adapter);
        adapter.setOnClickListener(new AddressListAdapter.ClickListener()
        {
            @Override
            public void onclick(int position)
            {
                // The last position is always the extra row added by loadAddressesToList. For
                // example, with 2 saved addresses the list has size 3: positions 0 and 1 open the
                // confirm screen and position 2 opens the chooser.
                if (position == (listUserAddress.size() - 1))
                {
                    openChooseAddress(INTENT_RESULT_CONFIRM_DELIVERY);
                }
                else
                {
                    openConfirmAddress(listUserAddress.get(position));
                }
            }
        });
    }

    /**
     * @Description Inicializa el toolbar con solamente la flecha de regreso y el titulo de la activity
     */
    private void initToolbar()
    {
        // If getSupportActionBar returns null, the calls below throw. The exception is only
        // printed, and the toolbar is left without the up arrow or title.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.wizard_delivery_2);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void getAddressesSaved()
    {
        // Both Retrofit callbacks dismiss this dialog, so it closes whether the request succeeds
        // or fails.
        final ProgressDialog dialog = Utils.showProgressDialog(this, getString(R.string.loading_title), getString(R.string.loading_text));
        User user = User.getUserFromPreferences(this);
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(this, R.string.preferences_key_user_token, "");
        Call<UserAddressEndpoint> call = service.getAddressByUserId(token, user.getUserId());
        // The call runs asynchronously. On Android, Retrofit delivers the callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<UserAddressEndpoint>()
        {
            @Override
            public void onResponse(Call<UserAddressEndpoint> call, Response<UserAddressEndpoint> response)
            {
                dialog.dismiss();
                // An HTTP error status comes with no body; its status code then picks the message.
                if (response.body() != null && response.body().isSuccess())
                {
                    // With no saved addresses, the list is skipped and the chooser opens straight
                    // away with WITHOUT_ADDRESS. A cancel there then ends this step with
                    // RESULT_CANCELED instead of showing an empty list.
                    if (response.body().getData().length == 0)
                    {
                        openChooseAddress(INTENT_RESULT_CONFIRM_DELIVERY_WITHOUT_ADDRESS);
                    }
                    else
                    {
                        loadAddressesToList(new ArrayList(Arrays.asList(response.body().getData())));
                    }
                }
                else
                {
                    Snackbar.make(wizardControl, Utils.getMessageFromCode(WizardStep2Activity.this, response.body() != null ? response.body().getCode() : response.code()), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }

            @Override
            public void onFailure(Call<UserAddressEndpoint> call, Throwable t)
            {
                // On a transport failure nothing is loaded. The activity stays open with an empty
                // list and no extra row, so nothing can be tapped.
                Snackbar.make(wizardControl, R.string.ERROR_CONNECTION, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                dialog.dismiss();

            }
        });
    }

    private void loadAddressesToList(List<UserAddress> userAddresses)
    {
        // Clearing first means a reload replaces the old entries instead of duplicating them. The
        // extra row is appended last and carries only a name and a street text, which is why the
        // click handler tests for the last position before using any address fields.
        listUserAddress.clear();
        listUserAddress.addAll(userAddresses);
        UserAddress userAddress = new UserAddress();
        userAddress.setName(getString(R.string.option_delivery_address_other_title));
        userAddress.setStreet(getString(R.string.option_delivery_address_other_text));
        listUserAddress.add(userAddress);
        adapter.notifyDataSetChanged();
    }

    private void openChooseAddress(int requestCode)
    {
        // The whole order travels as JSON so the chooser can rebuild it. The shop coordinates,
        // name, delivery zone and delay are also sent as separate extras.
        Intent intent = new Intent(this, ChooseAdressActivity.class);
        /// Grabamos el pedido completo, asi despues lo recuperamos
        Gson jsonParser = new Gson();
        String orderJson = jsonParser.toJson(order);
        intent.putExtra(CartFragment.KEY_ORDER, orderJson);
        /// Informacion adicional por las dudas
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_LATITUDE, order.getShop().getLatitude());
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_LONGITUDE, order.getShop().getLongitude());
        intent.putExtra(ChooseAdressActivity.KEY_SHOP_NAME, order.getShop().getName());
        // Total is the order total plus the shop's delivery cost. For example, 12.5 + 3.0 gives
        // 15.5, which is sent as "15.50". String.format uses the default locale, so the decimal
        // separator can be a comma.
        float subtotal = order.getTotal();
        float deliveryCost = order.getShop().getDeliveryCost();
        float total = subtotal + deliveryCost;
        intent.putExtra(ChooseAdressActivity.KEY_SUB_TOTAL, String.format("%.2f", subtotal));
        // Unlike the subtotal and total, the delivery cost is sent as a raw float, not a formatted
        // string.
        intent.putExtra(ChooseAdressActivity.KEY_DELIVERY_COST, deliveryCost);
        intent.putExtra(ChooseAdressActivity.KEY_TOTAL, String.format("%.2f", total));

        intent.putExtra(ChooseAdressActivity.KEY_DELIVERY_RARIO, order.getShop().getDeliveryZone());
        intent.putExtra(ChooseAdressActivity.KEY_ESTIMATED_DELIVERY_DELAY, order.getShop().getDeliveryDelayTime());

        // The request code chosen by the caller decides what onActivityResult does when the
        // chooser returns.
        startActivityForResult(intent, requestCode);

    }

    private void openConfirmAddress(UserAddress userAddress)
    {
        float subtotal = order.getTotal();
        float deliveryCost = order.getShop().getDeliveryCost();
        float total = subtotal + deliveryCost;
        // The address is sent both as one composed string and as separate parts, so the confirm
        // screen has both forms.
        String address = Utils.getAddressComplete(userAddress.getStreet(),
                userAddress.getNumber(), userAddress.getCity(), userAddress.getFloor(), userAddress.getDpto());
        Intent intent = new Intent(this, ConfirmDeliveryOrderActivity.class);
        // Grabamos el pedido actual para poder seguir completando informacion
        Gson jsonParser = new Gson();
        String orderJson = jsonParser.toJson(order);
        intent.putExtra(CartFragment.KEY_ORDER, orderJson);

        // Guardamos la informacion particular de la direccion
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_USER_ADDRESS_ID, userAddress.getUserAddressId());
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS_NAME, userAddress.getName());
        // The confirmed flag is taken from the address's isAddressValid value.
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
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_FROM_DELIVERY, true);

        // This always uses CONFIRM_DELIVERY, so cancelling the confirm screen returns the user to
        // this list.
        startActivityForResult(intent, INTENT_RESULT_CONFIRM_DELIVERY);
    }

    private void obtainShopInfoFromExtra()
    {
        try
        {
            Gson jsonParser = new Gson();
            // If the intent has no extras, the next line throws a NullPointerException, and
            // malformed JSON makes Gson throw. Both cases reach the catch, which falls back to an
            // empty Order.
            Bundle extras = getIntent().getExtras();
            String orderJSON = extras.getString(CartFragment.KEY_ORDER);
            // Gson returns null when the JSON string is null, which is the case when the key is
            // absent. The check below covers that case.
            order = jsonParser.fromJson(orderJSON, Order.class);
            if (order == null)
                order = new Order();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            order = new Order();
        }

    }


}
