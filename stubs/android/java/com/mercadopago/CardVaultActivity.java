// Stand-in for the MercadoPago SDK's card vault screen (com.mercadopago.CardVaultActivity): a new card becomes a token.
package com.mercadopago;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mercadopago.exceptions.MPException;
import com.mercadopago.model.ApiException;
import com.mercadopago.model.DecorationPreference;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;
import com.mercadopago.util.JsonUtil;
import com.mercadopago.views.CardVaultActivityView;
import com.solvarix.takeaway.R;

import java.util.Calendar;

/**
 * Takes card number, expiry, security code and holder; hands back RESULT_OK with the extras "token"
 * and "paymentMethod" (JSON). The payment method is the number's brand: visa (4), master (51-55),
 * amex (34, 37). Without a public key the start is invalid, and leaving gives RESULT_CANCELED with
 * the extra "mpException".
 */
public class CardVaultActivity extends Activity implements CardVaultActivityView {
    public static final String EXTRA_PUBLIC_KEY = "publicKey";
    public static final String EXTRA_DECORATION_PREFERENCE = "decorationPreference";

    private String publicKey;
    private String invalidStartMessage;
    private TextView title;
    private EditText cardNumber;
    private EditText expiryMonth;
    private EditText expiryYear;
    private EditText securityCode;
    private EditText cardholderName;
    private TextView errorText;
    private Button nextButton;
    private Token token;
    private PaymentMethod paymentMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpsdk_activity_card_vault);
        title = (TextView) findViewById(R.id.mpsdk_card_vault_title);
        cardNumber = (EditText) findViewById(R.id.mpsdk_card_number);
        expiryMonth = (EditText) findViewById(R.id.mpsdk_expiry_month);
        expiryYear = (EditText) findViewById(R.id.mpsdk_expiry_year);
        securityCode = (EditText) findViewById(R.id.mpsdk_security_code);
        cardholderName = (EditText) findViewById(R.id.mpsdk_cardholder_name);
        errorText = (TextView) findViewById(R.id.mpsdk_error_text);
        nextButton = (Button) findViewById(R.id.mpsdk_next_button);

        String decoration = getIntent().getStringExtra(EXTRA_DECORATION_PREFERENCE);
        if (decoration != null) {
            DecorationPreference preference = JsonUtil.getInstance().fromJson(decoration, DecorationPreference.class);
            if (preference.getBaseColor() != null) {
                title.setBackgroundColor(preference.getBaseColor());
                title.setTextColor(Color.WHITE);
            }
        }

        publicKey = getIntent().getStringExtra(EXTRA_PUBLIC_KEY);
        if (publicKey == null || publicKey.trim().length() == 0) {
            onInvalidStart(getString(R.string.mpsdk_error_no_public_key));
        } else {
            onValidStart();
        }
    }

    @Override
    public void onValidStart() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createToken();
            }
        });
    }

    @Override
    public void onInvalidStart(String message) {
        invalidStartMessage = message;
        startErrorView(message);
        nextButton.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        if (invalidStartMessage != null) {
            Intent intent = new Intent();
            intent.putExtra("mpException", JsonUtil.getInstance().toJson(new MPException(invalidStartMessage, "invalid start: no public key")));
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private void createToken() {
        String number = cardNumber.getText().toString().replaceAll("[ -]", "");
        String brand = brandOf(number);
        int month = parse(expiryMonth.getText().toString());
        int year = parse(expiryYear.getText().toString());
        if (year >= 0 && year < 100) {
            year += 2000;
        }
        String code = securityCode.getText().toString();
        String holder = cardholderName.getText().toString().trim();
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;

        if (brand == null || number.length() != ("amex".equals(brand) ? 15 : 16) || !luhn(number)) {
            startErrorView(getString(R.string.mpsdk_invalid_card_number));
        } else if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
            startErrorView(getString(R.string.mpsdk_invalid_expiry_date));
        } else if (!code.matches("[0-9]+") || code.length() != ("amex".equals(brand) ? 4 : 3)) {
            startErrorView(getString(R.string.mpsdk_invalid_cvv_length, code.length()));
        } else if (holder.length() == 0) {
            startErrorView(getString(R.string.mpsdk_invalid_card_holder_name));
        } else {
            errorText.setVisibility(View.GONE);
            // The token is made on the device with a random id and no request, whereas the
            // MercadoPago SDK asks MercadoPago's API for a card token.
            token = new Token(publicKey, null, number, month, year, holder, code.length());
            paymentMethod = new PaymentMethod(brand, "visa".equals(brand) ? "Visa" : "master".equals(brand) ? "Mastercard" : "American Express");
            finishWithResult();
        }
    }

    /**
     * Knows only three brands by fixed prefixes; the MercadoPago SDK instead matches the number
     * against the payment methods it loads from the API.
     */
    private static String brandOf(String number) {
        if (!number.matches("[0-9]{2,}")) {
            return null;
        }
        int prefix = Integer.parseInt(number.substring(0, 2));
        if (number.startsWith("4")) {
            return "visa";
        } else if (prefix >= 51 && prefix <= 55) {
            return "master";
        } else if (prefix == 34 || prefix == 37) {
            return "amex";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** No issuer or installments to choose here: the card's brand is the payment method. */
    @Override
    public void startIssuersActivity() {
    }

    @Override
    public void startInstallmentsActivity() {
    }

    @Override
    public void startErrorView(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void startErrorView(String message, String error) {
        startErrorView(message);
    }

    @Override
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("token", JsonUtil.getInstance().toJson(token));
        intent.putExtra("paymentMethod", JsonUtil.getInstance().toJson(paymentMethod));
        setResult(RESULT_OK, intent);
        finish();
        overrideTransitionSlideOutIn();
    }

    @Override
    public void overrideTransitionHold() {
        overridePendingTransition(0, 0);
    }

    @Override
    public void overrideTransitionSlideOutIn() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void showApiExceptionError(ApiException exception) {
        startErrorView(exception.getMessage(), exception.getError());
    }
}
