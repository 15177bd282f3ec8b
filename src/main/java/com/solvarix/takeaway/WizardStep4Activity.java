/*
 * This is the last step of the order wizard. It reads the cart order as JSON from the launching
 * intent, along with the delivery or pickup details that came with it. The user then picks cash or
 * card payment, the order is filled for delivery or takeaway, and a confirmation dialog is shown.
 * Confirming posts the order through Retrofit, and the reply either opens a result screen or shows
 * a success dialog that clears the saved cart. Card payment first goes to
 * WizardStep4CardsActivity, whose result supplies the payment method and token. The shared order
 * field is written by the fill methods and the card result, then read by the dialog and by the API
 * call.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mercadopago.core.MercadoPago;
import com.mercadopago.exceptions.MPException;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;
import com.mercadopago.util.JsonUtil;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.CartAddEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Payment;
import com.solvarix.takeaway.entities.Subitem;
import com.solvarix.takeaway.entities.Subproduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WizardStep4Activity extends AppCompatActivity {

    WizardControl wizardControl;
    Order order;
    /**
     * Pattern for the time line in the confirmation dialog: day/month/year with a 24-hour clock,
     * so two in the afternoon shows as 14:00.
     */
    SimpleDateFormat dateFormatTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    boolean isFromDelivery = false;

    CardView cardViewMercadopago;
    CardView cardViewEfectivo;

    /**
     * Cash is the default until a card is clicked. Each click sets this before the order is
     * filled, and the dialog reads it to choose the payment icon and label.
     */
    Constants.TypePaymentEnum typePaymentSelected = Constants.TypePaymentEnum.CASH;

    /**
     * Request codes that onActivityResult uses to tell the card screen's return from the result
     * screen's return.
     */
    public static int INTENT_RESULT_MERCADOPAGO = 1;
    public static int INTENT_RESULT_ACTIVITY = 2;
    /**
     * Both are set to the same Date from the extras, so getPickUpTime passes one instant as both
     * the date and the hour.
     */
    private Date fechaSeleccionada;
    private Date horaSeleccionada;


    boolean isDeliveredNowFromConfirmDelivery;
    Date returnDateSelected;
    boolean returnIsDeliveredNow;

    /**
     * Boolean extra that selects the delivery path; when it is absent, the order is treated as
     * takeaway.
     */
    public static String KEY_IS_FROM_DELIVERY = "KEY_IS_FROM_DELIVERY";

    /**
     * Keys that obtainValuesFromExtra uses to copy extras into the return fields below. The fill
     * step reads its own values with ConfirmDeliveryOrderActivity's keys instead.
     */
    public static String KEY_IS_ADDRESS_CONFIRMED = "KEY_IS_ADDRESS_CONFIRMED";
    public static String KEY_LATITUDE = "KEY_LATITUDE";
    public static String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    public static String KEY_SUB_TOTAL = "KEY_SUB_TOTAL";
    public static String KEY_DELIVERY_COST = "KEY_DELIVERY_COST";
    public static String KEY_TOTAL = "KEY_TOTAL";
    public static String KEY_IS_DELIVERED_NOW = "KEY_IS_DELIVERED_NOW";
    public static String KEY_DATE_DELIVERED = "KEY_DATE_DELIVERED";
    public static String KEY_HOW_MUCH_PAY = "KEY_HOW_MUCH_PAY";
    public static String KEY_ESTIMATED_DELIVERY_DELAY = "KEY_ESTIMATED_DELIVERY_DELAY";

    public static String KEY_STREET = "KEY_STREET";
    public static String KEY_NUMBER = "KEY_NUMBER";
    public static String KEY_FLOOR = "KEY_FLOOR";
    public static String KEY_DEPTO = "KEY_DEPTO";
    public static String KEY_LOCALIDAD = "KEY_LOCALIDAD";
    public static String KEY_OBS = "KEY_OBS";
    public static String KEY_COUNTRY = "KEY_COUNTRY";
    public static String KEY_STATE = "KEY_STATE";
    public static String KEY_ZIP_CODE = "KEY_ZIP_CODE";
    public static String KEY_PHONE = "KEY_PHONE";
    public static String KEY_ADDRESS_NAME = "KEY_ADDRESS_NAME";
    public static String KEY_USER_ADDRESS_ID = "KEY_USER_ADDRESS_ID";
    public static String KEY_ERROR_CODE = "KEY_ERROR_CODE";



    /**
     * Defaults that stay in place when an extra is missing or reading the bundle fails. Only
     * returnTotal, returnAddress and returnObs reach the confirmation dialog.
     */
    boolean returnIsAddressConfirmed = false;
    String returnLatitudeConfirmed = "";
    String returnLongitudeConfirmed = "";
    String returnAddress = "";
    String returnSubTotal = "";
    String returnTotal = "";
    Float returnDeliveryCost = 0f;
    int returnEstimatedDeliveryDelay = 0;
    float returnHowMuchPay = 0;

    String returnStreet;
    String returnNumber;
    String returnFloor;
    String returnDepto;
    String returnLocalidad;
    String returnObs;
    String returnCountry;
    String returnState;
    String returnZipCode;
    String returnPhone;
    String returnName;
    int returnUserAddressId;
    int returnErrorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step4);

        // Extras are read before the views are wired, so the order exists before any click. initUi
        // must come before configureUI because the listeners attach to the views it looks up.
        initToolbar();
        obtainValuesFromExtra();
        initUi();
        configureUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            // The up arrow finishes without setResult, so the caller gets RESULT_CANCELED and the
            // wizard stays open behind.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card vault's request code is handled the same as INTENT_RESULT_MERCADOPAGO; both
        // mean the card screen has returned after collecting payment data.
        if(requestCode == MercadoPago.CARD_VAULT_REQUEST_CODE || requestCode == INTENT_RESULT_MERCADOPAGO){//luego del pago
            // RESULT_OK can still carry a service error code. That code is turned into text by
            // Utils.getMessageFromCode and shown instead of continuing.
            if(resultCode == RESULT_OK){
                if(data != null && data.hasExtra("errorFromService")){
                    Utils.createDialogMessageWithAcceptButton(this, getString(R.string.confirm_delivery_error_title), Utils.getMessageFromCode(this, data.getExtras().getInt("errorFromService"))).show();
                }else {
                    // The card screen returns the payment method and token as JSON. Only their ids
                    // are copied, and this relies on the order already holding a Payment object.
                    // After that the flow goes to the same confirmation dialog as cash.
                    PaymentMethod paymentMethod = JsonUtil.getInstance().fromJson(data.getStringExtra("paymentMethod"), PaymentMethod.class);
                    Token token = JsonUtil.getInstance().fromJson(data.getStringExtra("token"), Token.class);
                    order.getPayment().setPayment_method_id(paymentMethod.getId());
                    order.getPayment().setToken(token.getId());
                    confirmPurchase();
                }
            }else if (resultCode == RESULT_CANCELED) {
                //el usuario cancelo la transaccion
                if(data != null && data.hasExtra("errorFromService")){
                    Snackbar.make(wizardControl, data.getExtras().getInt("errorFromService"), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            } else {
                if(data != null && data.hasExtra("mpException")){
                    Log.e("MERCADOPAGO", JsonUtil.getInstance().fromJson(data.getStringExtra("mpException"), MPException.class).getErrorDetail());
                }
                Snackbar.make(wizardControl, R.string.ERROR_CONNECTION, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
        else if (requestCode == INTENT_RESULT_ACTIVITY && resultCode == RESULT_OK) {
            closeActivityOk();
        }
    }

    private void obtainValuesFromExtra() {
        // If the intent has no extras, the bundle is null. obtainShopInfoFromExtra then catches
        // its own failure and builds an empty Order, and the next getBoolean throws into this
        // catch, leaving every field at its default.
        try{
            Bundle bundle = getIntent().getExtras();
            obtainShopInfoFromExtra(bundle);
            isFromDelivery = bundle.getBoolean(KEY_IS_FROM_DELIVERY, false);
            returnIsAddressConfirmed = bundle.getBoolean(KEY_IS_ADDRESS_CONFIRMED, false);
            returnLatitudeConfirmed = bundle.getString(KEY_LATITUDE, "");
            returnLongitudeConfirmed = bundle.getString(KEY_LONGITUDE, "");
            returnAddress = bundle.getString(KEY_ADDRESS, "");
            returnSubTotal = bundle.getString(KEY_SUB_TOTAL, "");
            returnTotal = bundle.getString(KEY_TOTAL, "");
            returnDeliveryCost = bundle.getFloat(KEY_DELIVERY_COST, 0f);
            returnEstimatedDeliveryDelay = bundle.getInt(KEY_ESTIMATED_DELIVERY_DELAY, 0);

            returnStreet = bundle.getString(KEY_STREET, "");
            returnNumber = bundle.getString(KEY_NUMBER, "");
            returnFloor = bundle.getString(KEY_FLOOR, "");
            returnDepto = bundle.getString(KEY_DEPTO, "");
            returnLocalidad = bundle.getString(KEY_LOCALIDAD, "");
            returnObs = bundle.getString(KEY_OBS, "");
            returnPhone = bundle.getString(KEY_PHONE, "");
            returnUserAddressId = bundle.getInt(KEY_USER_ADDRESS_ID, 0);
            returnName = bundle.getString(KEY_ADDRESS_NAME, "");
            returnCountry = bundle.getString(KEY_COUNTRY, "");
            returnState = bundle.getString(KEY_STATE, "");
            returnZipCode = bundle.getString(KEY_ZIP_CODE, "");
            returnErrorCode= bundle.getInt(KEY_ERROR_CODE, 0);

            // The date travels as epoch milliseconds. When it is absent, the current time is used
            // so the dialog always has a time to show.
            returnDateSelected = bundle.containsKey(KEY_DATE_DELIVERED) ? new Date(bundle.getLong(KEY_DATE_DELIVERED)) : new Date();
            returnIsDeliveredNow = bundle.getBoolean(KEY_IS_DELIVERED_NOW, true);
            returnHowMuchPay = bundle.getFloat(KEY_HOW_MUCH_PAY, 0f);
            fechaSeleccionada = returnDateSelected;
            horaSeleccionada = returnDateSelected;

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void obtainShopInfoFromExtra(Bundle bundle) {
        try {
            Gson jsonParser = new Gson();
            // Gson returns null for a null string and throws on malformed JSON. Both cases end in
            // a new empty Order, so the field is never null after this method.
            String orderJSON = bundle.getString(CartFragment.KEY_ORDER);
            order = jsonParser.fromJson(orderJSON, Order.class);
            if (order == null)
                order = new Order();
        } catch (Exception ex) {
            ex.printStackTrace();
            order = new Order();
        }
    }

    private void initUi(){
        wizardControl = (WizardControl) findViewById(R.id.wizard);
        cardViewMercadopago = (CardView) findViewById(R.id.card_view_mercadopago);
        cardViewEfectivo = (CardView) findViewById(R.id.card_view_efectivo);
    }

    private void configureUI(){
        // Passes this step's number, 4, to the wizard header.
        wizardControl.setStatesWizard(4);

        cardViewMercadopago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment type and order fields are set before the order is serialized for the
                // card screen, so that screen sees the delivery or takeaway details.
                typePaymentSelected = Constants.TypePaymentEnum.MERCADOPAGO;
                fillDataByDeliveryOption();
                payWithMercadopago();
            }
        });

        cardViewEfectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePaymentSelected = Constants.TypePaymentEnum.CASH;
                fillDataByDeliveryOption();
                // Cash gets a fresh Payment, so a method or token left by an earlier card attempt
                // is not sent. It skips the card screen and opens the confirmation dialog
                // directly.
                order.setPayment(new Payment());
                confirmPurchase();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null. The try keeps a missing action bar from stopping
        // onCreate.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.wizard_delivery_4);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void payWithMercadopago() {
        Intent intent = new Intent(this, WizardStep4CardsActivity.class);
        Gson jsonParser = new Gson();
        // The card screen receives the whole order and answers through onActivityResult with
        // INTENT_RESULT_MERCADOPAGO.
        String orderJson = jsonParser.toJson(order);
        intent.putExtra(CartFragment.KEY_ORDER, orderJson);
        startActivityForResult(intent, INTENT_RESULT_MERCADOPAGO);
    }

    private void fillDataByDeliveryOption(){
        // Delivery details are read again from the launch extras each time a payment option is
        // clicked, not from the return fields.
        if(isFromDelivery){
            fillOrderWithDelivery(getIntent().getExtras());
        }else {
            fillOrderWithTakeAway();
        }
    }

    private void fillOrderWithTakeAway() {
        // Both fill paths rely on the order carrying a User. They copy its id to the top-level
        // userId field.
        order.setUserId(order.getUser().getUserId());

        // For takeaway, the pickup time comes from the date read from the extras, or the current
        // time if none was sent.
        order.setEstimatedPickupTimestamp(getPickUpTime());
        order.setIsLastModifiedByShop(false);
        order.setCreationTimestamp(Utils.getNow());
        order.setTypeId(Constants.TypeDeliveryEnum.TAKEAWAY.getValue());
    }


    private Date getPickUpTime() {
        return Utils.getFullDate(fechaSeleccionada, horaSeleccionada);
    }

    private void fillOrderWithDelivery(Bundle data){
        // Reads the address, coordinates, phone, cost and amount to pay sent by the delivery
        // confirmation step. Missing strings are left null, and missing numbers become 0.
        order.setDeliveryStreet(data.getString(ConfirmDeliveryOrderActivity.KEY_STREET));
        order.setDeliveryNumber(data.getString(ConfirmDeliveryOrderActivity.KEY_NUMBER));
        order.setDeliveryFloor(data.getString(ConfirmDeliveryOrderActivity.KEY_FLOOR));
        order.setDeliveryDpto(data.getString(ConfirmDeliveryOrderActivity.KEY_DEPTO));
        order.setDeliveryCity(data.getString(ConfirmDeliveryOrderActivity.KEY_LOCALIDAD));
        order.setDeliveryAmountPaid(data.getFloat(ConfirmDeliveryOrderActivity.KEY_HOW_MUCH_PAY, 0f));

        order.setDeliveryLatitude(data.getString(ConfirmDeliveryOrderActivity.KEY_LATITUDE));
        order.setDeliveryLongitude(data.getString(ConfirmDeliveryOrderActivity.KEY_LONGITUDE));

        order.setDeliveryAdditionalInformation(data.getString(ConfirmDeliveryOrderActivity.KEY_OBS));
        order.setDeliveryIsAddressValid(data.getBoolean(ConfirmDeliveryOrderActivity.KEY_IS_ADDRESS_CONFIRMED, false));
        // A missing delivery date becomes epoch zero here, unlike obtainValuesFromExtra, which
        // falls back to the current time.
        order.setEstimatedPickupTimestamp(new Date(data.getLong(ConfirmDeliveryOrderActivity.KEY_DATE_DELIVERED, 0L)));
        order.setUserAddressId(data.getInt(ConfirmDeliveryOrderActivity.KEY_USER_ADDRESS_ID, 0));
        order.setDeliveryAddressName(data.getString(ConfirmDeliveryOrderActivity.KEY_ADDRESS_NAME));
        order.setDeliveryPhone(data.getString(ConfirmDeliveryOrderActivity.KEY_PHONE));
        order.setDeliveryCost(data.getFloat(ConfirmDeliveryOrderActivity.KEY_DELIVERY_COST, 0f));
        order.setDeliveryCountry(data.getString(ConfirmDeliveryOrderActivity.KEY_COUNTRY));
        order.setDeliveryState(data.getString(ConfirmDeliveryOrderActivity.KEY_STATE));
        order.setDeliveryZipcode(data.getString(ConfirmDeliveryOrderActivity.KEY_ZIP_CODE));


        order.setUserId(order.getUser().getUserId());

        order.setIsLastModifiedByShop(false);
        order.setCreationTimestamp(Utils.getNow());
        order.setTypeId(Constants.TypeDeliveryEnum.DELIVERY.getValue());
        // Stored from the extras after the order is filled; nothing else in this activity reads
        // it.
        isDeliveredNowFromConfirmDelivery = data.getBoolean(ConfirmDeliveryOrderActivity.KEY_IS_DELIVERED_NOW, false);
    }

    private void confirmPurchase() {
        // Both payment paths end here. A new dialog is built each time, so the values shown
        // reflect the order as filled at that moment.
        final Dialog dialog = new Dialog(this);
        View view = getConfirmationView(dialog);
        dialog.setContentView(view);
        dialog.show();
    }

    private View getConfirmationView(final Dialog dialog) {
        View view = getLayoutInflater().inflate(R.layout.wizard_confirm_purchase, null);
        TextView txtTotal = (TextView) view.findViewById(R.id.txt_total);
        TextView txtFormaDeEntrega = (TextView) view.findViewById(R.id.txt_forma_de_entrega);
        TextView txtHorario = (TextView) view.findViewById(R.id.txt_horario);
        TextView txtFormaDePago = (TextView) view.findViewById(R.id.txt_forma_de_pago);
        TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        ImageView imgEntrega = (ImageView) view.findViewById(R.id.img_forma_de_entrega);
        ImageView imgFormaDePago = (ImageView) view.findViewById(R.id.img_forma_de_pago);
        View viewAddress = view.findViewById(R.id.view_address);


        // For delivery, the total string from the extras is shown as given. For takeaway,
        // order.getTotal() is formatted with two decimals in the default locale, so 1234.5 shows
        // as "$ 1234.50" or "$ 1234,50".
        txtTotal.setText("$ ".concat(isFromDelivery ? returnTotal : String.format("%.2f", order.getTotal())));
        txtFormaDeEntrega.setText(isFromDelivery? getString(R.string.delivery) : getString(R.string.takewaway));
        imgEntrega.setImageResource(isFromDelivery? R.drawable.ic_local_shipping : R.drawable.ic_store);
        imgFormaDePago.setImageResource(typePaymentSelected.equals(Constants.TypePaymentEnum.CASH) ? R.drawable.ic_local_atm : R.drawable.mercadopago_logo_vertrical);
        viewAddress.setVisibility(isFromDelivery? View.VISIBLE : View.GONE);
        // The address text is set even for takeaway, where its container is hidden. With both
        // parts empty, it reads ". ".
        txtAddress.setText(returnAddress.concat(". ").concat(returnObs));
        // Needs the estimated pickup timestamp that the fill methods set just before this dialog
        // opens.
        txtHorario.setText(dateFormatTime.format(order.getEstimatedPickupTimestamp()));
        txtFormaDePago.setText(typePaymentSelected.equals(Constants.TypePaymentEnum.CASH) ? getString(R.string.efectivo) : getString(R.string.pagar_con_mercadopago));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so the progress dialog from
                // sendOrderToApi is the only one on screen.
                dialog.cancel();
                sendOrderToApi();
            }
        });
        return view;
    }

    private void sendOrderToApi() {
        //mostrar dialogo progress
        final ProgressDialog dialog = Utils.showProgressDialog(this, getString(R.string.sending_cart_dialog_title), getString(R.string.loading_text));

        // Subitems are rebuilt from the subproduct lists just before serialization, because those
        // are what the request carries.
        setSubItemsToItems();

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);

        // The user token saved in preferences authorizes the request; if none is stored, an empty
        // string is sent.
        String token = Utils.getValueFromPreferences(this, R.string.preferences_key_user_token, "");

        // The call is asynchronous. On Android, Retrofit runs these callbacks on the main thread,
        // so they can touch dialogs directly.
        Call<CartAddEndpoint> call = service.addOrder(token, order);
        call.enqueue(new Callback<CartAddEndpoint>() {
            @Override
            public void onResponse(Call<CartAddEndpoint> call, Response<CartAddEndpoint> response) {
                dialog.dismiss();
                //orden con token de pago: se muestra el resultado de mercadopago
                if (response.body() != null && response.body().isSuccess() && response.body().getData()[0].getPayment() != null
                        && response.body().getData()[0].getPayment().getToken() != null && !response.body().getData()[0].getPayment().getToken().equals("")) {
                    openActivityMercadopagoResult(response);
                } else {
                    showMessageResult(response);
                }
            }

            @Override
            public void onFailure(Call<CartAddEndpoint> call, Throwable t) {
                // A network or parsing failure keeps the user on this step with the order
                // unchanged, so they can try again.
                Utils.createDialogMessageWithAcceptButton(WizardStep4Activity.this, getString(R.string.confirm_delivery_error_title), getString(R.string.error_sending_cart)).show();
                dialog.dismiss();
            }
        });
    }

    private void openActivityMercadopagoResult(Response<CartAddEndpoint> response) {
        // On success, the order comes from the server's reply, and its payment method id is passed
        // as the card type for the result screen.
        if(response.body() != null && response.body().isSuccess()){
            showCartsentAndLoadOrders(response.body().getData()[0], getString(R.string.cart_sent_fragment_cart), false, response.body().getData()[0].getPaymentMethodId());
        }else{//la tarjeta fue rechazada
            // On failure the local order is shown and the message comes from the server code, or
            // FAIL_STRING when there is no body.
            showCartsentAndLoadOrders(order, Utils.getMessageFromCode(WizardStep4Activity.this, response.body() == null ? Constants.ResponseApiCode.FAIL_STRING : response.body().getCode()) , true, "");
        }
    }

    private void showMessageResult(Response<CartAddEndpoint> response) {
        // A cash success shows a dialog that cannot be dismissed; only its accept button closes
        // the wizard through closeActivityOk.
        if(response.body() != null && response.body().isSuccess()){
            AlertDialog.Builder builder = Utils.createDialogMessage(this, getString(R.string.cart_sent_fragment_cart), Utils.getMessageFromCode(WizardStep4Activity.this, response.body().getCode()));
            builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeActivityOk();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }else{
            // A failure opens the result screen with the local order and isError set. The message
            // comes from the server code, or from FAIL_STRING when there is no body.
            showCartsentAndLoadOrders(order, Utils.getMessageFromCode(WizardStep4Activity.this, response.body() == null ? Constants.ResponseApiCode.FAIL_STRING : response.body().getCode()), true, "");
        }
    }

    private void closeActivityOk() {
        // Clears the stored pickup date, empties the cart in memory and in preferences, then
        // returns RESULT_OK to the caller.
        Utils.emptyDatePickUp(this);
        eliminarItems();
        setResult(RESULT_OK, null);
        finish();
    }


    private void setSubItemsToItems(){
        // Each item's subitems are replaced, not appended, so confirming twice does not duplicate
        // them. An item with two subproducts ends with exactly two subitems, each copying one
        // subproduct's id, price and quantity.
        for(Item item : order.getItems()){//recorriendo los items
            item.setSubitems(new ArrayList<Subitem>());
            for(Subproduct subproduct : item.getSubproductList()){
                Subitem subitem = new Subitem();
                subitem.setSubproductId(subproduct.getSubproductId());
                subitem.setPrice(subproduct.getPrice());
                subitem.setQuantity(subproduct.getQuantity());
                item.getSubitems().add(subitem);
            }
        }
    }


// -------MERCADOPAGO-----------------------------------------------------------

    private void showCartsentAndLoadOrders(Order orderResult, String msg, boolean isError, String cardType){
        // Opens the result screen for both card outcomes and cash failures. Its RESULT_OK return
        // reaches onActivityResult as INTENT_RESULT_ACTIVITY and closes this step.
        Intent intent = new Intent(this, MPOrderResultActivity.class);
        Gson jsonParser = new Gson();
        String orderJson = jsonParser.toJson(orderResult);
        intent.putExtra(CartFragment.KEY_ORDER, orderJson);
        intent.putExtra(MPOrderResultActivity.KEY_MESSAGE_FROM_SERVICE, msg);
        intent.putExtra(MPOrderResultActivity.KEY_IS_ERROR, isError);
        intent.putExtra(MPOrderResultActivity.KEY_CARD_TYPE, cardType);
        startActivityForResult(intent, INTENT_RESULT_ACTIVITY);
    }

    private void eliminarItems() {
        // The order is emptied and then saved, so the cart kept in preferences is cleared as well,
        // not just the copy in memory.
        order.empty();
        Utils.saveOrderToPreferences(this, order);
    }
}
