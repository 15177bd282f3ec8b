/*
 * Shows the order summary for this wizard step (address, subtotal, delivery cost, total and
 * estimated delay), lets the user pick "now" or a chosen date and time, and forwards everything to
 * WizardStep4Activity. onCreate reads the incoming extras into the return* fields and the order,
 * then binds the views and fills them; later click handlers read those same fields back.
 * Confirming first runs the local time check in isDateValid, then asks the server through
 * PreorderEndpointInterface.isShopOpen whether the shop is open at that moment, and only an
 * ORDERS_SHOP_OPEN reply opens the next step with the same keys sent again. The picked day and the
 * picked hour are kept in separate Date fields, merged by getDateWithTimeSelected, and the merged
 * value is also stored in preferences. When the next step returns RESULT_OK for
 * REQUEST_CODE_WIZARD, this screen passes RESULT_OK up and closes.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.ShopEndpoint;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.ShopOpenFilter;
import com.solvarix.takeaway.entities.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The KEY_ constants name the extras that obtainValuesFromExtra reads and that openPaymentMethod
 * writes again, so the previous and next steps must use this same key set.
 */
public class ConfirmDeliveryOrderActivity extends AppCompatActivity {

    //Valores para recibir contenidos del extra
    public static int REQUEST_CODE_WIZARD = 2;
    /**
     * Read with default false; when false, the delivery-only views are hidden and the shop-open
     * query is sent with the TAKEAWAY type instead of DELIVERY.
     */
    public static String KEY_IS_FROM_DELIVERY = "KEY_IS_FROM_DELIVERY";
    public static String KEY_IS_ADDRESS_CONFIRMED = "KEY_IS_ADDRESS_CONFIRMED";
    public static String KEY_LATITUDE = "KEY_LATITUDE";
    public static String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    public static String KEY_SUB_TOTAL = "KEY_SUB_TOTAL";
    public static String KEY_DELIVERY_COST = "KEY_DELIVERY_COST";
    public static String KEY_TOTAL = "KEY_TOTAL";
    /**
     * Defaults to true when the caller does not send it, so a fresh screen starts with "now"
     * checked.
     */
    public static String KEY_IS_DELIVERED_NOW = "KEY_IS_DELIVERED_NOW";
    /**
     * Carries epoch milliseconds as a long; when the key is absent the current time is used
     * instead.
     */
    public static String KEY_DATE_DELIVERED = "KEY_DATE_DELIVERED";
    /**
     * A float where 0 means nothing was entered; configureUi shows it as an empty field.
     */
    public static String KEY_HOW_MUCH_PAY = "KEY_HOW_MUCH_PAY";
    /**
     * Whole minutes added to the current time to get the earliest delivery or pickup moment
     * accepted by isDateValid.
     */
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
    /**
     * A value of 0 leaves the name field editable; any other id locks it.
     */
    public static String KEY_USER_ADDRESS_ID = "KEY_USER_ADDRESS_ID";
    /**
     * A non-zero code makes showErrorMessageIfNeeded open a dialog; openPaymentMethod does not
     * send it on.
     */
    public static String KEY_ERROR_CODE = "KEY_ERROR_CODE";

    /**
     * View references filled by initUI; they stay null until it runs, so configureUi must come
     * after it.
     */
    TextView txt_address;
    TextView txt_address_confirmed;
    TextView txt_total;
    TextView txt_sub_total;
    TextView txt_delivery_cost;
    TextView txt_delivery_time;
    EditText edit_con_cuanto_paga;
    RadioButton radio_ahora_mismo;
    RadioButton radio_elegir_fecha;
    Button button_confirm;
    TextView edittext_obs;
    EditText edittext_name;
    EditText edittext_phone;
    TextView txt_time_delay;
    TextView txt_horarios_disponibles;

    /**
     * Container for the delivery-only section, hidden when the order is not for delivery.
     */
    private View viewFromDelivery;
    private WizardControl wizardControl;
    /**
     * Holds only the day part of the chosen moment; the hour and minute are taken from
     * horaSeleccionada when the two are merged.
     */
    private Date fechaSeleccionada;
    /**
     * The day picked in the date picker, kept here until the time dialog's OK copies it into
     * fechaSeleccionada.
     */
    private Date fechaSeleccionadaTemporal;
    private Date horaSeleccionada;
    /**
     * Refers to the label inside the time dialog most recently built by setTimeToDeliver; each new
     * dialog replaces it.
     */
    private TextView textViewFecha;
    private DatePickerDialog datePickerDialog;
    private TimePicker timePicker;
    /**
     * Day-only format for the dialog label; dateFormatTime below adds hour and minute for the main
     * label. Both use the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat dateFormatTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    boolean isFromDelivery = false;
    /**
     * The return* fields hold the values received from the previous step; most are shown and then
     * sent on unchanged, while name, phone and observations are read back from their views at send
     * time.
     */
    boolean returnIsAddressConfirmed = false;
    String returnLatitudeConfirmed = "";
    String returnLongitudeConfirmed = "";
    String returnAddress = "";
    String returnSubTotal = "";
    String returnTotal = "";
    /**
     * Shown with two decimals, e.g. 35.5 appears as 35.50 in a dot-decimal locale.
     */
    Float returnDeliveryCost = 0.0f;
    int returnEstimatedDeliveryDelay = 0;
    /**
     * Set from the extras, then overwritten by every isDateValid call with the moment being
     * checked; that moment is the one sent to the server and to the next step.
     */
    Date returnDateSelected;
    boolean returnIsDeliveredNow;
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

    float returnHowMuchPay = 0.0f;

    /**
     * Not null once obtainShopInfoFromExtra has run; it is serialized to JSON for the schedule
     * screen and the next step, and its shop id goes into the open-shop query.
     */
    private Order order;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initUI look up views in it.
        setContentView(R.layout.confirm_delivery_order);
        initToolbar();
        // Must run before configureUi, which reads the return* fields and the order filled here.
        obtainValuesFromExtra();
        initUI();
        configureUi();
        // Runs last, so an error dialog from the previous step appears over an already filled
        // screen.
        showErrorMessageIfNeeded();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing; returning true keeps the options menu enabled but empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow enabled in initToolbar closes the screen without calling setResult,
                // so the caller receives RESULT_CANCELED.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if(requestCode == REQUEST_CODE_WIZARD) {
            // Only RESULT_OK from the next step closes this screen; any other result leaves it
            // open so the user can change the time or amount.
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
            }

        }
    }



    private void initUI() {
        viewFromDelivery = (View) findViewById(R.id.view_for_delivery);
        wizardControl = (WizardControl) findViewById(R.id.wizard);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_address_confirmed = (TextView) findViewById(R.id.txt_address_confirmed);
        txt_total = (TextView) findViewById(R.id.txt_total);
        txt_sub_total = (TextView) findViewById(R.id.txt_sub_total);
        txt_delivery_cost = (TextView) findViewById(R.id.txt_delivery_cost);
        txt_delivery_time = (TextView) findViewById(R.id.txt_delivery_time);
        edit_con_cuanto_paga = (EditText) findViewById(R.id.edit_con_cuanto_paga);
        radio_ahora_mismo = (RadioButton) findViewById(R.id.radio_ahora_mismo);
        radio_elegir_fecha = (RadioButton) findViewById(R.id.radio_elegir_fecha);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        edittext_obs = (TextView) findViewById(R.id.edittext_obs);
        edittext_name = (EditText) findViewById(R.id.edittext_name);
        edittext_phone = (EditText) findViewById(R.id.edittext_phone);
        txt_time_delay = (TextView) findViewById(R.id.txt_time_delay);
        txt_horarios_disponibles = (TextView) findViewById(R.id.txt_horarios_disponibles);
    }


    private void configureUi() {
        // Falls back to an empty User when none is stored, so the phone fallback below can still
        // call getPhone.
        User user = User.getUserFromPreferences(getApplicationContext());
        if (user == null) {
            user = new User();
        }
        txt_address.setText(returnAddress);

        // Shows a yes or no string depending on whether the previous step confirmed the address.
        txt_address_confirmed.setText(returnIsAddressConfirmed ?
                getString(R.string.confirm_delivery_yes) : getString(R.string.confirm_delivery_no)
        );

        // Subtotal and total arrive as already formatted strings and are appended unchanged; only
        // the delivery cost is formatted here.
        txt_sub_total.setText(getString(R.string.subtotal_with_pesos)
                                .concat(returnSubTotal));
        // Uses the default locale, so a cost of 35.5 may show as 35.50 or 35,50.
        txt_delivery_cost.setText(getString(R.string.deliveryl_with_pesos)
                                .concat(String.format("%.2f", returnDeliveryCost)));
        txt_total.setText(getString(R.string.total_with_pesos)
                                .concat(returnTotal));
        edittext_obs.setText(returnObs);
        txt_time_delay.setText(getString(R.string.time_aprox)
                        .concat(String.valueOf(returnEstimatedDeliveryDelay))
                        .concat(getString(R.string.confirm_delivery_minutes)));
        // A phone sent by the previous step wins; an empty one falls back to the stored user's
        // phone.
        edittext_phone.setText(returnPhone.equals("")
                ? user.getPhone()
                : returnPhone
        );
        edittext_name.setText(returnName);
        // The name can be edited only for an address with no saved id, i.e. id 0.
        edittext_name.setEnabled(returnUserAddressId == 0);
        // Zero shows an empty field; otherwise Locale.US keeps a dot decimal, e.g. 150.0 becomes
        // 150.00, which openPaymentMethod can parse back.
        edit_con_cuanto_paga.setText(
                returnHowMuchPay == 0.00 ? "" : String.format(Locale.US,"%.2f",returnHowMuchPay)
        );
        radio_ahora_mismo.setChecked(returnIsDeliveredNow);
        radio_elegir_fecha.setChecked(!returnIsDeliveredNow);
        // Choosing "now" stores 0 as the saved delivery time, so the next setTimeToDeliver starts
        // from the current time; otherwise the label shows the date received in the extras.
        if(returnIsDeliveredNow) {
            Utils.saveValueToPreferences( ConfirmDeliveryOrderActivity.this,
                    R.string.preferences_key_general_datetime_delivery,
                    0L);
        } else {
            txt_delivery_time.setText(dateFormatTime.format(returnDateSelected));
        }
        // Only the "choose date" radio has a listener, so every click on it opens the time dialog
        // again, even when it is already checked.
        radio_elegir_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTimeToDeliver();
            }
        });
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePayment();
            }
        });
        wizardControl.setStatesWizard(3);
        // For takeaway the delivery section, the "now" option and the delay text are hidden,
        // leaving a chosen time as the only choice.
        if(!isFromDelivery) {
            viewFromDelivery.setVisibility(View.GONE);
            radio_ahora_mismo.setVisibility(View.GONE);
            txt_time_delay.setVisibility(View.GONE);
        }

        // Opens the schedule screen with the order's shop as JSON and does not wait for a result.
        txt_horarios_disponibles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmDeliveryOrderActivity.this,
                        ScheludeActivity.class);

                Gson jsonParser = new Gson();
                // Se pasa el comercio serializado a JSON a la pantalla de horarios
                String shopJson = jsonParser.toJson(order.getShop());
                intent.putExtra(ScheludeActivity.KEY_SHOP, shopJson);
                startActivity(intent);
            }
        });

    }



    private void showErrorMessageIfNeeded() {
        // Zero means no error; any other code is turned into text by Utils.getMessageFromCode.
        if(returnErrorCode != 0) {
            Utils.createDialogMessageWithAcceptButton(this,
                    getString(R.string.confirm_delivery_error_title),
                    Utils.getMessageFromCode(this, returnErrorCode)
            ).show();
        }
    }


    /**
     * Has a side effect: it always stores the moment being checked in returnDateSelected, even
     * when it then returns false. The earliest accepted moment is now plus the delay; with a delay
     * of 40 minutes at 12:00 it is 12:40, so a choice of 12:30 is rejected with a message naming
     * 40 minutes.
     */
    private boolean isDateValid(boolean isFromDelivery) {
        boolean result = false;
        Date actualDateTimeWithDelay = new Date(
                System.currentTimeMillis() +
                        TimeUnit.MINUTES.toMillis(returnEstimatedDeliveryDelay)
        );

        if(isFromDelivery) {
            Boolean isDeliveryAhoraMismo = radio_ahora_mismo.isChecked();
            // "Now" uses exactly the earliest moment, and before() is false for equal times, so
            // that choice passes the check below.
            returnDateSelected = isDeliveryAhoraMismo
                    ? actualDateTimeWithDelay
                    : getDateWithTimeSelected()
            ;
        } else {
            // Takeaway always uses the merged day and hour picked in the dialog.
            returnDateSelected = getDateWithTimeSelected();
        }

        // This message is shown only when both the chosen-time label and the delay label are
        // empty; otherwise the earliest-moment check below decides.
        if(txt_delivery_time.getText().toString().equals("") &&
                txt_time_delay.getText().toString().equals("")) {
            Utils.createDialogMessageWithAcceptButton(this,
                    getString(R.string.confirm_delivery_time_false_title),
                    getString(R.string.confirm_delivery_time_not_time_selected)
            ).show();
        } else if(
                returnDateSelected.before(actualDateTimeWithDelay)
                ){

            // The text appends the delay minutes, so the user sees how far ahead the order must
            // be.
            Utils.createDialogMessageWithAcceptButton(this,
                    getString(R.string.confirm_delivery_time_false_title),
                    getString(R.string.confirm_delivery_time_false_text)
                        .concat(String.valueOf(returnEstimatedDeliveryDelay))
                        .concat(getString(R.string.confirm_delivery_minutes))
            ).show();
        } else {
            result = true;
        }
        return result;
    }


    private void checkTimeValid(final Boolean isFromDelivery) {
        // The server is asked only after the local check passes; a failed check has already shown
        // its own dialog.
        if(isDateValid(isFromDelivery)) {

            // The progress dialog is dismissed in both onResponse and onFailure, so it cannot stay
            // open after the call ends.
            final ProgressDialog dialog = Utils.showProgressDialog(this);
            PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
            // The stored user token is sent as is, or as an empty string when none is saved.
            String token = Utils.getValueFromPreferences(this, R.string.preferences_key_user_token, "");
            ShopOpenFilter filter = new ShopOpenFilter();
            // The filter carries the moment stored by isDateValid, the order type and the shop id,
            // and is sent as a Gson JSON string.
            filter.setEstimatedPickupTimestamp(returnDateSelected);
            filter.setTypeId(isFromDelivery
                            ? Constants.TypeDeliveryEnum.DELIVERY.getValue()
                            : Constants.TypeDeliveryEnum.TAKEAWAY.getValue());

            // With the empty Order fallback from obtainShopInfoFromExtra, this is whatever an
            // empty Order holds.
            filter.setShopId(order.getShopId());
            Gson jsonParser = new Gson();
            String filterJson = jsonParser.toJson(filter);
            Call<ShopEndpoint> call = service.isShopOpen(token, filterJson);
            call.enqueue(new Callback<ShopEndpoint>() {
                @Override
                public void onResponse(Call<ShopEndpoint> call, Response<ShopEndpoint> response) {
                    dialog.dismiss();
                    // Proceeds only with a non-null body, a successful response and the
                    // ORDERS_SHOP_OPEN code; any other code is shown through
                    // Utils.getMessageFromCode, and a missing body shows the connection error.
                    if(response.body() != null &&
                            response.isSuccessful() &&
                            response.body().getCode() == Constants.ResponseApiCode.ORDERS_SHOP_OPEN) {
                        // The radio is read when the reply arrives, not when confirm was pressed;
                        // "now" is sent as true only for delivery orders.
                        openPaymentMethod(isFromDelivery && radio_ahora_mismo.isChecked());
                    } else {
                        Utils.createDialogMessageWithAcceptButton(ConfirmDeliveryOrderActivity.this,
                                getString(R.string.confirm_delivery_time_false_title),
                                response.body() != null
                                        ? Utils.getMessageFromCode(ConfirmDeliveryOrderActivity.this, response.body().getCode())
                                        : getString(R.string.ERROR_CONNECTION))
                            .show();
                    }
                }

                @Override
                public void onFailure(Call<ShopEndpoint> call, Throwable t) {
                    // Network failures and other call errors end up here and show the connection
                    // error.
                    dialog.dismiss();
                    Utils.createDialogMessageWithAcceptButton(ConfirmDeliveryOrderActivity.this,
                            getString(R.string.confirm_delivery_error_title),
                            getString(R.string.ERROR_CONNECTION)
                        ).show();
                }
            });
        }
    }


    private void openPaymentMethod(Boolean isDeliveryAhoraMismo) {

        // An empty "how much pays" field, or one holding only the decimal mark, is sent as 0,
        // matching the 0-means-none convention used in configureUi. A decimal comma reads as a dot.
        String howMuchPayText = edit_con_cuanto_paga.getText().toString().trim().replace(",", ".");
        if (howMuchPayText.equals("") || howMuchPayText.equals(".")) howMuchPayText = "0";
        // Started with REQUEST_CODE_WIZARD so onActivityResult can close this screen when the next
        // step finishes with RESULT_OK.
        Intent resultIntent = new Intent(ConfirmDeliveryOrderActivity.this, WizardStep4Activity.class);
        Gson jsonParser = new Gson();
        // The whole order is sent on again as JSON under the same key it arrived with.
        String orderJson = jsonParser.toJson(order);
        resultIntent.putExtra(CartFragment.KEY_ORDER, orderJson);
        resultIntent.putExtra(KEY_IS_FROM_DELIVERY, isFromDelivery);
        resultIntent.putExtra(KEY_IS_DELIVERED_NOW, isDeliveryAhoraMismo);
        // Sent as epoch milliseconds, the same form obtainValuesFromExtra reads back with getLong.
        resultIntent.putExtra(KEY_DATE_DELIVERED, returnDateSelected.getTime());
        // Text such as 150,5 was normalized to 150.5 above and is sent as the float 150.5.
        resultIntent.putExtra(KEY_HOW_MUCH_PAY, Float.parseFloat(howMuchPayText));
        resultIntent.putExtra(KEY_IS_ADDRESS_CONFIRMED, returnIsAddressConfirmed);
        resultIntent.putExtra(KEY_LATITUDE, returnLatitudeConfirmed);
        resultIntent.putExtra(KEY_LONGITUDE, returnLongitudeConfirmed);
        resultIntent.putExtra(KEY_ADDRESS, returnAddress);
        resultIntent.putExtra(KEY_SUB_TOTAL, returnSubTotal);
        resultIntent.putExtra(KEY_DELIVERY_COST, returnDeliveryCost);
        resultIntent.putExtra(KEY_TOTAL, returnTotal);
        resultIntent.putExtra(KEY_STREET , returnStreet);
        resultIntent.putExtra(KEY_NUMBER , returnNumber);
        resultIntent.putExtra(KEY_FLOOR , returnFloor);
        resultIntent.putExtra(KEY_DEPTO , returnDepto);
        resultIntent.putExtra(KEY_LOCALIDAD , returnLocalidad);
        // Observations, phone and name are read from their views, so edits made on this screen go
        // forward; the address fields pass through unchanged.
        resultIntent.putExtra(KEY_OBS, edittext_obs.getText().toString());
        resultIntent.putExtra(KEY_COUNTRY, returnCountry);
        resultIntent.putExtra(KEY_STATE, returnState);
        resultIntent.putExtra(KEY_ZIP_CODE, returnZipCode);
        resultIntent.putExtra(KEY_PHONE, edittext_phone.getText().toString());
        resultIntent.putExtra(KEY_ADDRESS_NAME, edittext_name.getText().toString().trim());
        resultIntent.putExtra(KEY_USER_ADDRESS_ID, returnUserAddressId);
        startActivityForResult(resultIntent, REQUEST_CODE_WIZARD);
    }



    /**
     * Every read sits in one try block, so an exception, such as getExtras returning null, stops
     * reading at that point and leaves the remaining fields at their declared values.
     */
    private void obtainValuesFromExtra() {
        try {
            Bundle extras = getIntent().getExtras();
            obtainShopInfoFromExtra(extras);
            isFromDelivery = extras.getBoolean(KEY_IS_FROM_DELIVERY, false);
            returnIsAddressConfirmed = extras.getBoolean(KEY_IS_ADDRESS_CONFIRMED, false);
            returnLatitudeConfirmed = extras.getString(KEY_LATITUDE, "");
            returnLongitudeConfirmed = extras.getString(KEY_LONGITUDE, "");
            returnAddress = extras.getString(KEY_ADDRESS, "");
            returnSubTotal = extras.getString(KEY_SUB_TOTAL, "");
            returnTotal = extras.getString(KEY_TOTAL, "");
            returnDeliveryCost = extras.getFloat(KEY_DELIVERY_COST, 0.0f);
            returnEstimatedDeliveryDelay = extras.getInt(KEY_ESTIMATED_DELIVERY_DELAY, 0);
            returnStreet = extras.getString(KEY_STREET, "");
            returnNumber = extras.getString(KEY_NUMBER, "");
            returnFloor = extras.getString(KEY_FLOOR, "");
            returnDepto = extras.getString(KEY_DEPTO, "");
            returnLocalidad = extras.getString(KEY_LOCALIDAD, "");
            returnObs = extras.getString(KEY_OBS, "");
            returnPhone = extras.getString(KEY_PHONE, "");
            returnUserAddressId = extras.getInt(KEY_USER_ADDRESS_ID, 0);
            returnName = extras.getString(KEY_ADDRESS_NAME, "");
            returnCountry = extras.getString(KEY_COUNTRY, "");
            returnState = extras.getString(KEY_STATE, "");
            returnZipCode = extras.getString(KEY_ZIP_CODE, "");
            returnErrorCode = extras.getInt(KEY_ERROR_CODE, 0);

            // Checked with containsKey because getLong would give 0 for a missing key, which is
            // not a usable delivery time.
            if(extras.containsKey(KEY_DATE_DELIVERED)) {
                //convierte el Long en una fecha Date
                returnDateSelected = new Date(extras.getLong( KEY_DATE_DELIVERED));
            } else {
                returnDateSelected = new Date();
            }

            //si no existe la clave devuelve un true
            returnIsDeliveredNow = extras.getBoolean( KEY_IS_DELIVERED_NOW, true);
            // Zero means no amount, matching how configureUi shows an empty field.
            returnHowMuchPay = extras.getFloat(KEY_HOW_MUCH_PAY, 0.0f);
            // The day and time fields start from the same moment, so getDateWithTimeSelected gives
            // back that moment to the minute.
            fechaSeleccionada = returnDateSelected;
            horaSeleccionada = returnDateSelected;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * The order arrives as JSON under CartFragment.KEY_ORDER. A parse failure leaves an empty
     * Order, and so does a missing key, for which fromJson returns null without throwing.
     */
    private void obtainShopInfoFromExtra(Bundle extras) {
        try {
            Gson jsonParser = new Gson();
            String orderJSON = extras.getString(CartFragment.KEY_ORDER);
            order = jsonParser.fromJson(orderJSON, Order.class);
            if (order == null)
                order = new Order();
        } catch (Exception ex) {
            ex.printStackTrace();
            order = new Order();
        }
    }



    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar is called only after setSupportActionBar; the try block keeps the
        // screen usable if it returns null.
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.wizard_delivery_3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }





    private void choosePayment() {
        // The order type decides which branch isDateValid takes and which type id goes to the
        // server.
        checkTimeValid(isFromDelivery);
    }







    /**
     * Starts from the saved delivery time, or from the current time when the saved value is 0. All
     * three date fields are reset before the dialog opens, so an unconfirmed day from an earlier
     * dialog is dropped, and Cancel still leaves them at this starting value.
     */
    private void setTimeToDeliver() {
        Long fechaFromPreferences = Utils.getValueFromPreferences(this,
                R.string.preferences_key_general_datetime_delivery, 0L);
        Date fecha = (fechaFromPreferences != 0 )
                ? new Date(fechaFromPreferences)
                : new Date();
        fechaSeleccionada = fecha;
        fechaSeleccionadaTemporal = fecha;
        horaSeleccionada = fecha;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.select_pick_up_time);
        // Get the layout inflater
        View dialogView = getLayoutInflater().inflate(R.layout.select_time_layout, null);
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // getHour and getMinute exist only from API 23; older versions use getCurrentHour
                // and getCurrentMinute, which return the same values.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    horaSeleccionada = Utils.getDateHourMinutes( timePicker.getHour(), timePicker.getMinute());
                } else {
                    horaSeleccionada = Utils.getDateHourMinutes( timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                // The day picked in the date picker counts only now; cancelling drops it.
                fechaSeleccionada = fechaSeleccionadaTemporal;

                // The merged moment is shown and saved only on OK; Cancel changes neither the
                // label nor preferences.
                setPickUpTimeToLabel();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);

        // The date row is shown only if the inflated layout contains it.
        if(dialogView.findViewById(R.id.layoutSeleccionarFecha) != null) {
            dialogView.findViewById(R.id.layoutSeleccionarFecha).setVisibility(View.VISIBLE);
        }
        textViewFecha = (TextView) dialogView.findViewById(R.id.txtFechaSeleccionada);
        textViewFecha.setText(dateFormat.format(fechaSeleccionada));
        textViewFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker at the pending day, so reopening it keeps a pick that has
                // not been confirmed yet.
                mostrarSelectorDeFecha(fechaSeleccionadaTemporal);
            }
        });

        timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(horaSeleccionada);
        // The picker uses 24-hour mode and is preset to the hour and minute of horaSeleccionada.
        timePicker.setIs24HourView(true);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }





    private void setPickUpTimeToLabel() {
        // The saved milliseconds become the starting point the next time setTimeToDeliver runs.
        Date date = getDateWithTimeSelected();
        txt_delivery_time.setText(dateFormatTime.format(date));
        /* Guarda la fecha elegida en Preferencias */
        Utils.saveValueToPreferences(ConfirmDeliveryOrderActivity.this,
                R.string.preferences_key_general_datetime_delivery, date.getTime());
    }




    /**
     * Takes year, month and day from fechaSeleccionada and hour and minute from horaSeleccionada;
     * seconds are not carried over. A day with any time, plus 21:15 from the picker, gives that
     * day at 21:15. The month stays zero-based as Calendar gives it, the same base DatePicker
     * uses.
     */
    private Date getDateWithTimeSelected() {
        Calendar calendarDate =  Calendar.getInstance();
        calendarDate.setTime(fechaSeleccionada);
        Calendar calendarTime =  Calendar.getInstance();
        calendarTime.setTime(horaSeleccionada);
        return Utils.getDate( calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH), calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
    }





    private void mostrarSelectorDeFecha( Date fecha ){

        Calendar calendar =  Calendar.getInstance();
        calendar.setTime( fecha  );
        // No date listener is passed; the positive button set below reads the picker directly.
        datePickerDialog = new DatePickerDialog(ConfirmDeliveryOrderActivity.this,  null ,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) );

        // 86400000 ms is one day, so this caps the picker MAX_DAYS_TAKE_AWAY days ahead. The
        // product is computed as an int and only then widened, so a larger day count could exceed
        // the int range of 2,147,483,647.
        long maxFecha = System.currentTimeMillis() + 86400000 * Constants.MAX_DAYS_TAKE_AWAY;

        // The minimum is one second before now, so today can still be selected.
        datePickerDialog.getDatePicker().setMinDate( System.currentTimeMillis() - 1000 );
        datePickerDialog.getDatePicker().setMaxDate( maxFecha );

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Only the day is taken from the picker here, and kept aside until the time
                // dialog's OK. The hour and minute come from horaSeleccionada when
                // getDateWithTimeSelected merges the two.
                fechaSeleccionadaTemporal = Utils.getDate(
                        datePickerDialog.getDatePicker().getYear(),
                        datePickerDialog.getDatePicker().getMonth(),
                        datePickerDialog.getDatePicker().getDayOfMonth() );


                // Only the dialog label changes here; the main label is updated later by
                // setPickUpTimeToLabel.
                textViewFecha.setText( dateFormat.format(fechaSeleccionadaTemporal) );
            }
        });
        datePickerDialog.show();
    }



}
