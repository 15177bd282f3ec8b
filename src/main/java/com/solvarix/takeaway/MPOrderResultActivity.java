/*
 * Shows the result of a payment for an order. The caller passes the order as JSON, a service
 * message, an error flag and a card type in the intent extras. The screen displays the message,
 * payment id, total, card logo and status icon, plus the payment time on success. Back is
 * disabled, so the accept action is the only way out; it returns RESULT_OK on success and
 * RESULT_CANCELED on error. obtainValuesFromExtra must run before configureUI, which reads the
 * fields it fills.
 */
package com.solvarix.takeaway;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.entities.Order;

import java.text.SimpleDateFormat;

public class MPOrderResultActivity extends AppCompatActivity {
	public static String KEY_MESSAGE_FROM_SERVICE = "KEY_MESSAGE_FROM_SERVICE";
	public static String KEY_IS_ERROR = "KEY_IS_ERROR";
	public static String KEY_CARD_TYPE = "KEY_CARD_TYPE";

	private TextView txtMsgResult;
	private TextView txtTotal;
	private TextView txtOperacion;
	private TextView txtMedioDePago;
	private TextView txtFecha;
	private ImageView imgCard;
	private ImageView imgIcon;
	Order order;
	/**
	 * Day/month/year pattern with 24-hour time, used only for the payment timestamp.
	 */
	SimpleDateFormat dateFormatTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	boolean isError;
	String messageResult;
	String cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mporder_result);

		obtainValuesFromExtra();
		initUI();
		configureUI();
		setToolbar();
	}

	/**
	 * Not calling super leaves the back key with no effect.
	 */
	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.acept_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		switch (id) {
			case R.id.acept:
				// setResult must come before finish so the caller receives the result.
				setResult(isError ? RESULT_CANCELED : RESULT_OK, null);
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void initUI(){
		txtMsgResult = (TextView)findViewById(R.id.txtMsgResult);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
		txtMedioDePago = (TextView) findViewById(R.id.txtMedioDePago);
		txtOperacion = (TextView) findViewById(R.id.txtOperacion);
		txtFecha = (TextView) findViewById(R.id.txtFecha);
		imgCard = (ImageView) findViewById(R.id.img_card);
		imgIcon = (ImageView) findViewById(R.id.img_icon);
	}

	private void configureUI(){
		txtMsgResult.setText(messageResult);
		txtOperacion.setText(order.getPaymentId());
		// Formats with two decimals using the default locale's separator; for example, a total of
		// 12.5 shows as "$ 12.50".
		txtTotal.setText("$ ".concat(String.format("%.2f", order.getTotal())));
		txtMedioDePago.setText(cardType);

		// getTypeByValue maps the cardType string to a TypeCard; the AMEX constant it is called on
		// is not the result. VISA, MASTER and AMEX get their logos, and any other type gets the
		// cash icon.
		switch (Constants.TypeCard.AMEX.getTypeByValue(cardType)){
			case VISA:
				imgCard.setImageResource(R.drawable.ico_tc_visa);
				break;
			case MASTER:
				imgCard.setImageResource(R.drawable.ico_tc_master);
				break;
			case AMEX:
				imgCard.setImageResource(R.drawable.ico_tc_amex);
				break;
			default:
				imgCard.setImageResource(R.drawable.mpsdk_icon_cash);
				break;
		}

		imgIcon.setImageResource(isError ? R.drawable.mpsdk_ic_rejected : R.drawable.mpsdk_ic_approved);
		// The date is shown only on success; on error the field is blanked.
		txtFecha.setText(isError ? "" : dateFormatTime.format(order.getPayTimestamp()));
	}

	private void setToolbar(){

		String msgTitleOk = "Order exitosa";
		String msgTitleError = "Ocurrió un error";
		try {
			// Tries the framework action bar first. If that throws, for instance because it is
			// null under AppCompat, the support action bar gets the title.
			getActionBar().setTitle(isError ? msgTitleError : msgTitleOk);
		} catch (Exception e) {
			try {
				getSupportActionBar().setTitle(isError ? msgTitleError : msgTitleOk );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void obtainValuesFromExtra(){
		try {
			// Get order and payment info
			Bundle bundle = getIntent().getExtras();
			// The order is parsed first. With no extras, the inner catch still sets an empty
			// Order, while the outer catch leaves messageResult and cardType null and isError
			// false.
			obtainShopInfoFromExtra(bundle);
			messageResult = bundle.getString(KEY_MESSAGE_FROM_SERVICE, "");
			isError = bundle.getBoolean(KEY_IS_ERROR, false);
			// A missing card type falls back to VISA's value.
			cardType = bundle.getString(KEY_CARD_TYPE, Constants.TypeCard.VISA.getValue());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void obtainShopInfoFromExtra(Bundle b) {
		try {
			Gson jsonParser = new Gson();
			String orderJSON = b.getString(CartFragment.KEY_ORDER);
			// A missing or unparseable order falls back to an empty Order so configureUI still has
			// an object to read; Gson gives null for a missing one instead of throwing.
			order = jsonParser.fromJson(orderJSON, Order.class);
			if (order == null)
				order = new Order();
		} catch (Exception ex) {
			ex.printStackTrace();
			order = new Order();
		}

	}
}
