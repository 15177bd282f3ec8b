/*
 * Shows one shop's details, its takeaway and delivery schedules and its product catalogue, and
 * opens a product screen when a product is picked. newInstance stores the shop and order in static
 * fields, then onCreateView runs initUi, configureUi and loadShopProducts in that order: views are
 * looked up, filled from the shop, and products are fetched asynchronously. Fetched products land
 * in shopProducts, which updateProductsToAdapter groups by category into expandable sections. A
 * product click carries a product id that is resolved against shopProducts before
 * openProductFragment replaces the screen.
 */
package com.solvarix.takeaway;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.adapters.ExpandableCategorySection;
import com.solvarix.takeaway.adapters.ProductAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.FragmentLocationUpdateListener;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.ProductEndpoint;
import com.solvarix.takeaway.entities.Item;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.Product;
import com.solvarix.takeaway.entities.Shop;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopFragment extends Fragment implements FragmentLocationUpdateListener{

    /**
     * Static, so every instance of this fragment shares the shop and order set by the latest
     * newInstance call, and the static openProductFragment overload can read the order without an
     * instance.
     */
    private static Shop shop;
    private static Order order;
    private static boolean isProductLoaded = true;
    RecyclerView productsRecyclerView;
    private ProductAdapter productAdapter;
    private TextView name,address, description, schedule, distance, delivery_cost, delivery_cost_title;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View inflatedView;
    private ImageView photo;
    /**
     * Filled only by loadShopProducts; it is the source both for the category sections and for the
     * id lookup behind product clicks.
     */
    private List<Product> shopProducts = new ArrayList<>();
    private View schedule_layout;
    private AppCompatImageView img_schedule_open_close;
    /**
     * Stays null until the map callback fires; once set, setUpMapIfNeeded skips registering the
     * callback again.
     */
    private GoogleMap mMap;

    public ShopFragment() {}

    SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * The shop and order are written to the static fields rather than to arguments, so they are in
     * place before onCreateView reads them.
     */
    public static ShopFragment newInstance(Shop pShop, Order pOrder) {
        ShopFragment fragmentShop = new ShopFragment();
        shop = pShop;
        order = pOrder;
        isProductLoaded = true;
        return fragmentShop;
    }

    public static ShopFragment newInstance(Shop pShop, Order pOrder, boolean isProductsLoaded) {
        ShopFragment fragmentShop = new ShopFragment();
        shop = pShop;
        order = pOrder;
        isProductLoaded = isProductsLoaded;
        return fragmentShop;
    }

    /* methods of fragment */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused when the fragment comes back
        // from the back stack, so initUi and configureUi run again on the same views.
        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_shop, container, false);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_fragment_products));
        // Any exception while building the screen, for example a missing shop, pops this fragment
        // off the back stack instead of showing a half-filled screen.
        try {
            initUi();
            configureUi();
            loadShopProducts();
        }catch (Exception e){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return inflatedView;
    }
    private void initUi(){
        productsRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.product_recyclerview);
        name = (TextView) inflatedView.findViewById(R.id.name_textview);
        description = (TextView) inflatedView.findViewById(R.id.description_textview);
        address = (TextView) inflatedView.findViewById(R.id.address_textview);
        schedule = (TextView) inflatedView.findViewById(R.id.schedule_textview);
        photo = (ImageView) inflatedView.findViewById(R.id.photo_imageView);
        distance = (TextView) inflatedView.findViewById(R.id.distance_textview);
        schedule_layout = inflatedView.findViewById(R.id.schedule_layout);
        img_schedule_open_close = (AppCompatImageView) inflatedView.findViewById(R.id.img_open_close);
        delivery_cost = (TextView) inflatedView.findViewById(R.id.delivery_cost_textview);
        delivery_cost_title= (TextView) inflatedView.findViewById(R.id.delivery_cost_title_textview);
        viewPager = (ViewPager) inflatedView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) inflatedView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The pager gets an adapter only when the shop offers takeaway or delivery; otherwise the tab
     * layout linked to it in initUi shows no tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        if(shop.isDeliveryAvailable() || shop.isTakeawayAvailable()) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            // Index 0 is Monday and 6 is Sunday, the same order for both arrays, so each schedule
            // page can show the days in the same sequence.
            String retirar[] = new String[7];
            retirar[0] = shop.getScheduleMonday();
            retirar[1] = shop.getScheduleTuesday();
            retirar[2] = shop.getScheduleWednesday();
            retirar[3] = shop.getScheduleThursday();
            retirar[4] = shop.getScheduleFriday();
            retirar[5] = shop.getScheduleSaturday();
            retirar[6] = shop.getScheduleSunday();

            String delivery[] = new String[7];
            delivery[0] = shop.getDeliveryMonday();
            delivery[1] = shop.getDeliveryTuesday();
            delivery[2] = shop.getDeliveryWednesday();
            delivery[3] = shop.getDeliveryThursday();
            delivery[4] = shop.getDeliveryFriday();
            delivery[5] = shop.getDeliverySaturday();
            delivery[6] = shop.getDeliverySunday();

            // Tabs are added takeaway first, so a shop offering both shows the takeaway schedule
            // at position 0 and delivery at position 1.
            if (shop.isTakeawayAvailable()) {
                adapter.addFragment(ScheduleTakeAway.newInstance(retirar), "PARA RETIRAR");
            }
            if (shop.isDeliveryAvailable()) {
                adapter.addFragment(ScheduleTakeAway.newInstance(delivery), "DELIVERY");
            }
            viewPager.setAdapter(adapter);
        }
    }

    private void configureUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        productsRecyclerView.setLayoutManager(linearLayoutManager);
        name.setText(shop.getName());
        description.setText(shop.getDescription());
        address.setText(shop.getAddress());
        // Formats with two decimals in the default locale, so a cost of 45.5 shows as "$ 45.50".
        delivery_cost.setText(String.format("$ %.2f", shop.getDeliveryCost()));
        distance.setText(Utils.getDistance(MainActivity.myPosition, shop.getLatitude(), shop.getLongitude()));
        // TextUtils.isEmpty is true for null as well as for an empty string, so both fall through
        // to the fixed no-photo image; a URL that fails to load also ends on it through the error
        // drawable.
        if (!TextUtils.isEmpty(shop.getLogoUrl())) {

        Picasso.with(getActivity()).load(shop.getLogoUrl()).error(R.drawable.no_photo).placeholder(R.drawable.no_photo).into(photo);
        } else {
            photo.setImageResource(R.drawable.no_photo);
        }
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the schedule panel: a visible panel collapses and the arrow points down;
                // otherwise it expands to 256 dp, converted to pixels for this screen's density.
                if (schedule_layout.getVisibility() == View.VISIBLE) {
                    Utils.collapse(schedule_layout);
                    img_schedule_open_close.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }
                else {
                    Utils.expand(schedule_layout, (int) Utils.convertDpToPixel(256, getContext()));
                    img_schedule_open_close.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                }
            }
        });
        productAdapter=new ProductAdapter(getActivity(), shopProducts);
        productAdapter.SetOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v , int position) {
                launchProduct(position);
            }
        });

        // INVISIBLE rather than GONE keeps the space of both views, so the layout does not shift
        // for shops without delivery.
        delivery_cost_title.setVisibility(shop.isDeliveryAvailable()? View.VISIBLE: View.INVISIBLE);
        delivery_cost.setVisibility(shop.isDeliveryAvailable()? View.VISIBLE: View.INVISIBLE);

        setUpMapIfNeeded(shop, getChildFragmentManager(), inflatedView.getContext());

        // On first creation shopProducts is still empty, so the sections start empty; on a reused
        // view it still holds the previous load until loadShopProducts clears it.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        updateProductsToAdapter();

        productsRecyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Rebuilds every section from scratch, so it is safe to call again after each load; one
     * ExpandableCategorySection is added per category, in the key order of the sorted map.
     */
    private void updateProductsToAdapter(){
        sectionAdapter.removeAllSections();
        final SortedMap<String, List<Product>> productsByCategory = getProductsByCategory();
        for(Map.Entry<String, List<Product>> entry : productsByCategory.entrySet()){
            sectionAdapter.addSection(new ExpandableCategorySection(entry.getKey(), entry.getValue(), productsByCategory.size(),
                    new ExpandableCategorySection.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int productId) {
                    launchProduct(productId);
                }

                @Override
                public void onCategoryClick() {
                    sectionAdapter.notifyDataSetChanged();
                }

            }));
        }

        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Groups products by category name in a TreeMap, so sections come out sorted by natural String
     * order, which is case-sensitive; within a category the products keep the order of
     * shopProducts. For example categories "Pizzas", "Bebidas", "Pizzas" give the keys "Bebidas"
     * then "Pizzas", the latter with two products.
     */
    private SortedMap<String, List<Product>> getProductsByCategory(){
        final SortedMap<String, List<Product>> productsByCategory = new TreeMap<>();
        for(Product product : shopProducts){
            // An empty category name is replaced on the product itself by the localized no-value
            // string; getString needs the fragment attached, which is why the load callback checks
            // isAdded first.
            product.setCategoryName(product.getCategoryName().equals("")? getString(R.string.category_no_value) : product.getCategoryName());
            if (productsByCategory.containsKey(product.getCategoryName())){
                productsByCategory.get(product.getCategoryName()).add(product);
            } else {
                productsByCategory.put(product.getCategoryName(), new ArrayList<Product>());
                productsByCategory.get(product.getCategoryName()).add(product);
            }
        }

        return productsByCategory;
    }

    /**
     * The callback uses the shop and context passed in, captured when the callback is registered.
     */
    private void setUpMapIfNeeded(final Shop shop, FragmentManager fragmentManager, final Context context) {

        try {
            if (mMap == null) {

                // The map fragment sits inside this fragment's layout, so it is looked up in the
                // child fragment manager; if it is not found the call on it throws and the catch
                // below only logs it.
                SupportMapFragment supportMapFragment = ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map));


                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        // With coordinates -34.6 and -58.4 and the address "Av. 9 #120", a click
                        // builds geo:-34.6,-58.4?q=Av.%209%20%23120.
                        Utils.setUpMap(mMap, shop.getLatitude(), shop.getLongitude());
                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                            @Override
                            public void onMapClick(LatLng latLng) {
                                try {
                                    // The address is encoded whole, so '#', '&' or '?' in it stay
                                    // part of the query.
                                    Uri gmmIntentUri = Uri.parse("geo:" + shop.getLatitude() + "," + shop.getLongitude() + "?" + "q=" + Uri.encode(shop.getAddress()));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // Restricting the intent to the maps package makes
                                    // startActivity throw when that app is not installed; the
                                    // catch then only logs and the click does nothing.
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    context.startActivity(mapIntent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadShopProducts(){

        // Clearing first keeps products from an earlier load from being appended twice.
        this.shopProducts.clear();
        final ProgressDialog dialog = Utils.showProgressDialog(inflatedView.getContext());
        // Retrofit delivers these callbacks on the main thread on Android, so views and the dialog
        // can be touched directly from them.
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        Call<ProductEndpoint> call = service.getProductsByShopId(shop.getShopId());

        call.enqueue(new Callback<ProductEndpoint>() {
            @Override
            public void onResponse(Call<ProductEndpoint> call, Response<ProductEndpoint> response) {
                // A non-2xx HTTP reply has no body; its status code then picks the message.
                if(response.body() != null && response.body().isSuccess()){
                    Product[] products = response.body().getData();
                    // Products are appended in the order returned by the server; the category
                    // grouping then reorders only the sections, not the products within a
                    // category.
                    for(Product item: products){
                        shopProducts.add(item);
                    }
                    // A screen left meanwhile has no resources for the category names.
                    if (isAdded())
                    updateProductsToAdapter();
                }
                else{
                    // A body that reports failure supplies its own code; otherwise the HTTP status
                    // code is turned into the message.
                    Toast.makeText(inflatedView.getContext(),Utils.getMessageFromCode(inflatedView.getContext(),response.body() != null ? response.body().getCode() : response.code()) ,Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed on every response path and on failure, so it never stays
                // on screen after the request ends.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<ProductEndpoint> call, Throwable t) {
                t.printStackTrace();
                // Network or parsing errors have no code of their own, so the generic
                // product-loading message is shown.
                Toast.makeText(inflatedView.getContext(),Utils.getMessageFromCode(inflatedView.getContext(),Constants.ResponseApiCode.PRODUCTS_ERROR) ,Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

    }

    private void  launchProduct(int productId){
        openProductFragment(getActivity(),  getProductByProductId(productId), shop, order);
    }

    /**
     * Linear search returning the first product with a matching id; when none matches, a new empty
     * Product is returned instead of null, so the product screen always receives an object.
     */
    private Product getProductByProductId(int productId){
        Product result = new Product();
        for (Product product : shopProducts){
            if (product.getProductId() == productId){
                result = product;
                break;
            }
        }
        return result;
    }

    /**
     * Static so other screens can open a product too; replacing the container and adding to the
     * back stack under the product tag lets the back button return to the previous screen.
     */
    public static void openProductFragment(FragmentActivity activity, Product product, Shop shop, Order pOrder){
        Fragment producFragment = ProductFragment.newInstance(product, shop, pOrder);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, producFragment);
        fragmentTransaction.addToBackStack(Constants.FragmentsEnum.PRODUCT.getName());
        fragmentTransaction.commit();
    }

    public static void openProductFragment(final FragmentActivity activity, Shop shop, Item dummyItem, int pItemIndexInCart){
        //Opens the product of an item already in the cart so it can be edited.
        Fragment producFragment = ProductFragment.newInstance(dummyItem.getProduct(), shop, order,dummyItem.getQuantity(),dummyItem.getExtraInformation(), pItemIndexInCart, dummyItem.getSubproductList());
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, producFragment);
        fragmentTransaction.addToBackStack(Constants.FragmentsEnum.PRODUCT.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void updateLocation() {
        try{
            distance.setText(Utils.getDistance(MainActivity.myPosition, shop.getLatitude(), shop.getLongitude()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return Constants.FragmentsEnum.SHOP.getName();
    }

    /**
     * Keeps fragments and their tab titles in two parallel lists, so the title at each position
     * belongs to the fragment at the same position; in this file all pages are added before
     * setAdapter, so no later change needs a data refresh.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the manager, so the stored instance is used once and then reattached.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
