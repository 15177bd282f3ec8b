/*
 * Shows the company's shops as a list sorted by distance from the device, with a progress view
 * while they load and pull-to-refresh to fetch them again. onCreateView binds the views, starts
 * the request and only then builds the adapter over the shared shops list. The Retrofit callback
 * fills that list, works out each shop's distance and sorts it. A tap on a row, or a shop picked
 * on the map screen, becomes an index into the same list and opens that shop's fragment with the
 * order given to newInstance.
 */
package com.solvarix.takeaway;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solvarix.takeaway.adapters.ShopAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.FragmentLocationUpdateListener;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.ShopEndpoint;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopsFragment extends Fragment implements FragmentLocationUpdateListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter holds this same list by reference. Every load clears and refills it rather than
     * replacing it, so the adapter always sees the current contents.
     */
    private List<Shop> shops = new ArrayList<Shop>();
    private ShopAdapter shopAdapter;
    private RecyclerView shopsRecyclerView;
    private View mProgressView;
    private View mShopsFormView;
    /**
     * True from the start of a request until its callback runs; while it is set, touches on the
     * list are swallowed.
     */
    private boolean isLoadingShop = false;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Static, so every instance of this fragment shares the order most recently given to
     * newInstance; it is handed on to each shop that is opened.
     */
    private static Order order;
    /**
     * Only REQUEST_CODE_MAPS is started from this class. The camera code is matched against
     * permission results, which are a separate channel from activity results, so the shared value
     * 1 does not clash.
     */
    private static final int  SCAN_REQUEST_CODE_SEARCH = 1;
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int REQUEST_CODE_MAPS = 3;

    public ShopsFragment() {
        // Required empty public constructor
    }

    /**
     * The order goes to the static field, not into the fragment's arguments.
     */
    public static ShopsFragment newInstance(Order pOrder) {

        ShopsFragment fragment = new ShopsFragment();
        order = pOrder;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all, which is where the map button is
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_shops, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_shops));

        // Order matters here. initUi binds the views that showProgress and configureUi use.
        // loadShops runs before the adapter exists, but its callback is posted to the main thread,
        // so it cannot run before this method returns and configureUi has set shopAdapter.
        initUi(inflatedView);
        showProgress(true);
        loadShops(false);
        configureUi();

        return inflatedView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.shops_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = false;

        // The map button opens the map screen; any other item falls back to the default handling.
        if (item.getItemId() == R.id.toolbar_map) {
            launchShopsMap();
            ok = true;
        }
        else  {
            ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_REQUEST_CODE_SEARCH) {
                data.getIntExtra(Constants.EXTRA_DATA_CODE_IDENTIFIER, 0);
            }
            else if (requestCode == REQUEST_CODE_MAPS) {
                // The map screen returns the shop's index as a string, the same one launchShopsMap
                // put in its field; for example "2" opens shops.get(2).
                String positionShop = data.getStringExtra(MapShopsActivity.PARAM_ITENT_SHOP_ID);
                launchShop(Integer.valueOf(positionShop));
            }
        }
    }

    private void initUi(View inflatedView) {
        shopsRecyclerView  = (RecyclerView) inflatedView.findViewById(R.id.shop_recyclerview);
        mProgressView = inflatedView.findViewById(R.id.shops_progress);
        mShopsFormView = inflatedView.findViewById(R.id.shops_form);
        mSwipeLayout = (SwipeRefreshLayout)inflatedView.findViewById(R.id.swipeRefresh);
    }

    private void configureUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        shopsRecyclerView.setLayoutManager(linearLayoutManager);
        // Returning true consumes the event. While a load runs, the list is cleared or only half
        // filled, so it can't be scrolled or tapped.
        shopsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (isLoadingShop);
            }
        });
        shopAdapter = new ShopAdapter(getActivity(), shops);

        // The clicked adapter position is used directly as an index into shops, since the adapter
        // shows that same list.
        shopAdapter.SetOnItemClickListener(new ShopAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                launchShop(position);
            }
        });

        shopsRecyclerView.setAdapter(shopAdapter);
        // Pulling down calls onRefresh, which reloads with the swipe flag set so that the callback
        // stops the indicator.
        mSwipeLayout.setOnRefreshListener(this);
    }

    private void loadShops(final boolean firedFromSwipeToRefresh) {
        shops.clear();
        // The adapter holds this list, so it hears of the clearing (it does not exist yet on the
        // first load).
        if (shopAdapter != null)
            shopAdapter.notifyDataSetChanged();

        isLoadingShop = true;
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);

        Call<ShopEndpoint> call = service.getShops(Constants.DEFAULT_COMPANY_ID(getContext()));

        call.enqueue(new Callback<ShopEndpoint>() {
            @Override
            public void onResponse(Call<ShopEndpoint> call, Response<ShopEndpoint> response) {
                // Cleared first, so the list takes touches again whatever the outcome.
                isLoadingShop = false;

                if (firedFromSwipeToRefresh)
                    mSwipeLayout.setRefreshing(false);

                // Both the HTTP status and the body's own success flag must hold; otherwise an
                // error toast is shown.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    for (Shop shop : response.body().getData()) {
                        calculateDistance(shop);
                        shops.add(shop);
                        shopAdapter.notifyDataSetChanged();
                    }

                    // Sorting runs once all shops are added, putting the nearest shops first.
                    sortShops();

                    if (isAdded())
                    showProgress(false);
                }
                else {
                    showProgress(false);
                    if (isAdded())
                    Toast.makeText(getActivity(), R.string.SHOPS_ERROR, Toast.LENGTH_LONG).show();
                }
            }

            private void calculateDistance(Shop shop) {
                String distance = Utils.getDistance(MainActivity.myPosition, shop.getLatitude(), shop.getLongitude());

                // An empty result stands for no distance. The value 10000 puts such shops after
                // any nearer shop in the ascending sort.
                if ("".equals(distance))
                    shop.setDistance(10000.00);
                else {
                    // The text is read as a number and a unit separated by a space. Dots are
                    // dropped as thousands separators and a comma becomes the decimal point, so
                    // "1.250,5 m" gives 1250.5, which the "m" unit divides by 1000 into 1.2505;
                    // any other unit keeps the number as it is.
                    String arrDistance[] = distance.split(" ");

                    Double distanceShop = Double.valueOf(arrDistance[0].trim().replace(".", "").replace(",", "."));
                    if ("m".equals(arrDistance[1]))
                        distanceShop = distanceShop / 1000;
                    shop.setDistance(distanceShop);
                }
            }

            private void sortShops() {
                Collections.sort(shops, new Comparator<Shop>() {
                    @Override
                    public int compare(Shop shop1,Shop shop2)
                    {
                        // Compares the double distances directly for an ascending order.
                        // Collections.sort is stable, so shops with equal distances keep the order
                        // the server sent.
                        return shop1.getDistance() < shop2.getDistance() ? -1 : shop1.getDistance() > shop2.getDistance()  ? 1 : 0;
                    }
                });
            }

            @Override
            public void onFailure(Call<ShopEndpoint> call, Throwable t) {
                isLoadingShop = false;

                showProgress(false);
                if (firedFromSwipeToRefresh)
                    mSwipeLayout.setRefreshing(false);
                t.printStackTrace();
                // A screen left meanwhile has no activity to show the toast on.
                if (isAdded())
                Toast.makeText(getActivity(), R.string.ERROR_CONNECTION, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Shared by row taps and the map result. An index outside the list throws; the exception is
     * logged and nothing opens.
     */
    private void launchShop(int position) {

        try {
            Shop shop = shops.get(position);

            openShopFragment(getActivity(), shop, order);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Static, so any activity can open a shop. The shop fragment replaces whatever is in
     * fragment_container, with slide animations for entering, leaving and both back-navigation
     * directions. It goes on the back stack under the SHOP name, so Back returns here.
     */
    public static void openShopFragment(FragmentActivity activity, Shop pShop, Order pOrder){
        ShopFragment shopFragment = ShopFragment.newInstance(pShop, pOrder);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragment_container, shopFragment);
        ft.addToBackStack(Constants.FragmentsEnum.SHOP.getName());
        ft.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                mShopsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                mShopsFormView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mShopsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mShopsFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each shop is flattened into one string, latitude|longitude|name|description|index|logo URL,
     * with an empty last field when there is no logo, e.g. "41.4|2.1|Shop|Desc|0|". The index is
     * the shop's position in shops; it comes back in the result data when the user picks a shop.
     */
    private void launchShopsMap() {

        Intent intent = new Intent(getContext(), MapShopsActivity.class);
        String[] locations = new String[shops.size()];
        for (int i = 0; i < shops.size(); i++) {
            locations[i] = shops.get(i).getLatitude().concat("|").concat(shops.get(i).getLongitude()).concat("|").concat(shops.get(i).getName()).concat("|").concat(shops.get(i).getDescription()).concat("|").concat(String.valueOf(i)).concat("|").concat(shops.get(i).getLogoUrl()!=null?shops.get(i).getLogoUrl():"");
        }

        intent.putExtra(MapShopsActivity.KEY_MARKERS, locations);
        startActivityForResult(intent, REQUEST_CODE_MAPS);
    }

    @Override
    public void updateLocation() {
        try {
            // Redraws the rows after a position update. The try covers a call that arrives before
            // configureUi has created the adapter.
            shopAdapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return Constants.FragmentsEnum.SHOPS.getName();
    }

    @Override
    public void onRefresh() {
        // Passes true so that the callback stops the swipe indicator.
        loadShops(true);
    }
}
