package com.solvarix.takeaway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvarix.takeaway.adapters.SubproductSelectAdapter;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.endpointsRetrofit.PreorderEndpointInterface;
import com.solvarix.takeaway.endpointsRetrofit.SubproductEndpoint;
import com.solvarix.takeaway.entities.Subproduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user choose how many of each subproduct of a product goes with it. The choices come
 * in as "id;quantity" strings and go back as the parcelable list PARAM_SUBPRODUCTS (only the
 * subproducts with quantity above 0).
 */
public class SubproductActivity extends AppCompatActivity {

    public static final String PARAM_IDS_SELECTED = "PARAM_IDS_SELECTED";
    public static final String PARAM_CANT_MIN = "PARAM_CANT_MIN";
    public static final String PARAM_CANT_MAX = "PARAM_CANT_MAX";
    public static final String PARAM_SUBPRODUCT_TITLE = "PARAM_SUBPRODUCT_TITLE";
    public static final String PARAM_SUBPRODUCT_PRODUCT_ID = "PARAM_SUBPRODUCT_PRODUCT_ID";
    public static final String PARAM_SUBPRODUCT_SHOP_ID = "PARAM_SUBPRODUCT_SHOP_ID";
    public static final String PARAM_SUBPRODUCTS = "PARAM_SUBPRODUCTS";

    private List<Subproduct> subproducts = new ArrayList<>();
    private Map<Integer, Integer> quantitiesSelected = new HashMap<>();
    private SubproductSelectAdapter adapter;
    private TextView selectedTextView;
    private View progressView;
    private int cantMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subproduct);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String title = extras.getString(PARAM_SUBPRODUCT_TITLE, "");
        int cantMin = extras.getInt(PARAM_CANT_MIN, 0);
        cantMax = extras.getInt(PARAM_CANT_MAX, 0);
        readSelected(extras.getStringArrayList(PARAM_IDS_SELECTED));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.main_subproduct_choose, title));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        selectedTextView = (TextView) findViewById(R.id.subproduct_selected_textview);
        progressView = findViewById(R.id.subproduct_progress);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subproduct_select_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubproductSelectAdapter(this, subproducts, cantMin, cantMax);
        adapter.setOnItemClickListener(new SubproductSelectAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                Utils.openPhoto(SubproductActivity.this, subproducts.get(position).getImageUrl(), subproducts.get(position).getName());
            }

            @Override
            public void updateQuantitySelected(View view, int position) {
                showQuantitySelected();
            }
        });
        recyclerView.setAdapter(adapter);

        Button acceptButton = (Button) findViewById(R.id.subproduct_accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });

        showQuantitySelected();
        loadSubproducts(extras.getInt(PARAM_SUBPRODUCT_PRODUCT_ID), extras.getInt(PARAM_SUBPRODUCT_SHOP_ID));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each entry is "id" + Constants.SUBPRODUCT_DIVIDER + "quantity".
     */
    private void readSelected(ArrayList<String> idsSelected) {
        if (idsSelected == null) {
            return;
        }
        for (String idQuantity : idsSelected) {
            try {
                String[] parts = idQuantity.split(Constants.SUBPRODUCT_DIVIDER);
                quantitiesSelected.put(Integer.valueOf(parts[0].trim()), Integer.valueOf(parts[1].trim()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadSubproducts(int productId, int shopId) {
        progressView.setVisibility(View.VISIBLE);
        PreorderEndpointInterface service = MyApplication.retrofit.create(PreorderEndpointInterface.class);
        Call<SubproductEndpoint> call = service.getSubproductsByProductIdAndShopId(productId, shopId);
        call.enqueue(new Callback<SubproductEndpoint>() {
            @Override
            public void onResponse(Call<SubproductEndpoint> call, Response<SubproductEndpoint> response) {
                progressView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    subproducts.clear();
                    for (Subproduct subproduct : response.body().getData()) {
                        Integer quantity = quantitiesSelected.get(subproduct.getSubproductId());
                        subproduct.setQuantity(quantity != null ? quantity : 0);
                        subproducts.add(subproduct);
                    }
                    adapter.notifyDataSetChanged();
                    showQuantitySelected();
                } else {
                    Toast.makeText(SubproductActivity.this, R.string.main_subproduct_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubproductEndpoint> call, Throwable t) {
                progressView.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(SubproductActivity.this, R.string.ERROR_CONNECTION, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showQuantitySelected() {
        selectedTextView.setText(getString(R.string.main_subproduct_selected,
                Utils.getQuantitySubProductsSelected(subproducts), cantMax));
    }

    private void returnSelected() {
        ArrayList<Subproduct> selected = new ArrayList<>();
        for (Subproduct subproduct : subproducts) {
            if (subproduct.getQuantity() > 0) {
                selected.add(subproduct);
            }
        }
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra(PARAM_SUBPRODUCTS, selected);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
