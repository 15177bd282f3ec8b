/*
 * Shows one placed order (shop name, logo, address and map marker, its items, totals, pick-up or
 * delivery details, payment and status) and lets the customer cancel it, confirm it, move its
 * pick-up time or copy its items into the cart order. Two static orders, set by newInstance, are
 * shared by every instance: order is the one displayed and edited, and currentOrder receives
 * copied items. configureUi fills every view from order and starts the item load. It runs again
 * after each accepted change and whenever a status broadcast for this order arrives while the
 * fragment is resumed. Time changes, cancels and confirms each ask in a dialog first, then send
 * the whole edited order through the same addOrder call.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.adapters.ItemAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.FragmentLocationUpdateListener;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.CartAddEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.OrderEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.OrderItemEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.ShopEndpoint;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Product;
import com.solvarix.takeaway.entities.Shop;
import com.solvarix.takeaway.entities.Subitem;
import com.solvarix.takeaway.entities.Subproduct;
import com.solvarix.takeaway.gcm.MiGcmListenerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FragmentLocationUpdateListener only to report its name; location updates have no
 * effect on this screen.
 */
public class OrderFragment extends Fragment implements FragmentLocationUpdateListener {
    private View inflatedView;
    private RecyclerView itemsRecyclerView;
    private ItemAdapter itemAdapter;
    /**
     * Holds the rows shown by the RecyclerView; it is passed to every ItemAdapter and is only
     * cleared and refilled in place, never reassigned.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Stays null until the map callback delivers it; once set, later configureUi calls skip the
     * map setup.
     */
    private GoogleMap mMap;
    private TextView name;
    private TextView description;
    private TextView address;
    private TextView schedule;
    private TextView distance;
    private FloatingActionButton sendCartButton;
    /**
     * Static, so one value is shared by every OrderFragment: the order that sendCartButton copies
     * items into. newInstance sets it and loadShopFromApi may give it a shop.
     */
    private static Order currentOrder;
    /**
     * Static like currentOrder: the order shown and edited here. newInstance sets it and
     * loadOrderFromService replaces it with the server copy, so creating another fragment changes
     * it for all.
     */
    private static Order order;
    private ImageView photo;
    private TextView txtTotal;
    private TextView txtItemQuantity;
    private TextView txtPickUpTime;
    private TextView txtOrderStatus;
    private Context mContext;
    private TimePicker timePicker;
    private DatePickerDialog datePickerDialog;
    private TextView textViewFecha;
    /**
     * fechaSeleccionada is the committed pick-up day and horaSeleccionada the committed hour and
     * minute; both start as the order's estimated timestamp once items load.
     * fechaSeleccionadaTemporal holds a day chosen in the date picker until the change is
     * confirmed.
     */
    private Date fechaSeleccionada;
    private Date fechaSeleccionadaTemporal;
    private Date horaSeleccionada;
    /**
     * Day-only format used for the date text in the change-time dialog.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private TextView txtCode;
    private Button btnCancel;
    private Button btnChangeTime;
    private Button btnConfirm;
    private TextView txtMotitivoRechazo;
    private RelativeLayout layoutDelivery;

    private TextView txtDeliveryCost;
    private TextView txtSubtotal;
    private TextView txtDeliveryPayAmmount;
    private TextView txtAddressConfirmed;
    private TextView txtAddress;
    private TextView txtPayedStatus;
    private TextView txtMercadoPagoIdStatus;
    private TextView txtMercadoPagoIdStatusTitle;
    private TextView txtPickUpTimeTitle;


    /**
     * Stores both orders in the static fields before returning; no arguments Bundle is used, so
     * the values exist only in those fields.
     */
    public static OrderFragment newInstance(Order pCurrentOrder, Order pOrder) {
        OrderFragment fragment = new OrderFragment();
        currentOrder = pCurrentOrder;
        order = pOrder;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is created again, so
        // initUi finds the same widgets.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_order, container, false);
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_order));
        // Any exception while binding views or reading order, for example when order is still
        // null, removes the fragment by popping the back stack instead of showing a half-filled
        // screen.
        try {
            initUi();
            configureUi();

        } catch (Exception e) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for loadItems, whose callbacks build their toasts with it.
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Observador cambio de status.
        IntentFilter filter = new IntentFilter(MiGcmListenerService.NOTIFICATION_RECEIVE_UPDATE_ORDER);
        // Registered here and removed in onPause, so status updates are only followed while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotificationReceive, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotificationReceive);
        super.onPause();
    }

    /**
     * Receiver for the order-update broadcast; it reloads only when the broadcast names the order
     * shown here.
     */
    private BroadcastReceiver onNotificationReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The order id arrives as a string extra; e.g. "42" becomes 42 and is compared
                // with order.getOrderId(). A missing extra or a non-numeric value throws and is
                // only logged.
                int orderIdUpdated = Integer.parseInt(intent.getExtras().getString(Constants.GcmDataResponseEnum.ORDER_ID.getName()));
                if (orderIdUpdated == order.getOrderId()) {
                    //carga el pedido.
                    loadOrderFromService(orderIdUpdated);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only looks up widgets; it must run before configureUi, which reads every one of these
     * fields.
     */
    private void initUi() {
        itemsRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.item_recyclerview);
        name = (TextView) inflatedView.findViewById(R.id.name_textview);
        description = (TextView) inflatedView.findViewById(R.id.description_textview);
        address = (TextView) inflatedView.findViewById(R.id.address_textview);
        schedule = (TextView) inflatedView.findViewById(R.id.schedule_textview);
        photo = (ImageView) inflatedView.findViewById(R.id.photo_imageView);
        sendCartButton = (FloatingActionButton) inflatedView.findViewById(R.id.send_cart_button);
        distance = (TextView) inflatedView.findViewById(R.id.distance_textview);
        txtTotal = (TextView) inflatedView.findViewById(R.id.total_textview);
        txtItemQuantity = (TextView) inflatedView.findViewById(R.id.items_quantity_textview);
        txtPickUpTime = (TextView) inflatedView.findViewById(R.id.date_textview);
        txtCode = (TextView) inflatedView.findViewById(R.id.code_textview);
        txtOrderStatus = (TextView) inflatedView.findViewById(R.id.status_textview);
        btnCancel = (Button) inflatedView.findViewById(R.id.btnCancel);
        btnChangeTime = (Button) inflatedView.findViewById(R.id.btnChangeTime);
        btnConfirm = (Button) inflatedView.findViewById(R.id.btnConfirm);
        txtMotitivoRechazo = (TextView) inflatedView.findViewById(R.id.txtMotivoRechazo);
        layoutDelivery = (RelativeLayout) inflatedView.findViewById(R.id.layout_delivery);
        txtDeliveryCost = (TextView) inflatedView.findViewById(R.id.delivery_cost_textview);
        txtSubtotal = (TextView) inflatedView.findViewById(R.id.delivery_subtotal_textview);
        txtDeliveryPayAmmount = (TextView) inflatedView.findViewById(R.id.delivery_pay_ammount_textview);
        txtAddressConfirmed = (TextView) inflatedView.findViewById(R.id.delivery_address_confirmed_textview);
        txtAddress = (TextView) inflatedView.findViewById(R.id.delivery_address_textview);
        txtPickUpTimeTitle = (TextView) inflatedView.findViewById(R.id.pick_up_time_title_textview);
        txtPayedStatus = (TextView) inflatedView.findViewById(R.id.payment_textview);
        txtMercadoPagoIdStatus = (TextView) inflatedView.findViewById(R.id.payment_mp_id_textview);
        txtMercadoPagoIdStatusTitle = (TextView) inflatedView.findViewById(R.id.payment_mp_id_title_textview);
    }

    /**
     * Writes every view from the static order, wires the button listeners, then starts loading
     * items and the map. It is also the refresh path after a successful change or a pushed update,
     * so each call builds a new ItemAdapter over the same items list and reloads the items from
     * the server.
     */
    private void configureUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        itemsRecyclerView.setLayoutManager(linearLayoutManager);
        name.setText(order.getCompanyName().concat(" - ").concat(order.getShopName()));
        description.setText(order.getExtraInformation());
        address.setText(order.getAddress());
        // Distance needs both coordinates; if either is an empty string the text is cleared
        // instead of being computed from MainActivity.myPosition.
        if (!"".equals(order.getLatitude()) && !"".equals(order.getLongitude())) {
            distance.setText(Utils.getDistance(MainActivity.myPosition, order.getLatitude(), order.getLongitude()));
        } else {
            distance.setText("");
        }

        //Envio al carrito
        sendCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToCart();
            }
        });

        //Carga la foto de la tienda.
        if (!TextUtils.isEmpty(order.getLogoUrl())) {
            Picasso
                    .with(getActivity())
                    .load(order.getLogoUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(photo);
        } else {
            photo.setImageResource(R.drawable.no_photo);
        }

        //Configuro el Adapter.
        itemAdapter = new ItemAdapter(getActivity(), items);
        itemAdapter.SetOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //Aqui va la accion para cuando le hacen click al item
            }

            @Override
            public void onPhotoClick(View view, int position) {
                Utils.openPhoto(getContext(), items.get(position).getImageUrl(), items.get(position).getProductName());
            }

            @Override
            public void onVerAditionalsClick(View view, int position) {
                Intent intent = new Intent(view.getContext(), SubproductInfoActivity.class);
                Bundle bundleParams = new Bundle();
                // Reads the subproducts from order's items at the clicked row's position; both
                // lists are filled from the same response in the same order, so the indices match.
                bundleParams.putParcelableArrayList(SubproductInfoActivity.PARAM_SUBPRODUCTS, (ArrayList) order.getItems().get(position).getSubproductList());
                intent.putExtras(bundleParams);
                startActivity(intent);
            }
        });

        itemsRecyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        // String.format uses the default locale, so the decimal separator follows the device. For
        // delivery orders this text is overwritten below with the total plus delivery cost.
        txtTotal.setText(getString(R.string.signo_pesos) + String.format("%.2f", order.getTotal()));
        txtItemQuantity.setText(String.valueOf(order.getItemsQuantity()));
        txtCode.setText(order.getCode());
        txtPickUpTime.setText(Utils.getDateToPickUpFromOrder(order));
        // The status code is mapped to the enum through the PENDIENTE constant's lookup method;
        // the result drives the label and which buttons are enabled.
        Constants.OrderStatusEnum orderStatusEnum = Constants.OrderStatusEnum.PENDIENTE.getEnumByCode(order.getStatusId());
        String status = Constants.getOrderStatusString(getContext(), orderStatusEnum);
        txtOrderStatus.setText(status);
        // Cancel is allowed while the order is NUEVO or PENDIENTE.
        btnCancel.setEnabled(orderStatusEnum == Constants.OrderStatusEnum.NUEVO || orderStatusEnum == Constants.OrderStatusEnum.PENDIENTE );
        // Because && binds tighter than ||, this reads NUEVO || (PENDIENTE && needs client
        // action): a new order can always change its time, a pending one only when a client action
        // is required.
        btnChangeTime.setEnabled(orderStatusEnum == Constants.OrderStatusEnum.NUEVO || orderStatusEnum == Constants.OrderStatusEnum.PENDIENTE && order.isNeedClientAction());
        // Confirm is offered only when the order is PENDIENTE and waits for a client action.
        btnConfirm.setEnabled(orderStatusEnum == Constants.OrderStatusEnum.PENDIENTE && order.isNeedClientAction());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderBtn();
            }
        });
        btnChangeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePickupTime();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrderBtn();
            }
        });

        // One panel serves two cases: for a rejected order it shows the rejection detail, for a
        // pending order awaiting the client it shows the user message followed by the proposed
        // pick-up time; otherwise it is hidden.
        if(order.getStatusId() == Constants.OrderStatusEnum.RECHAZADO.getCode()){
            inflatedView.findViewById(R.id.layout_motivo_rechazo).setVisibility(View.VISIBLE);
            txtMotitivoRechazo.setText(order.getDetailReject());
            ((TextView)inflatedView.findViewById(R.id.txtMotivoRechazoTitle)).setText(R.string.motivo_de_rechazo);
        }else if (order.getStatusId() == Constants.OrderStatusEnum.PENDIENTE.getCode() && order.isNeedClientAction()){
            inflatedView.findViewById(R.id.layout_motivo_rechazo).setVisibility(View.VISIBLE);
            txtMotitivoRechazo.setText(getString(R.string.order_mensaje_al_usuario_text).concat(" ").concat(Utils.getDateToPickUpFromOrder(order)));
            ((TextView)inflatedView.findViewById(R.id.txtMotivoRechazoTitle)).setText(R.string.order_mensaje_al_usuario_title);
        }else{
            inflatedView.findViewById(R.id.layout_motivo_rechazo).setVisibility(View.GONE);
        }

        // Delivery orders show the address, cost, paid amount and address-confirmed flag, and the
        // time title switches to the delivery label.
        if(order.getTypeId() == Constants.TypeDeliveryEnum.DELIVERY.getValue()){
            String addressComplete = Utils.getAddressComplete(order.getDeliveryStreet(), order.getDeliveryNumber(), order.getDeliveryCity(),order.getDeliveryFloor(), order.getDeliveryDpto());
            // Extra information and phone are appended with ". " separators, each only when
            // non-empty; e.g. address A, extra E and phone P give "A. E. " then the tel label then
            // "P".
            if(!order.getExtraInformation().isEmpty()){
                addressComplete = addressComplete.concat(". ").concat(order.getExtraInformation());
            }if(!order.getDeliveryPhone().isEmpty()){
                addressComplete = addressComplete.concat(". ").concat(getString(R.string.tel)).concat(order.getDeliveryPhone());
            }
            layoutDelivery.setVisibility(View.VISIBLE);
            txtDeliveryCost.setText(getString(R.string.signo_pesos).concat(String.format("%.2f", order.getDeliveryCost())));
            txtSubtotal.setText(getString(R.string.signo_pesos).concat(String.format("%.2f", order.getTotal())));
            txtDeliveryPayAmmount.setText(getString(R.string.signo_pesos).concat(String.format("%.2f", order.getDeliveryAmountPaid())));
            txtAddressConfirmed.setText((order.isDeliveryIsAddressValid()) ?  getString(R.string.confirm_delivery_yes) : getString(R.string.confirm_delivery_no));
            txtAddress.setText(addressComplete);
            txtPickUpTimeTitle.setText(R.string.entregar);
            // The grand total adds the delivery cost to the order total, which stays shown as the
            // subtotal; e.g. total 100 and cost 25.5 give subtotal 100.00 and total 125.50.
            txtTotal.setText(getString(R.string.signo_pesos).concat(String.format("%.2f", order.getTotal() + order.getDeliveryCost())));


        }else{
            layoutDelivery.setVisibility(View.GONE);
        }
        txtAddress = (TextView) inflatedView.findViewById(R.id.delivery_address_textview);
        setPaymentState();
        // Items load through the task below, whose post-execute step calls loadItems on the UI
        // thread.
        LoadProductsAsyncTask loadProductsAsyncTask = new LoadProductsAsyncTask();
        loadProductsAsyncTask.execute(0);
        // Requests the map only the first time; later calls return at once because mMap is set.
        setUpMapIfNeeded();
    }

    /**
     * Builds the payment text from three inputs: a non-zero rejection id overrides everything, an
     * empty or "0" payment id counts as cash, and isPayed decides between pending and paid. The
     * payment-id views are hidden first and shown only for a non-cash payment without rejection.
     */
    private void setPaymentState() {
        String paymentMethodCash, paymentMethodMP, paymentMPId;
        paymentMethodMP = paymentMPId = "";
        txtMercadoPagoIdStatus.setVisibility(View.GONE);
        txtMercadoPagoIdStatusTitle.setVisibility(View.GONE);
        if(order.getPaymentRejectId() != 0){
            // Example: rejection id 55 gives the rejected label followed by the id 55 in
            // parentheses.
            paymentMethodMP = getString(R.string.payment_rejected).concat(" (MP ID: ").concat(String.valueOf(order.getPaymentRejectId())).concat(")");
        }else {
            if(!isPayerWithCash()){
                // Capitalises only the first letter of the payment method id, and the closing
                // parenthesis is attached to the rest; e.g. "card" ends the text as " Card)". The
                // id must be non-empty here, or substring throws.
                paymentMethodMP = getString(R.string.order_status_approved).concat(" (").concat(getString(R.string.with)).concat(" ").concat(order.getPaymentMethodId().substring(0, 1).toUpperCase() + order.getPaymentMethodId().substring(1).concat(")"));
                paymentMPId = order.getPaymentId().concat(" (").concat(getString(R.string.mercadopago)).concat(")");
                txtMercadoPagoIdStatus.setVisibility(View.VISIBLE);
                txtMercadoPagoIdStatusTitle.setVisibility(View.VISIBLE);
            }

        }
        paymentMethodCash = getString(R.string.order_status_payed);
        // A rejected payment has no payment id, so it shows the rejection, not the cash text.
        String paymentMethodText = (isPayerWithCash() && order.getPaymentRejectId() == 0) ? paymentMethodCash : paymentMethodMP;
        // An unpaid order without rejection shows pending; a rejected one always shows the
        // rejection text, whatever isPayed says.
        txtPayedStatus.setText((!order.isPayed() && order.getPaymentRejectId() == 0) ? getString(R.string.order_status_pending) :  paymentMethodText);
        txtMercadoPagoIdStatus.setText(paymentMPId);

    }

    /**
     * A null, empty or "0" payment id all count as cash.
     */
    private Boolean isPayerWithCash() {
        return (order.getPaymentId() == null || order.getPaymentId().equals("") || order.getPaymentId().equals("0"));
    }
    /*
    *   Cambiar hora de recogida
    * */
    private void changePickupTime() {
        // Opens a dialog with a date row and a time picker preset to the committed values; its OK
        // leads to a second confirmation before anything is sent. Precondition: fechaSeleccionada
        // and horaSeleccionada must be set, which happens when the items finish loading.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.change_pick_up_time);

        //Este es el layout inflado
        View dialogView = getActivity().getLayoutInflater()
                .inflate(R.layout.select_time_layout, null);
        builder.setView(dialogView);

        // The spinner part of the shared layout is hidden in this dialog.
        dialogView.findViewById(R.id.layout_spinner).setVisibility(View.GONE);

        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                confirmUpdatePickupTime();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);

        //Seleccionar fecha
        // A day picked in an earlier, cancelled dialog is dropped.
        fechaSeleccionadaTemporal = fechaSeleccionada;
        dialogView.findViewById(R.id.layoutSeleccionarFecha).setVisibility(View.VISIBLE);
        textViewFecha = (TextView) dialogView.findViewById(R.id.txtFechaSeleccionada);
        String fechaActual = dateFormat.format(fechaSeleccionada);
        textViewFecha.setText(fechaActual);
        textViewFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the committed day, not on a day already picked in this
                // dialog.
                mostrarSelectorDeFecha(fechaSeleccionada);
            }
        });

        //Seleccionar hora
        timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
        // The time picker starts at the committed hour and minute in 24-hour form; the field keeps
        // the picker so updatePickupTime can read it after OK.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(horaSeleccionada);
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older releases use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        // Show the dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a date picker limited to the range from today to MAX_DAYS_TAKE_AWAY days ahead. Its
     * accept button only stores the day in fechaSeleccionadaTemporal and updates the dialog text,
     * leaving the committed day unchanged until updatePickupTime.
     */
    private void mostrarSelectorDeFecha(Date fecha) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);

        // No date-set listener is passed; the positive button set below reads the picker directly.
        // The maximum is now plus whole days in milliseconds, e.g. 2 days add 2 × 86,400,000 =
        // 172,800,000 ms; the minimum is one second before now, which keeps today selectable.
        datePickerDialog = new DatePickerDialog(getContext(), null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        //Limito hasta MAX_DAYS_TAKE_AWAY dias para adelante
        long maxFecha = System.currentTimeMillis() + Constants.MAX_DAYS_TAKE_AWAY * 24 * 60 * 60 * 1000;
        //Limito fechas anteriores.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        //Limito fechas superiores.
        datePickerDialog.getDatePicker().setMaxDate(maxFecha);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker.getMonth is zero-based like Calendar.MONTH.
                fechaSeleccionadaTemporal = Utils.getDate(datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(), datePickerDialog.getDatePicker().getDayOfMonth());
                final String fecha = dateFormat.format(fechaSeleccionadaTemporal);
                textViewFecha.setText(fecha);
            }
        });
        datePickerDialog.show();
    }

    /**
     * Joins two sources: year, month and day from fechaSeleccionada, and hour and minute from
     * horaSeleccionada; e.g. day D with time 18:45 shows as D in dd/MM/yyyy followed by " 18:45".
     */
    private void setPickUpTimeToLabel() {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(fechaSeleccionada);
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(horaSeleccionada);

        Date date = Utils.getDate(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH),
                calendarDate.get(Calendar.DAY_OF_MONTH), calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
        txtPickUpTime.setText(dateFormatTime.format(date));
    }

    /**
     * An instance field, so it is initialised at construction wherever it sits in the class.
     */
    SimpleDateFormat dateFormatTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Second step of the change: asks for confirmation, and only its OK calls updatePickupTime.
     */
    private void confirmUpdatePickupTime() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_change_time_title);
        builder.setMessage(R.string.confirm_change_time_text);
        builder.setIcon(R.drawable.ic_action_clock_black);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                updatePickupTime();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    /**
     * Commits the dialog's choices, then sends the order only if the new time is later than now.
     * The committed fields are updated even when the time is refused, so the next dialog opens on
     * the refused choice.
     */
    private void updatePickupTime() {
        //Seteo fecha seleccionada
        fechaSeleccionada = fechaSeleccionadaTemporal;
        //Capturo la hora seleccionada.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            horaSeleccionada = Utils.getDateHourMinutes(timePicker.getHour(), timePicker.getMinute());
        } else {
            horaSeleccionada = Utils.getDateHourMinutes(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
        //Actualizar pedido
        Date newEstimatedDate = Utils.getFullDate(fechaSeleccionada, horaSeleccionada);
        // Example: at 14:00, today 13:30 is refused with an error dialog and nothing is sent;
        // today 14:30 is sent.
        if (newEstimatedDate.after(new Date())){
            order.setEstimatedPickupTimestamp(newEstimatedDate);
            // Marks the change as the client's and clears the pending client action before
            // sending.
            order.setIsLastModifiedByShop(false);
            order.setNeedClientAction(false);
            //Aqui va el request para actualizar el pedido en el servidor
            PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
            String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
            // addOrder carries the whole order object; cancel and confirm use the same call with
            // their own fields changed.
            Call<CartAddEndpoint> call = service.addOrder(token, order);

            call.enqueue(new Callback<CartAddEndpoint>() {
                @Override
                public void onResponse(Call<CartAddEndpoint> call, Response<CartAddEndpoint> response) {
                    // A screen left while the request was in flight has no context for dialogs.
                    if (!isAdded()) return;
                    // A body with isSuccess false shows the message for its code, and a missing
                    // body shows a generic error; only success runs configureUi again.
                    if(response.body() != null){
                        if (!response.body().isSuccess()) {
                            Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.pick_up_time_error_title), Utils.getMessageFromCode(getContext(), response.body().getCode())).show();
                        } else {
                            configureUi();
                            Utils.createDialogMessageWithAcceptButton(getContext(),getString(R.string.pick_up_time_title),getString(R.string.pick_up_time_text)).show();
                        }
                    }else{
                        Utils.createDialogMessageWithAcceptButton(getContext(),getString(R.string.pick_up_time_error_title),getString(R.string.pick_up_time_error_text)).show();
                    }
                }

                @Override
                public void onFailure(Call<CartAddEndpoint> call, Throwable t) {
                    t.printStackTrace();
                    if (!isAdded()) return;
                    Utils.createDialogMessageWithAcceptButton(getContext(),getString(R.string.error_update_title),getString(R.string.pick_up_time_error_updating_text)).show();
                }
            });
            // Runs right after the request is queued, so the label shows the new time before the
            // server answers and keeps it if the server refuses.
            setPickUpTimeToLabel();
        }else{
            Utils.createDialogMessageWithAcceptButton(getContext(),getString(R.string.error_date_title),getString(R.string.error_date_before)).show();
        }
    }

    /**
     * Sets the committed day, the temporary day and the committed time from the order's estimated
     * timestamp, so the change dialog opens on the current pick-up time.
     */
    private void setPickUpTimeForChangeTimeButton(Order order){
        fechaSeleccionada = order.getEstimatedPickupTimestamp();
        fechaSeleccionadaTemporal = order.getEstimatedPickupTimestamp();
        horaSeleccionada = order.getEstimatedPickupTimestamp();
    }

    /* Cancelar pedido */
    private void cancelOrderBtn() {
        // Asks before cancelling; only OK calls cancelOrder.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_cancel_order_title);
        builder.setMessage(R.string.confirm_cancel_order_text);
        builder.setIcon(R.drawable.ic_action_cancel);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                cancelOrder();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    /**
     * The status is set to cancelled locally before sending, and put back if the server refuses
     * it or can't be reached, so a later update does not send the order as cancelled.
     */
    private void cancelOrder() {
        final int statusBackup = order.getStatusId();
        order.setIsLastModifiedByShop(false);
        order.setStatusId(Constants.OrderStatusEnum.CANCELADO.getCode());
        //Aqui va el request para actualizar el pedido en el servidor
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        Call<CartAddEndpoint> call = service.addOrder(token, order);
        call.enqueue(new Callback<CartAddEndpoint>() {
            @Override
            public void onResponse(Call<CartAddEndpoint> call, Response<CartAddEndpoint> response) {
                if (!isAdded()) return;
                // An HTTP error status comes with no body and counts as a refusal.
                if (response.body() != null && response.body().isSuccess()) {
                    configureUi();
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.order_cancelled_title), getString(R.string.order_cancelled_text) + order.getCode()).show();
                } else {
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.error), getString(R.string.error_cancelling_order_text)).show();
                    order.setStatusId(statusBackup);
                }
            }

            @Override
            public void onFailure(Call<CartAddEndpoint> call, Throwable t) {
                t.printStackTrace();
                if (!isAdded()) return;
                Utils.createDialogMessageWithAcceptButton(getContext(),getString(R.string.error_cancelling_title),getString(R.string.error_cancelling_failure_text)).show();
                order.setStatusId(statusBackup);
            }
        });
    }

    /* Confirmar pedido */
    private void confirmOrderBtn() {
        // Asks before confirming; only OK calls confirmOrder.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.confirm_confirm_order_title);
        builder.setMessage(R.string.confirm_confirm_order_text);
        builder.setIcon(R.drawable.ic_action_confirm_black);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                confirmOrder();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.show();
    }

    /**
     * Marks the order as confirmed by the client and clears the pending action, then sends it. On
     * refusal or network failure it restores shop-modified true, confirmed false and the timestamp
     * saved before the call.
     */
    private void confirmOrder() {
        //Envia a confirmar el pedido
        Date datePickUpBackup = order.getEstimatedPickupTimestamp();
        order.setIsLastModifiedByShop(false);
        order.setConfirmed(true);
        order.setNeedClientAction(false);
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        Call<CartAddEndpoint> call = service.addOrder(token, order);
        call.enqueue(new Callback<CartAddEndpoint>() {
            @Override
            public void onResponse(Call<CartAddEndpoint> call, Response<CartAddEndpoint> response) {
                if (!isAdded()) return;
                // An HTTP error status comes with no body and counts as a refusal.
                if (response.body() != null && response.body().isSuccess()) {
                    configureUi();
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.order_confirmed_title), getString(R.string.order_confirmed_text)).show();
                } else {
                    Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.error), getString(R.string.order_confirmed_error_text)).show();
                    order.setIsLastModifiedByShop(true);
                    order.setConfirmed(false);
                    order.setEstimatedPickupTimestamp(datePickUpBackup);
                }
            }

            @Override
            public void onFailure(Call<CartAddEndpoint> call, Throwable t) {
                t.printStackTrace();
                if (!isAdded()) return;
                Utils.createDialogMessageWithAcceptButton(getContext(), getString(R.string.order_confirmed_failure_title), getString(R.string.order_confirmed_failure_text)).show();
                order.setIsLastModifiedByShop(true);
                order.setConfirmed(false);
                order.setEstimatedPickupTimestamp(datePickUpBackup);
            }
        });

    }

    /*
    * Implementacion de los metodos de los productos y del mapa.
    *
    * */
    class LoadProductsAsyncTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Does no background work; the task only makes loadItems run from onPostExecute on the
            // UI thread after execute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loadItems();
        }
    }

    /**
     * Fetches the order's items with the stored user token and rebuilds the shown list on success;
     * the progress dialog is dismissed on every outcome.
     */
    private void loadItems() {
        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext());
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(mContext, R.string.preferences_key_user_token, "");
        Call<OrderItemEndpoint> call = service.getItemsByOrderId(token, order.getOrderId());
        call.enqueue(new Callback<OrderItemEndpoint>() {
            @Override
            public void onResponse(Call<OrderItemEndpoint> call, Response<OrderItemEndpoint> response) {
                // An HTTP error status comes with no body; its status code then picks the message.
                if (response.body() != null && response.body().isSuccess()) {
                    // The shared list is cleared first, so a repeated load, such as after
                    // configureUi runs again, does not duplicate rows.
                    items.clear();
                    // Products are attached to the Item objects inside the response array, and
                    // listItems below holds those same objects, so order and the adapter both see
                    // the products.
                    createAndAddProductObjectToItem(response);
                    List<Item> listItems = new ArrayList<>(Arrays.asList(response.body().getData()));
                    // order gets its own ArrayList holding the array's references, so later
                    // changes to the items list do not change order's list.
                    order.setItems(listItems);
                    //Conversion de subitems a subproductos.
                    convertSubitemsInSubproducts();
                    items.addAll(listItems);
                    // After the adapter is refreshed, the change-time fields are set from order,
                    // which makes changePickupTime usable.
                    itemAdapter.notifyDataSetChanged();
                    //Agregar time picker con la hora seleccionada
                    setPickUpTimeForChangeTimeButton(order);
                } else {
                    Toast.makeText(mContext, Utils.getMessageFromCode(mContext, response.body() != null ? response.body().getCode() : response.code()), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<OrderItemEndpoint> call, Throwable t) {
                // A network failure shows a short generic toast instead of a server message.
                Toast.makeText(mContext, R.string.error_loading_items, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }



    /**
     * For each item that has subitems, its subproduct list is replaced by one Subproduct per
     * subitem, with id, image, price, name and quantity copied; items without subitems keep their
     * current list untouched.
     */
    private void convertSubitemsInSubproducts(){
        for(Item item : order.getItems()){
            if(item.getSubitems().size() > 0){
                item.getSubproductList().clear();
                for (Subitem subitem : item. getSubitems()) {
                    Subproduct subproduct = new Subproduct(0, subitem.getSubproductId(),subitem.getImageUrl(), subitem.getPrice(), subitem.getSubproductName(), subitem.getQuantity());
                    item.getSubproductList().add(subproduct);
                }
            }
        }
    }

    /**
     * Builds a Product from each item's own fields and stores the line subtotal as price times
     * quantity; e.g. price 45.00 and quantity 3 give 135.00.
     */
    private void createAndAddProductObjectToItem(Response<OrderItemEndpoint> response) {
        Item[] itemsProduct = response.body().getData();

        for (int i = 0; i < itemsProduct.length; i++) {
            Item item = itemsProduct[i];
            Product product = new Product();
            product.setProductId(item.getProductId());
            product.setDescription(item.getProductDescription());
            product.setImageUrl(item.getImageUrl());
            product.setName(item.getProductName());
            product.setPrice(item.getPrice());
            item.setSubtotal(item.getPrice() * item.getQuantity());
            item.setProduct(product);
        }

    }

    /**
     * getMapAsync delivers the map later through the callback; a missing map fragment or a failure
     * inside setUpMap is only logged.
     */
    private void setUpMapIfNeeded() {
        try {
            if (mMap == null) {
                SupportMapFragment supportMapFragment = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map));
                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        try {
                            mMap = googleMap;
                            setUpMap();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Centres the map on the shop, with an empty coordinate read as 0; e.g. latitude "" and
     * longitude "12.5" give (0, 12.5). A malformed number throws and is caught in onMapReady.
     */
    private void setUpMap() {
        // Coordenadas de la tienda
        LatLng position = new LatLng(("".equals(order.getLatitude())) ? 0
                : Double.valueOf(order.getLatitude()), ("".equals(order.getLongitude())) ? 0
                : Double.valueOf(order.getLongitude()));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, Constants.ZOOM_MAP_INIT));
        // The location button, zoom controls and scroll gestures are turned off, so the map only
        // shows the marker at its initial zoom.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(false);

        MarkerOptions shopMarker = new MarkerOptions();
        shopMarker.position(position);
        mMap.addMarker(shopMarker);
    }

    /**
     * Goes straight to the copy unless the cart has a Shop object and a shop id of 0; in that case
     * the shown order's shop is fetched first.
     */
    private void sendToCart() {
        if (currentOrder.getShop() == null || currentOrder.getShopId() != 0) {
            addProductsToCurrentShop();
        } else {
            loadShopFromApi();
        }
    }
    /**
     * Loads the shown order's shop without a token, stores it in both orders and then copies the
     * items.
     */
    private void loadShopFromApi(){

        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext(),
                inflatedView.getContext().getString(R.string.loading_title),
                inflatedView.getContext().getString(R.string.loading_text));

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        Call<ShopEndpoint> call = service.getShopById(order.getShopId());
        call.enqueue(new Callback<ShopEndpoint>() {
            @Override
            public void onResponse(Call<ShopEndpoint> call, Response<ShopEndpoint> response) {
                //Dismiss dialog.
                dialog.dismiss();
                // A screen left meanwhile has no activity to hand the items to.
                if (!isAdded()) return;
                //Check null.
                if (response.body() == null) {
                    Snackbar.make(sendCartButton, R.string.error_with_server, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    //check response result.
                    if (response.body().isSuccess()) {
                        // A successful response must carry at least one shop; index 0 is taken.
                        Shop shop = response.body().getData()[0];
                        currentOrder.setShop(shop);
                        currentOrder.setShopId(shop.getShopId());
                        order.setShop(shop);
                        order.setShopId(shop.getShopId());
                        addProductsToCurrentShop();
                    } else {
                        Snackbar.make(sendCartButton, Utils.getMessageFromCode(getContext(), response.body().getCode()), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ShopEndpoint> call, Throwable t) {
                Snackbar.make(sendCartButton, R.string.error_with_server, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                dialog.dismiss();
            }
        });
    }
    /**
     * Copies the shown order's items into the cart only when both orders have the same shop id;
     * the cart's item list is replaced, not merged, and holds the same Item objects.
     */
    private void addProductsToCurrentShop() {
        //Busco si el shopId es el mismo que el carrito
        if (currentOrder.getShopId() == order.getShopId()) {
            //Asigno los productos al carrito de compras.
            currentOrder.setItems(new ArrayList<Item>());
            for (int i = 0; i < order.getItems().size(); i++) {
                currentOrder.getItems().add(order.getItems().get(i));
            }
            //Calculo el total de la compra.
            currentOrder.calculateTotal();
            //Actualiza contador en el carrito.
            ((MainActivity) getActivity()).refreshCounter();
            Snackbar.make(sendCartButton, getResources().getString(R.string.order_add_items_to_cart), Snackbar.LENGTH_SHORT).show();

        } else {
            // For a different shop, a snackbar offers to empty the cart; its action empties
            // currentOrder and runs sendToCart again.
            Utils.showSnackBar(getContext(), sendCartButton, getResources().getString(R.string.order_other_shop), getResources().getString(R.string.empty_order), Snackbar.LENGTH_LONG,
                    new Utils.SnackbarClickListener() {
                        @Override
                        public void onClick() {
                            //Vacio el carrito y vuelvo a ejecutar.
                            currentOrder.empty();
                            sendToCart();
                        }
                    });
        }
    }

    @Override
    public void updateLocation() {
        // La localizacion no cambia asi que no se necesita el metodo.
    }

    /**
     * Nombre del fragmento.
     */
    @Override
    public String getName() {
        return Constants.FragmentsEnum.ORDER.getName();
    }

    /*
    * Carga el pedido desde el servicio. Se usa cuando se recibe una actualización de la orden y el fragmento esta visible
    * */
    private void loadOrderFromService(int orderId) {
        // Used by the broadcast receiver. It replaces the static order only when exactly one order
        // comes back, then redraws; a failure is only logged.
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(getContext(), R.string.preferences_key_user_token, "");
        Call<OrderEndpoint> call = service.getOrderById(token, orderId);
        call.enqueue(new Callback<OrderEndpoint>() {
            @Override
            public void onResponse(Call<OrderEndpoint> call, Response<OrderEndpoint> response) {
                try {
                    // A missing body throws here and is caught by the surrounding try.
                    if (response.body().isSuccess()) {//fue exitosa la respuesta del servicio.
                        Order[] orders = response.body().getData();
                        if (orders.length == 1) {
                            OrderFragment.order = orders[0];
                            configureUi();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<OrderEndpoint> call, Throwable t) {
                t.printStackTrace();

            }
        });


    }
}
