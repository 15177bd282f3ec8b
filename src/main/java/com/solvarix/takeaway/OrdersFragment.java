/*
 * Shows a user's orders in a list and opens a single order's detail screen, either when a row is
 * tapped or directly when created with an order id. newInstance stores the user id and order id in
 * the arguments, and onCreate reads them back. onCreateView builds the list, which then either
 * fetches all of the user's orders or fetches that one order and opens it. Both fetches go through
 * the same Retrofit service with the token stored in preferences. Each builds a Shop from the
 * order's own fields, and the list fetch refills the userOrders list the adapter reads. While the
 * fragment is resumed, an order-update broadcast reloads the list.
 */
package com.solvarix.takeaway;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvarix.takeaway.adapters.OrderAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.OrderEndpoint;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Shop;
import com.solvarix.takeaway.gcm.MiGcmListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Meant to be created through newInstance; without arguments userId and orderIdForOpen keep 0,
 * which selects list mode for user 0.
 */
public class OrdersFragment extends Fragment {

    private OrderAdapter orderAdapter;
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_ORDER_ID = "orderId";


    /**
     * Static, so one value is shared by every instance and lasts only as long as the process;
     * newInstance overwrites it and launchOrder hands it to each OrderFragment, and unlike the ids
     * it is not stored in the arguments.
     */
    private static Order currentOrder;
    private int userId;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place rather
     * than replaced, which keeps the adapter reading the current contents.
     */
    private List<Order> userOrders = new ArrayList<>();
    /**
     * Kept between view creations: onCreateView inflates only while this is null, so coming back
     * from the back stack reuses the same view hierarchy.
     */
    View inflatedView;
    /**
     * Zero means there is no order to open; configureUi sets it back to 0 after the first open, so
     * a later onCreateView shows the list instead of reopening the order.
     */
    private int orderIdForOpen = 0;
    private RecyclerView ordersRecyclerView;
    
    /**
     * Registered only between onResume and onPause, so updates broadcast while paused are missed;
     * any exception from the reload is printed and swallowed here.
     */
    private BroadcastReceiver onNotificationReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                OrdersFragment.this.loadUserOrders();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    public OrdersFragment() {
        // Required empty public constructor
    }

    /**
     * Example: newInstance(o, 7, 42) stores userId 7 and orderId 42 in the arguments, and order 42
     * is opened as soon as the view is created; o is written to the static field at once, before
     * the fragment is added anywhere.
     */
    public static OrdersFragment newInstance(Order pCurrentOrder, int userId, int pOrderIdForOpen) {
        OrdersFragment fragment = new OrdersFragment();
        currentOrder = pCurrentOrder;
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_ORDER_ID, pOrderIdForOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getInt(ARG_USER_ID);
            orderIdForOpen = getArguments().getInt(ARG_ORDER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (inflatedView == null){
            // Inflate the layout for this fragment
            inflatedView = inflater.inflate(R.layout.fragment_orders, container, false);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_orders));

        // If finding or wiring the list throws, the fragment pops the back stack to leave, yet
        // still returns the view to the framework.
        try {
            initUi(inflatedView);
            configureUi();
        } catch (Exception ex){
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(MiGcmListenerService.NOTIFICATION_RECEIVE_UPDATE_ORDER);
        // The receiver object registered here is the one onPause unregisters, so each resume/pause
        // pair balances.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotificationReceive, filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotificationReceive);
        super.onPause();
    }

    private void initUi(View inflatedView) {
        ordersRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.order_recyclerview);
    }

    /**
     * The adapter is attached to userOrders before either load starts, so the load's
     * notifyDataSetChanged finds an adapter in place.
     */
    private void configureUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderAdapter(getActivity(), userOrders);
        orderAdapter.SetOnItemClickListener(new OrderAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                launchOrder(position);
            }
        });
        ordersRecyclerView.setAdapter(orderAdapter);
        // Direct-open mode fetches only the requested order and leaves the list empty; because the
        // id is cleared, the list itself is fetched the next time the view is created.
        if (orderIdForOpen == 0) {
            loadUserOrders();
        } else {
            loadOrderFromService(orderIdForOpen);
            orderIdForOpen = 0;
        }
    }

    /**
     * position comes from the adapter and indexes userOrders directly, which holds only while the
     * adapter shows that list in the same order.
     */
    private void launchOrder(int position) {   
        Order order = userOrders.get(position);
        launchOrder(order);
    }

    /**
     * Replaces whatever is in fragment_container and records the step on the back stack, so Back
     * returns here; the four animations are enter, exit, pop enter and pop exit.
     */
    private void launchOrder(Order order){
        OrderFragment orderFragment = OrderFragment.newInstance(currentOrder, order);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragment_container, orderFragment);
        ft.addToBackStack(Constants.FragmentsEnum.ORDER.getName());
        ft.commit();
    }

    private void loadOrderFromService(int orderId){

        // The dialog is shown before the request is queued; each branch of both callbacks
        // dismisses it.
        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext());

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(this.getContext(), R.string.preferences_key_user_token, "");
        final Call<OrderEndpoint> call = service.getOrderById(token, orderId);
        call.enqueue(new Callback<OrderEndpoint>() {
            @Override
            public void onResponse(Call<OrderEndpoint> call, Response<OrderEndpoint> response) {
                try {
                    if (response.body() != null && response.body().isSuccess()) {
                        Order[] orders = response.body().getData();
                        // Any other count, zero included, just closes the dialog with no message
                        // and no navigation.
                        if (orders.length == 1) {
                            Order order = orders[0];

                            // The reply carries the shop's details flattened into the order, so a
                            // Shop is rebuilt from them; the order's address fills both the
                            // description and the address.
                            Shop shop = new Shop();
                            shop.setShopId(order.getShopId());
                            shop.setName(order.getShopName());
                            shop.setDescription(order.getAddress());
                            shop.setAddress(order.getAddress());
                            shop.setCompanyName(order.getCompanyName());
                            shop.setLatitude(order.getLatitude());
                            shop.setLongitude(order.getLongitude());
                            shop.setLogoUrl(order.getLogoUrl());

                            order.setShop(shop);

                            dialog.dismiss();
                            launchOrder(order);
                        } else {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();
                        // An HTTP error status has no body; its status code then picks the message.
                        Toast.makeText(OrdersFragment.this.getContext(), Utils.getMessageFromCode(OrdersFragment.this.getContext(), response.body() != null ? response.body().getCode() : response.code()), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(Call<OrderEndpoint> call, Throwable t) {
                t.printStackTrace();
                // A screen left meanwhile has no context for the toast.
                if (isAdded())
                Toast.makeText(OrdersFragment.this.getContext(), R.string.error_loading_orders, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches every order of userId and replaces the list contents; runs on first view creation in
     * list mode and on each order-update broadcast.
     */
    private void loadUserOrders(){

        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext());

        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        String token = Utils.getValueFromPreferences(this.getContext(), R.string.preferences_key_user_token, "");
        final Call<OrderEndpoint> call = service.getOrdersByUserId(token, userId);
        call.enqueue(new Callback<OrderEndpoint>() {
            @Override
            public void onResponse(Call<OrderEndpoint> call, Response<OrderEndpoint> response) {
                try {
                    // An HTTP error status comes with no body and counts as unsuccessful.
                    if (response.body() != null && response.body().isSuccess()) {
                        // Cleared only after a successful answer, so an unsuccessful reply keeps
                        // the old orders in memory even though showMessageIfNoItems hides the
                        // list.
                        userOrders.clear();
                        Order[] orders = response.body().getData();
                        for (Order order:
                            orders) {
                            Shop shop = new Shop();
                            shop.setShopId(order.getShopId());
                            shop.setName(order.getShopName());
                            shop.setDescription(order.getAddress());
                            shop.setAddress(order.getAddress());
                            shop.setCompanyName(order.getCompanyName());
                            shop.setLatitude(order.getLatitude());
                            shop.setLongitude(order.getLongitude());
                            shop.setLogoUrl(order.getLogoUrl());
                            order.setShop(shop);
                        }
                        // Example: a reply of three orders leaves userOrders at size 3 after the
                        // clear, each already carrying the Shop attached in the loop above.
                        userOrders.addAll(new ArrayList<Order>(Arrays.asList(orders)));
                        orderAdapter.notifyDataSetChanged();
                        // The list comes back after an earlier unsuccessful answer hid it, and an
                        // empty one shows the empty-state layout.
                        if (userOrders.isEmpty()) {
                            showMessageIfNoItems();
                        } else {
                            ordersRecyclerView.setVisibility(View.VISIBLE);
                            inflatedView.findViewById(R.id.layoutWithNoItems).setVisibility(View.GONE);
                        }
                    } else{
                        showMessageIfNoItems();
                    }
                    // Dismissed only after the views are updated; if an update throws, the catch
                    // below dismisses it instead.
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            // Network errors and unreadable replies land here; the list contents and which view is
            // visible stay as they were.
            @Override
            public void onFailure(Call<OrderEndpoint> call, Throwable t) {
                t.printStackTrace();
                if (isAdded())
                Toast.makeText(OrdersFragment.this.getContext(), R.string.error_loading_orders, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * The two views are swapped by visibility only; a later successful load with orders swaps
     * them back.
     */
    private void showMessageIfNoItems(){
        // Looks both views up again instead of using ordersRecyclerView; both come from the same
        // inflatedView, so the result is the same.
        View viewWithItems = inflatedView.findViewById(R.id.order_recyclerview);
        View viewWithNoItems = inflatedView.findViewById(R.id.layoutWithNoItems);
        viewWithItems.setVisibility(View.GONE);
        viewWithNoItems.setVisibility(View.VISIBLE);
    }


}
