/*
 * Turns either an address text or a latitude/longitude pair into Address results with the platform
 * Geocoder and posts them back through a ResultReceiver. IntentService calls onHandleIntent on its
 * worker thread, one intent at a time; it reads KEY_TYPE_FIND_ADDRESS into a field and dispatches
 * to the matching lookup. Each lookup copies the receiver from the RECEIVER extra into mReceiver,
 * which must happen before a result is sent, and both delivery overloads put the payload under
 * RESULT_DATA_KEY and echo the stored type under RESULT_TYPE_RECEIVED.
 */
package com.solvarix.takeaway.common;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.solvarix.takeaway.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver mReceiver;
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public static final String PACKAGE_NAME =
            "com.solvarix.preoder";

    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";
    public static final String RESULT_TYPE_RECEIVED = PACKAGE_NAME +
            "RESULT_TYPE_RECEIVED";

    // extra data
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";

    // tipo de busqueda a realizar por Geoencoding
    public static final int BY_LATITUDE_LONGITUDE = 1;
    public static final int BY_FULL_ADDRESS = 2;
    public static final String KEY_TYPE_FIND_ADDRESS = "KEY_TYPE_FIND_ADDRESS"; // type to find address

    public static final String KEY_ADDRESS_COMPLETE = "KEY_ADDRESS_COMPLETE";
    public static final String KEY_LATITUDE = "KEY_LATITUDE";
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    private int typeFindAddressReceived;

    public FetchAddressIntentService(){
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        // A missing extra yields 0, which matches neither BY_LATITUDE_LONGITUDE (1) nor
        // BY_FULL_ADDRESS (2), so it falls to the default branch.
        typeFindAddressReceived = intent.getIntExtra(KEY_TYPE_FIND_ADDRESS, 0);

        switch (typeFindAddressReceived){
            case BY_LATITUDE_LONGITUDE:
                getAddressByLatLong(intent);
                break;
            case BY_FULL_ADDRESS:
                getAddressByAdress(intent);
                break;
            default:
                returnTypeNotSupported();
        }
    }

    private void returnTypeNotSupported(){
        deliverResultToReceiver(FAILURE_RESULT, getString(R.string.getch_address_servide_not_supported_type));
    }

    private void getAddressByAdress(Intent intent){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "";
        String addressComplete = intent.getStringExtra(KEY_ADDRESS_COMPLETE);
        mReceiver = intent.getParcelableExtra(RECEIVER);

        List<Address> addresses = null;
        // Forward lookup asks for up to 5 matches; the coordinate lookup below asks for 1.
        int MAX_ADDRESS_FOUND = 5;

        try{
            addresses = geocoder.getFromLocationName(addressComplete, MAX_ADDRESS_FOUND);
        }catch (IOException ioException){
            errorMessage = getString(R.string.service_not_available);
            ioException.printStackTrace();
        }catch (IllegalArgumentException illegalArgumentException){
            // Here a null address text is what makes getFromLocationName throw
            // IllegalArgumentException; it is reported with the same string resource as the
            // coordinate lookup.
            errorMessage = getString(R.string.invalid_lat_long);
            illegalArgumentException.printStackTrace();
        }

        // errorMessage is still empty only when no exception was caught, so a null or empty result
        // then reports not_address_found; a message set by a catch is kept.
        if(addresses == null || addresses.size() == 0){
            if(errorMessage.isEmpty())
                errorMessage = getString(R.string.not_address_found);

            // send the error to the ui
            deliverResultToReceiver(FAILURE_RESULT, errorMessage);
        }else {
            deliverResultToReceiver(SUCCESS_RESULT, addresses);
        }
    }

    private void getAddressByLatLong(Intent intent){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "";
        String latitude = intent.getStringExtra(KEY_LATITUDE);
        String longitude = intent.getStringExtra(KEY_LONGITUDE);
        mReceiver = intent.getParcelableExtra(RECEIVER);

        List<Address> addresses = null;
        try{
            // Text that parseDouble cannot read throws NumberFormatException, which extends
            // IllegalArgumentException and so reaches the second catch. Latitudes outside -90 to
            // 90 or longitudes outside -180 to 180 reach the same catch.
            addresses = geocoder.getFromLocation(
                            Double.parseDouble(latitude),
                            Double.parseDouble(longitude),
                            // get just a single address
                            1
                    );
        }catch (IOException ioException){
            errorMessage = getString(R.string.service_not_available);
            ioException.printStackTrace();
        }catch (IllegalArgumentException illegalArgumentException){
            errorMessage = getString(R.string.invalid_lat_long);
            illegalArgumentException.printStackTrace();
        }

        if(addresses == null || addresses.size() == 0){
            if(errorMessage.isEmpty())
                errorMessage = getString(R.string.not_address_found);

            // send the error to the ui
            deliverResultToReceiver(FAILURE_RESULT, errorMessage);
        }else {
            deliverResultToReceiver(SUCCESS_RESULT, addresses);
        }
    }

    /**
     * The message goes under RESULT_DATA_KEY, the key the list overload uses for addresses, so the
     * receiver tells them apart by result code: FAILURE_RESULT 1 versus SUCCESS_RESULT 0.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        // Echoing the request type lets one receiver that serves both lookups tell which request
        // this result answers.
        bundle.putInt(RESULT_TYPE_RECEIVED, typeFindAddressReceived);
        mReceiver.send(resultCode, bundle);
    }

    private void deliverResultToReceiver(int resultCode, List<Address> addresses) {
        Bundle bundle = new Bundle();
        // The cast needs the list object to be an ArrayList at runtime; Address is Parcelable, so
        // the list can be stored in the Bundle.
        bundle.putParcelableArrayList(RESULT_DATA_KEY, (ArrayList<? extends Parcelable>) addresses);
        bundle.putInt(RESULT_TYPE_RECEIVED, typeFindAddressReceived);
        mReceiver.send(resultCode, bundle);
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
