/*
 * Shows a persistent red lost-connection snackbar while the network is down and hides it when it
 * returns. The receiver created in the constructor is registered for connectivity-change
 * broadcasts in onResume and unregistered in onPause, so it reacts only while the activity is in
 * the foreground. Subclasses must call configureSnackbar before a broadcast arrives; until then
 * the snackbar is null, and the resulting exception is caught and printed.
 */
package com.solvarix.takeaway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.solvarix.takeaway.common.ServiceManager;

public class BaseActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private Snackbar snackbar;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Written by the receiver on every broadcast.
     */
    private boolean isConnectionAvailable;

    public BaseActivity(){
        super();
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Network state is queried again on each broadcast rather than read from the
                    // intent.
                    ServiceManager serviceManager = new ServiceManager(context);
                    isConnectionAvailable = serviceManager.isNetworkAvailable();
                    if(isConnectionAvailable){
                        snackbar.dismiss();
                    }else{
                        snackbar.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context; onPause must unregister on that same context, or
        // unregistering throws.
        getApplicationContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onPause() {
        getApplicationContext().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    /**
     * The id must name a DrawerLayout in the current content view; the snackbar is indefinite, so
     * only the receiver's dismiss hides it.
     */
    protected void configureSnackbar(int draverLayoutId){
        drawerLayout = (DrawerLayout) findViewById(draverLayoutId);
        snackbar = Snackbar.make(drawerLayout, R.string.lost_connection, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.RED);
    }
}
