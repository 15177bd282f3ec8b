/*
 * Lets the user pick a delivery address for an order: they type street, number and locality, the
 * text is geocoded through FetchAddressIntentService, and the match is marked on a Google map next
 * to the shop and its delivery-radius circle. Shop coordinates, totals, delivery cost, delay,
 * radius and a Gson-serialized Order arrive as intent extras. The map callback draws the shop and,
 * when a current position is known, starts a reverse lookup to prefill the form. Results come back
 * through AddressResultReceiver, which moves one destination marker and records confirmed
 * coordinates; editing the searched fields drops that confirmation. The confirm button forwards
 * everything to ConfirmDeliveryOrderActivity, and an OK result from it is relayed to this
 * activity's caller.
 */
package com.solvarix.takeaway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.solvarix.takeaway.adapters.AddressListAdapterDialog;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.FetchAddressIntentService;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;
import com.solvarix.takeaway.entities.UserAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapReadyCallback so initializeMap can pass this activity to getMapAsync; mMap stays
 * null until onMapReady runs.
 */
public class ChooseAdressActivity extends AppCompatActivity
		implements OnMapReadyCallback {

	/**
	 * Kept as the strings received in the extras: addShopMarker parses them with Float.parseFloat,
	 * and Utils.getDistanceFloat receives them as strings. An empty or null value means no shop
	 * marker or circle is drawn.
	 */
	private String shopLatitude = "";
	private String shopLongitude = "";
	private String shopName = "";
	/**
	 * subTotal, total and deliveryCost are never used here except to be forwarded unchanged to the
	 * confirmation screen.
	 */
	private String subTotal = "";
	String total = "";
	Float deliveryCost = 0f;
	
	/**
	 * Request code for ConfirmDeliveryOrderActivity; onActivityResult only reacts to results
	 * carrying this code.
	 */
	public static int INTENT_RESULT_CONFIRM_DELIVERY = 1;
	/**
	 * Extra keys the caller uses to supply shop data; KEY_DELIVERY_RARIO is the key actually read
	 * for the radius, spelled as it stands.
	 */
	public static String KEY_SHOP_LATITUDE = "KEY_SHOP_LATITUDE";
	public static String KEY_SHOP_LONGITUDE= "KEY_SHOP_LONGITUDE";
	public static String KEY_SHOP_NAME = "KEY_SHOP_NAME";
	public static String KEY_SUB_TOTAL = "KEY_SUB_TOTAL";
	public static String KEY_DELIVERY_COST = "KEY_DELIVERY_COST";
	public static String KEY_TOTAL = "KEY_TOTAL";
	public static String KEY_ESTIMATED_DELIVERY_DELAY= "KEY_ESTIMATED_DELIVERY_DELAY";
	public static String KEY_DELIVERY_RARIO= "KEY_DELIVERY_RARIO";
	
	/**
	 * This flag and the two coordinates are assigned only inside setTextConfirmAddress. True means
	 * the coordinates belong to a geocoded match for the current street, number and locality text;
	 * false always pairs with 0.0, 0.0.
	 */
	private boolean isAddressConfirmed = false;
	private double latDirConfirmed = 0.0;
	private double longDirConfirmed = 0.0;
	private int estimatedDeliveryDelay = 0;
	/**
	 * Used as metres by the map circle and compared with the shop distance in confirmButtonClick.
	 * When the extra is missing it stays 0, so any positive distance counts as outside the area.
	 */
	private int deliveryRadio = 0;

    /**
     * Country code, admin area and postal code of the last placed match. They stay null until a
     * match is placed or cleanConfirmedAddress sets them to "".
     */
    private String countryConfirmed;
    private String stateConfirmed;
    private String zipcodeConfirmed;
	
	private FloatingActionButton button_buscar_en_mapa;
	private AppCompatEditText edittext_street;
	private AppCompatEditText edittext_number;
	private AppCompatEditText edittext_localidad;
	private AppCompatEditText edittext_floor;
	private AppCompatEditText edittext_depto;
	private AppCompatEditText edittext_obs;
	private FloatingActionButton button_confirm;
	private TextView txt_bottom_confirm_addres;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private AddressResultReceiver mResultReceiver;
	private GoogleMap mMap;
	/**
	 * The single destination marker. isAlreadyAdded records whether it is on the map yet, so later
	 * matches move it instead of adding more. markerDeliveryDestination is one options object
	 * reused for the first add.
	 */
	private Marker mMarket;
	private MarkerOptions markerDeliveryDestination;
	private boolean isAlreadyAdded = false;

	/**
	 * Non-null once onCreate has run: missing, null or unparsable JSON gives an empty Order.
	 */
	Order order;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before listeners are attached to them. Extras are read before the
        // map is requested so that onMapReady, via addShopMarker, sees the shop coordinates and
        // radius.
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_choose_adress);        
        initUI();
        configureUi();
        initToolbar(); 

        obtainShopInfoFromExtra();
        initializeMap();
    }    
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the toolbar offers only the up arrow handled below.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		int id = item.getItemId();
		switch (id) {
		// The up arrow closes the screen without setting a result.
		case android.R.id.home:
			finish();
			retValue = true;			
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the confirmation screen is passed back with its data, and this
		// screen then finishes. Any other result leaves the user here so they can change the
		// address.
		if (requestCode == INTENT_RESULT_CONFIRM_DELIVERY) {
			if(resultCode == RESULT_OK) {			
				setResult(RESULT_OK, data);
				finish();
			}
		}		
	}
	
	private void initUI(){
		 edittext_street = (AppCompatEditText) findViewById(R.id.edittext_street);
		 edittext_number = (AppCompatEditText) findViewById(R.id.edittext_number);
		 edittext_localidad = (AppCompatEditText) findViewById(R.id.edittext_localidad);
		 edittext_floor = (AppCompatEditText) findViewById(R.id.edittext_floor);
		 edittext_depto = (AppCompatEditText) findViewById(R.id.edittext_depto);		
		 edittext_obs = (AppCompatEditText) findViewById(R.id.edittext_obs);		
		 button_buscar_en_mapa = (FloatingActionButton) findViewById(R.id.button_buscar_en_mapa);	
		 txt_bottom_confirm_addres = (TextView) findViewById(R.id.txt_bottom_confirm_address);
		 button_confirm = (FloatingActionButton) findViewById(R.id.button_confirm);
		 appBarLayout = (AppBarLayout) findViewById(R.id.appbar);  
	}
	
	/**
	 * Only street, number and locality are watched because those three make up the geocoding
	 * query. Floor, apartment and notes can change without losing the confirmation.
	 */
	private void configureUi(){
		setOnChangeListenerToEditText(edittext_street);
		setOnChangeListenerToEditText(edittext_number);
		setOnChangeListenerToEditText(edittext_localidad);
		markerDeliveryDestination =  new MarkerOptions();
		button_buscar_en_mapa.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					Utils.hideKeyboard(ChooseAdressActivity.this, getCurrentFocus());
					// For example, street "Main", number "12" and locality "Springfield" are
					// joined as "Main 12, Springfield" for the forward lookup.
					String addressComplete = edittext_street.getText().toString() + " " + edittext_number.getText().toString() + ", " + edittext_localidad.getText().toString();
					getPositionByAddress(addressComplete);
				} catch (Exception ex) {
					ex.printStackTrace();
				}		
			}
		});
		button_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					confirmButtonClick();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Any edit after a confirmation resets the confirm button and zeroes the coordinates, so a
	 * stale position can't be sent with changed text. Programmatic setText calls from
	 * setAddressFieldsInForm trigger this too.
	 */
	private void setOnChangeListenerToEditText(AppCompatEditText editText){
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					if(isAddressConfirmed){
						// Text watchers are called on the UI thread, and runOnUiThread runs the
						// Runnable immediately when called from that thread, so the reset takes
						// effect at once.
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								setTextConfirmAddress(false);								
							}
						});					
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The order is parsed first. Missing keys give null strings, 0f and 0, which disable the shop
	 * marker or make the radius zero. If getExtras returns null, the exception is caught, and only
	 * the order fallback in the overload has run.
	 */
	private void obtainShopInfoFromExtra(){
		try{
			Bundle extras = getIntent().getExtras();
			obtainShopInfoFromExtra(extras);
			shopLatitude = extras.getString(KEY_SHOP_LATITUDE);
			shopLongitude = extras.getString(KEY_SHOP_LONGITUDE);
			shopName = extras.getString(KEY_SHOP_NAME);
			subTotal = extras.getString(KEY_SUB_TOTAL);
			total = extras.getString(KEY_TOTAL);
			deliveryCost = extras.getFloat(KEY_DELIVERY_COST);
			estimatedDeliveryDelay = extras.getInt(KEY_ESTIMATED_DELIVERY_DELAY);
			deliveryRadio = extras.getInt(KEY_DELIVERY_RARIO);
		} catch(Exception ex){
			ex.printStackTrace();
		}			
	}
	
	/**
	 * Any failure, including a null bundle, ends with a new empty Order, so the later toJson in
	 * proceedWithAddressConfirmation has an object to serialize.
	 */
	private void obtainShopInfoFromExtra(Bundle extras){
		try{
			Gson jsonParser = new Gson();
			String orderJSON = extras.getString(CartFragment.KEY_ORDER);
			order = jsonParser.fromJson(orderJSON, Order.class);	     
			if (order == null)
				order = new Order();
		} catch(Exception ex){
			ex.printStackTrace();
			order = new Order();
		}			
	}
	
	/**
	 * The map is delivered asynchronously to onMapReady. Until then mMap is null.
	 */
	private void initializeMap() { 
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
		        .findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);		
	}
	
	/**
	 * The up arrow enabled here is handled in onOptionsItemSelected.
	 */
	private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try{
	        getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);          
	        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsingToolbarLayout);
			collapsingToolbarLayout.setTitle(getString(R.string.choose_address_title));
			getSupportActionBar().setTitle(R.string.choose_address_text); 			
		} catch (Exception ex) {
			ex.printStackTrace();			
		}       
	}
	
	/**
	 * Three outcomes. With no confirmed match, a dialog lets the user continue anyway, and the
	 * target screen then receives false with 0.0 coordinates. With a match beyond deliveryRadio, a
	 * warning still allows continuing. Otherwise the screen opens directly. For example, radius
	 * 3000 and distance 3200 shows the warning, while distance 2800 goes straight on.
	 */
	private void confirmButtonClick(){
		if(!isAddressConfirmed){
			AlertDialog.Builder builder = new AlertDialog.Builder(ChooseAdressActivity.this, R.style.AppCompatAlertDialogStyle);
			builder.setTitle(R.string.choose_address_no_dir_found_title);
			builder.setMessage(R.string.choose_address_no_dir_found_text);
			builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    // Blanking stops country, state and zip from an earlier match, later
                    // invalidated by editing, from travelling with an unconfirmed address.
                    cleanConfirmedAddress();
					proceedWithAddressConfirmation();
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			builder.show();	
		}else{
			LatLng myLatLong = new LatLng(latDirConfirmed, longDirConfirmed);
			float distance = Utils.getDistanceFloat(myLatLong, shopLatitude, shopLongitude);
			if(distance > deliveryRadio) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ChooseAdressActivity.this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(R.string.address_out_msg_title);
				builder.setMessage(R.string.address_out_msg);
				builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						proceedWithAddressConfirmation();
					}
				});
				builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				builder.show();
			}else {
				proceedWithAddressConfirmation();
			}
		}		
	}
	
	private void cleanConfirmedAddress(){
		countryConfirmed = "";
		stateConfirmed = "";
		zipcodeConfirmed = "";
	}
	
	/**
	 * Copies the current form text and confirmation state into extras. The serialized order and
	 * the shop totals are passed through, and KEY_IS_FROM_DELIVERY marks the request as a
	 * delivery. The launch uses INTENT_RESULT_CONFIRM_DELIVERY so onActivityResult can relay the
	 * outcome.
	 */
	private void proceedWithAddressConfirmation(){			
		boolean returnIsAddressConfirmed=this.isAddressConfirmed;			
		double returnLatitudeConfirmed=this.latDirConfirmed;
		double returnLongitudeConfirmed=this.longDirConfirmed;
		int returnEstimatedDeliveryDelay = this.estimatedDeliveryDelay;	
		String returnStreet = this.edittext_street.getText().toString();
		String returnNro = this.edittext_number.getText().toString();
		String returnLocalidad = this.edittext_localidad.getText().toString();
		String returnFloor = this.edittext_floor.getText().toString();
		String returnDepto = this.edittext_depto.getText().toString();
		String returnObs = this.edittext_obs.getText().toString();
		String address = Utils.getAddressComplete(returnStreet,
				returnNro, returnLocalidad, returnFloor, returnDepto);
		 					
		Intent intent = new Intent(ChooseAdressActivity.this, ConfirmDeliveryOrderActivity.class);
			  
    	Gson jsonParser = new Gson();
		String orderJson = jsonParser.toJson(order);
    	
    	//Enviamos order
        intent.putExtra(CartFragment.KEY_ORDER, orderJson);
        
		//Enviamos la lat y long de la direccion ingresada
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_ADDRESS_CONFIRMED, returnIsAddressConfirmed);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LATITUDE, String.valueOf(returnLatitudeConfirmed));
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LONGITUDE, String.valueOf(returnLongitudeConfirmed));
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ADDRESS, address);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_SUB_TOTAL, subTotal);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_TOTAL, total);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DELIVERY_COST, deliveryCost);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STREET, returnStreet);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_NUMBER, returnNro);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_FLOOR, returnFloor);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_DEPTO, returnDepto);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_LOCALIDAD, returnLocalidad);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_OBS, returnObs);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ESTIMATED_DELIVERY_DELAY, returnEstimatedDeliveryDelay);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_COUNTRY, countryConfirmed);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_STATE, stateConfirmed);
        intent.putExtra(ConfirmDeliveryOrderActivity.KEY_ZIP_CODE, zipcodeConfirmed);
		intent.putExtra(ConfirmDeliveryOrderActivity.KEY_IS_FROM_DELIVERY, true);
		startActivityForResult(intent, INTENT_RESULT_CONFIRM_DELIVERY);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
        // addShopMarker centres on the shop first. The newLatLngZoom below then replaces that view
        // with the user's position, or the default, at zoom 14.
        mMap = googleMap;
        addShopMarker();		
        try{
    		LatLng myPosition = MainActivity.myPosition;	
    		// A position of exactly 0.0, 0.0 in MainActivity.myPosition is treated as unknown. The
    		// camera then uses Constants.LATITUD_LONGITUD_DEFAULT and no reverse lookup is
    		// started.
    		if(myPosition.latitude == 0.0 && myPosition.longitude == 0.0) {
    			myPosition = Constants.LATITUD_LONGITUD_DEFAULT;	
    		} else {
    			initGetMyPosition(myPosition);
    		}
        	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, Constants.ZOOM_MAP_INIT_14));
        	mMap.getUiSettings().setZoomControlsEnabled(false);
        	mMap.getUiSettings().setScrollGesturesEnabled(true);
        	mMap.getUiSettings().setAllGesturesEnabled(true);
        	mMap.getUiSettings().setCompassEnabled(true);
        	mMap.getUiSettings().setMyLocationButtonEnabled(true);
		    // The my-location layer needs the fine-location permission, so it is turned on only
		    // when that permission is already granted. It is not requested here.
		    if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
		    	mMap.setMyLocationEnabled(true);
		    }			
        } catch (Exception ex) {
			ex.printStackTrace();			
		}           
	}
	
	/**
	 * Draws a filled circle of deliveryRadio metres around the shop and a marker whose snippet
	 * shows the radius in kilometres. For example, 2500 is shown as "2.50", formatted with the
	 * default locale's decimal separator.
	 */
	private void addShopMarker(){
        if(!TextUtils.isEmpty(shopLatitude) && !TextUtils.isEmpty(shopLongitude)) {
        	LatLng latLng = new LatLng(Float.parseFloat(shopLatitude), 
					Float.parseFloat(shopLongitude));
        	
        	int radioDelivery = deliveryRadio;        
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(latLng);
			circleOptions.fillColor(ContextCompat.getColor(this,R.color.colorCircleMapAddress));
			circleOptions.radius(radioDelivery);
			circleOptions.strokeColor(ContextCompat.getColor(this,R.color.colorCircleMapAddress));
			circleOptions.strokeWidth(5);			
	        mMap.addCircle(circleOptions);
	        
	        mMap.addMarker(new MarkerOptions().position(latLng)
			        .title(shopName))
			        .setSnippet(getString(R.string.choose_address_area_cobertura).concat(String.format("%.2f", radioDelivery/1000f)).concat(getString(R.string.choose_address_area_cobertura_km)));        
	        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
        
	}
		
	protected void initGetMyPosition(LatLng myPosition) {
        // The receiver is kept in mResultReceiver. Its reply for this request type only fills the
        // street, number and locality fields; it places no marker and sets no confirmation.
        mResultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.RECEIVER, mResultReceiver);
        intent.putExtra(FetchAddressIntentService.KEY_LATITUDE, String.valueOf(myPosition.latitude));
        intent.putExtra(FetchAddressIntentService.KEY_LONGITUDE, String.valueOf(myPosition.longitude));
        // 1 = find address by position
        intent.putExtra(FetchAddressIntentService.KEY_TYPE_FIND_ADDRESS, FetchAddressIntentService.BY_LATITUDE_LONGITUDE);
        startService(intent);
	}	
	
	/**
	 * Starts a forward lookup with a fresh receiver each time. Replies are routed by the result
	 * type that the service echoes back, not by which receiver instance gets them.
	 */
	protected void getPositionByAddress(String addressComplete){
        AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(FetchAddressIntentService.RECEIVER, resultReceiver);        
        intent.putExtra(FetchAddressIntentService.KEY_ADDRESS_COMPLETE, addressComplete);
        // 2 = find position by street address
        intent.putExtra(FetchAddressIntentService.KEY_TYPE_FIND_ADDRESS, FetchAddressIntentService.BY_FULL_ADDRESS);       
        startService(intent);
	}
	
	/**
	 * Built with new Handler() on the main thread by every caller, so onReceiveResult runs on the
	 * main thread and can update views and the map directly.
	 */
	class AddressResultReceiver extends ResultReceiver {
	    public AddressResultReceiver(Handler handler) {
	        super(handler);	        
	    }
	    
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	      	try{
	      		// Replies of any other type are ignored. In the reverse branch only the first
	      		// match is used. In the forward branch exactly one match is placed directly, any
	      		// other count goes to the chooser, and a failure code shows a not-found dialog.
	      		int typeSent = resultData.getInt(FetchAddressIntentService.RESULT_TYPE_RECEIVED);
	      		if(typeSent == FetchAddressIntentService.BY_LATITUDE_LONGITUDE) {
			        if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {			        	
			            Address addressObtained = (Address) resultData.getParcelableArrayList(FetchAddressIntentService.RESULT_DATA_KEY).get(0);
			            setAddressFieldsInForm(addressObtained);			            
			        }
			    } else if(typeSent == FetchAddressIntentService.BY_FULL_ADDRESS) {
			    	if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {
			            List<Address> addressObtained = resultData.getParcelableArrayList(FetchAddressIntentService.RESULT_DATA_KEY);
			            if(addressObtained.size() == 1){
			            	setPointInMapByAddress(addressObtained);
			            } else {
			            	setChooseCorrectAddress(addressObtained);
			            }
			        } else{
			        	showNoAddressFound(getString(R.string.choose_address_msg_not_found));			        		
			        }		            
			    }
	      	} catch (Exception ex) {
				ex.printStackTrace();
			}
	    }

        /**
         * The dialog has no buttons; it is closed by back or by touching outside it.
         */
        private void showNoAddressFound(String msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChooseAdressActivity.this, R.style.MyAlertDialogStyle);
            builder
                    .setTitle(R.string.choose_address_not_found_title)
                    .setMessage(msg);
            builder.create();
            builder.show();
        }

        /**
         * Places or moves the destination marker on the first match, zooms to 17, and fills the
         * form. It then records the match's coordinates as confirmed. The snippet joins the first
         * two address lines of the match.
         */
        private void setPointInMapByAddress(List<Address> addresses) {
			try{
	            Address addressObtained = addresses.get(0);
	            String address = addressObtained.getAddressLine(0) + ", " +
	            		addressObtained.getAddressLine(1);			            
	            LatLng latLng = new LatLng(addressObtained.getLatitude(), addressObtained.getLongitude());			            
	            		markerDeliveryDestination.position(latLng)
				           .title(getString(R.string.choose_address_dir_delivery))
				           .snippet(address)			           			           
				           .icon(BitmapDescriptorFactory.defaultMarker(210f));	  				           			            
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.ZOOM_MAP_INIT_17)); //Agrandamos el zoom de la camara
				// The first match adds the marker; later matches move it and update its snippet,
				// so the map holds one destination marker.
				if(!isAlreadyAdded) {
					mMarket = mMap.addMarker(markerDeliveryDestination);
					mMarket.showInfoWindow();
					isAlreadyAdded = true;
				}else {
					mMarket.setPosition(latLng);
					mMarket.setSnippet(address);
					mMarket.showInfoWindow();
				}
				
				appBarLayout.setExpanded(false, true);
				// If reading these values or filling the form throws, the three fields are blanked
				// so no partial data is sent. The confirmation below is still set.
				try{
                    countryConfirmed = addressObtained.getCountryCode();
                    stateConfirmed = addressObtained.getAdminArea();
                    zipcodeConfirmed = addressObtained.getPostalCode();
                    // Filling the fields fires the text watchers, which clear any earlier
                    // confirmation. This runs before setTextConfirmAddress(true), so the new
                    // confirmation is not undone.
                    setAddressFieldsInForm(addressObtained);
				}catch (Exception e){
                    cleanConfirmedAddress();
				}
	            setTextConfirmAddress(true, addressObtained.getLatitude(), addressObtained.getLongitude());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

        /**
         * Overwrites only street, number and locality; floor, apartment and notes keep what the
         * user typed. A null component leaves its field empty.
         */
        private void setAddressFieldsInForm(Address addressObtained) {
			String street = addressObtained.getThoroughfare();
			String number = addressObtained.getSubThoroughfare();
			String localidad = addressObtained.getLocality();	            

			// Set address
			edittext_street.setText(street);
			edittext_number.setText(number);
			edittext_localidad.setText(localidad);
		}

        /**
         * Each choice keeps up to the geocoder's first three address lines. Those lines become the
         * text for the follow-up search.
         */
        private void setChooseCorrectAddress(final List<Address> listAddress) {

			final Dialog alertDialog = new Dialog(ChooseAdressActivity.this, R.style.MyAlertDialogStyle);

			// Built in the same order as listAddress, so a tapped position i indexes both lists.
			final List<UserAddress> listUserAddress = new ArrayList<UserAddress>();
			for (int i = 0; i < listAddress.size(); i++) {

				UserAddress userAddress = new UserAddress();
				userAddress.setName(listAddress.get(i).getLocality());
				userAddress.setStreet(listAddress.get(i).getThoroughfare());
				userAddress.setNumber(listAddress.get(i).getSubThoroughfare());
				userAddress.setCity(listAddress.get(i).getLocality());
				// Only the lines that the match has are joined, so a missing one adds no "null".
				String addressLines = "";
				for (int line = 0; line <= Math.min(listAddress.get(i).getMaxAddressLineIndex(), 2); line++)
					addressLines += (line > 0 ? ", " : "") + listAddress.get(i).getAddressLine(line);
				userAddress.setAdditionalInformation(addressLines);

				listUserAddress.add(userAddress);
			}

			AddressListAdapterDialog addressAdapter = new AddressListAdapterDialog(ChooseAdressActivity.this, listUserAddress);

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.address_dialog_list_main, null);

			ListView lv = (ListView) view.findViewById(R.id.custom_list);
			lv.setAdapter(addressAdapter);


            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The chosen match fills the form, which clears any confirmation through the
					// watchers, and its joined lines are geocoded again. A single result is placed
					// on the map; several results open another chooser.
					alertDialog.dismiss();
					setAddressFieldsInForm(listAddress.get(i));
					getPositionByAddress(listUserAddress.get(i).getAdditionalInformation());
				}
			});

            alertDialog.setContentView(view);
            alertDialog.show();
		}

        }
    
	/**
	 * The unconfirmed form, used by the text watchers; the coordinates are reset to 0.0.
	 */
	private void setTextConfirmAddress(boolean isConfirmed){
		setTextConfirmAddress(isConfirmed, 0.0, 0.0);
	}
        
	/**
	 * The only place that assigns isAddressConfirmed and the confirmed coordinates. The caption,
	 * the button tint and the icon are updated in the same call so the button always reflects the
	 * flag that confirmButtonClick reads.
	 */
	private void setTextConfirmAddress(boolean isConfirmed, double latitude, 
			double longitude){
		try{
			if(isConfirmed){				
				txt_bottom_confirm_addres.setText(R.string.choose_address_found);
				button_confirm.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ChooseAdressActivity.this ,R.color.colorAccept)));				
				button_confirm.setImageDrawable(ContextCompat.getDrawable(ChooseAdressActivity.this,R.drawable.ic_done_white_24dp));	
			    isAddressConfirmed = true;
			    latDirConfirmed = latitude;
			    longDirConfirmed = longitude;			    
			} else {				
				txt_bottom_confirm_addres.setText(R.string.choose_address_not_found);
				button_confirm.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ChooseAdressActivity.this ,R.color.colorButtonOrder)));
				button_confirm.setImageDrawable(ContextCompat.getDrawable(ChooseAdressActivity.this,R.drawable.ic_action_confirm_black));
				isAddressConfirmed = false;
			    latDirConfirmed = 0.0;
			    longDirConfirmed = 0.0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
		}
			
	}
}
