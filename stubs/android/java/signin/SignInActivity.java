// Stand-in for the outside sign-in service's screen: email and password checked by the backend's users/login.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs email and password to {base}users/login off the main thread. A success ends the screen
 * with RESULT_OK and the String extras "user" (the user JSON) and "token"; a refusal shows the
 * message of the answer's code and stays.
 */
public class SignInActivity extends Activity {
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_TOKEN = "token";

    private EditText email;
    private EditText password;
    private TextView error;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_activity);
        email = (EditText) findViewById(R.id.signin_email);
        password = (EditText) findViewById(R.id.signin_password);
        error = (TextView) findViewById(R.id.signin_error);
        button = (Button) findViewById(R.id.signin_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(final String emailText, final String passwordText) {
        button.setEnabled(false);
        error.setVisibility(View.GONE);
        final String base = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Constants.PREFERENCES_URL_SERVICE_DATA, Constants.BASE_URL_SERVER_DATA);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject answer = null;
                try {
                    answer = post(base + "users/login", "email=" + URLEncoder.encode(emailText, "UTF-8")
                            + "&password=" + URLEncoder.encode(passwordText, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JsonObject result = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onAnswer(result);
                    }
                });
            }
        }).start();
    }

    private static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            String[] apiKey = Constants.API_KEY_PREORDER_HEADER.split(":", 2);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty(apiKey[0].trim(), apiKey[1].trim());
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    private void onAnswer(JsonObject answer) {
        if (isFinishing()) {
            return;
        }
        button.setEnabled(true);
        if (answer != null && answer.has("success") && answer.get("success").getAsBoolean()
                && answer.has("token") && answer.has("data")) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_USER, answer.get("data").toString());
            intent.putExtra(EXTRA_TOKEN, answer.get("token").getAsString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (answer != null && answer.has("code")) {
            showError(Utils.getMessageFromCode(this, answer.get("code").getAsInt()));
        } else {
            showError(getString(R.string.signin_error_connection));
        }
    }

    private void showError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }
}
