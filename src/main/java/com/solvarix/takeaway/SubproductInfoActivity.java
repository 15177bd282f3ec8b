package com.solvarix.takeaway;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.solvarix.takeaway.adapters.SubproductAdapter;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Subproduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the subproducts chosen for an item.
 */
public class SubproductInfoActivity extends AppCompatActivity {

    public static final String PARAM_SUBPRODUCTS = "PARAM_SUBPRODUCTS";
    public static final String PARAM_SUBPRODUCT_TITLE = "PARAM_SUBPRODUCT_TITLE";

    private List<Subproduct> subproducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subproduct_info);
        subproducts = getIntent().getParcelableArrayListExtra(PARAM_SUBPRODUCTS);
        if (subproducts == null) {
            subproducts = new ArrayList<>();
        }
        String title = getIntent().getStringExtra(PARAM_SUBPRODUCT_TITLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.main_subproduct_info_title);
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setSubtitle(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subproduct_info_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SubproductAdapter adapter = new SubproductAdapter(this, subproducts);
        adapter.setOnItemClickListener(new SubproductAdapter.OnItemClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                Utils.openPhoto(SubproductInfoActivity.this, subproducts.get(position).getImageUrl(), subproducts.get(position).getName());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
