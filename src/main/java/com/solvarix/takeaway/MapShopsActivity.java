/*
 * Hosts a ShopsMapFragment built from the shop locations passed under KEY_MARKERS and finishes as
 * soon as the fragment reports a tapped shop through OnItemClickListener. The caller must supply
 * extras containing that array, since onCreate reads them without a null check.
 */
package com.solvarix.takeaway;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.androidmapsextensions.GoogleMap;

/**
 * Shows the shops on a map and returns the tapped shop's list position to the caller.
 */
public class MapShopsActivity extends AppCompatActivity
		implements ShopsMapFragment.OnItemClickListener{

	public static final String PARAM_ITENT_SHOP_ID = "paramShopId";
	public static final String KEY_MARKERS = "keyMarkers";
    private GoogleMap mMap;
	private String[] shopsLocations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_shops);

		// The array is passed unchanged to the fragment's factory.
		shopsLocations = getIntent().getExtras().getStringArray(KEY_MARKERS);

		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {}

		ShopsMapFragment mapFragment = ShopsMapFragment.newInstance(shopsLocations);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, so a recreated activity still
		// shows a single map fragment.
		ft.replace(R.id.fragment_container, mapFragment);
		ft.commit();
	}

	@Override
	public void onItemClick(String shopPosition) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(PARAM_ITENT_SHOP_ID,shopPosition);
		// The chosen position comes back under PARAM_ITENT_SHOP_ID; leaving with Up returns
		// RESULT_CANCELED with no data.
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean returnValue = false;
		//noinspection SimplifiableIfStatement
		switch (id){
			case android.R.id.home:
				finish();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
}
