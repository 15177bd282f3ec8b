/*
 * First screen of the delivery order wizard, offering a takeaway card and a delivery card.
 * onCreate reads the order from the launching intent as JSON, then enables each card only if the
 * order's shop offers that mode. Takeaway opens ConfirmDeliveryOrderActivity and delivery opens
 * WizardStep2Activity; both get the order re-serialized as JSON and are started for a result. When
 * that result is RESULT_OK this screen also finishes with RESULT_OK, so a completed order closes
 * the whole chain.
 */
package com.solvarix.takeaway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvarix.takeaway.entities.Order;

public class WizardStep1Activity extends AppCompatActivity {
    
    CardView cardViewTakeAway,cardViewDelivery;
    Gson jsonParser;
    private Order order;
    TextView txtDelivery;
    TextView txtRetiraDelShop;
    WizardControl wizardControl;
    /**
     * Request code used for both follow-up screens; onActivityResult acts only on results carrying
     * it.
     */
    public static int REQUEST_CODE_WIZARD = 2;

    /**
     * Order of steps matters: views must be bound before configureUI attaches listeners, and the
     * order must be read first because configureUI queries its shop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_step1);
        initToolbar();
        initUi();
        obtainShopInfoFromExtra();
        configureUI();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
         super.onActivityResult(requestCode, resultCode, data); 
         // A RESULT_OK from either follow-up screen is passed on to this screen's caller with no
         // data, then this screen finishes; any other result code keeps it open so the user can
         // choose again.
         if(requestCode == REQUEST_CODE_WIZARD) { 
            if(resultCode == RESULT_OK){      
                setResult(RESULT_OK, null);
                finish();
            }
        }
    }

    // ===========================================================
    // PRIVATE METHODS
    // ===========================================================
    private void initUi() {
        wizardControl = (WizardControl) findViewById(R.id.wizard);
        cardViewTakeAway = (CardView) findViewById(R.id.card_view_takeaway);
        cardViewDelivery = (CardView) findViewById(R.id.card_view_delivery);
        txtDelivery = (TextView) findViewById(R.id.txt_delivery);
        txtRetiraDelShop = (TextView) findViewById(R.id.txt_retira_del_shop);  
        jsonParser = new Gson();   
    }

    private void configureUI() {
        wizardControl.setStatesWizard(1);
        // Takeaway goes straight to ConfirmDeliveryOrderActivity, skipping WizardStep2Activity.
        cardViewTakeAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent deliveryIntent = new Intent(WizardStep1Activity.this, ConfirmDeliveryOrderActivity.class);
                    // The order is serialized at click time, so the next screen receives it as
                    // JSON under the same key this screen read it from.
                    String orderJson = jsonParser.toJson(order);
                    deliveryIntent.putExtra(CartFragment.KEY_ORDER, orderJson);
                    startActivityForResult(deliveryIntent, REQUEST_CODE_WIZARD);
            }
        });  
        cardViewDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent deliveryIntent = new Intent(WizardStep1Activity.this, WizardStep2Activity.class);
                String orderJson = jsonParser.toJson(order);
                deliveryIntent.putExtra(CartFragment.KEY_ORDER, orderJson);
                startActivityForResult(deliveryIntent, REQUEST_CODE_WIZARD);
            }
        });
        // Each card is enabled only when the shop offers that mode, and a disabled card also gets
        // its label greyed out.
        cardViewDelivery.setEnabled(order.getShop().isDeliveryAvailable());
        if(!order.getShop().isDeliveryAvailable()){
            txtDelivery.setTextColor(Color.LTGRAY);
        }

        cardViewTakeAway.setEnabled(order.getShop().isTakeawayAvailable());
        if(!order.getShop().isTakeawayAvailable()){
            txtRetiraDelShop.setTextColor(Color.LTGRAY);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null; the catch logs that case and leaves the toolbar
        // without up button or title instead of crashing onCreate.
        try{
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.wizard_delivery_1);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Always leaves order non-null. Missing extras throw inside the try and fall back to a new
     * Order, and a null parse result, such as from an absent JSON string, is replaced the same
     * way.
     */
    private void obtainShopInfoFromExtra() {
        try {
            Gson jsonParser = new Gson();
            Bundle extras = getIntent().getExtras();
            String orderJSON = extras.getString(CartFragment.KEY_ORDER);
            order = jsonParser.fromJson(orderJSON, Order.class);
            if (order == null)
                order = new Order();
        } catch (Exception ex) {
            ex.printStackTrace();
            order = new Order();
        }
    }
}
