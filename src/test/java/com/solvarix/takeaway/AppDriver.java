package com.solvarix.takeaway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.entities.User;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests and the start: the backend stand-in on a free port of 127.0.0.1, the app's URL
 * setting pointed at it, the paused main looper run while Retrofit and Picasso work.
 */
public abstract class AppDriver {
    protected BackendServer backend;
    protected Application app;
    /** The MainActivity that startMain built, to pause, stop and destroy it as a user leaving the app does. */
    protected ActivityController<MainActivity> mainController;
    private HttpServer failingBackend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        BackendServer.cardPaymentsApproved = false;
        app = RuntimeEnvironment.getApplication();
        pointAppAt(backend.url());
        MainActivity.myPosition = new LatLng(0, 0);
    }

    /** Sets the app's backend URL preference and rebuilds its client on it, as MyApplication does at start. */
    protected void pointAppAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.PREFERENCES_URL_SERVICE_DATA, url).commit();
        MyApplication.buildRetrofit(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
        if (failingBackend != null) failingBackend.stop(0);
    }

    /** Points the app at a backend that answers every call with HTTP status 500 and no body. */
    protected void pointAppAtFailingBackend() throws IOException {
        if (failingBackend == null) {
            failingBackend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            failingBackend.createContext("/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failingBackend.start();
        }
        pointAppAt("http://127.0.0.1:" + failingBackend.getAddress().getPort() + "/");
    }

    /** Points the app at a port that takes its calls and never answers; they fail as on a lost network once the port is closed. */
    protected ServerSocket pointAppAtUnansweredPort() throws IOException {
        ServerSocket port = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pointAppAt("http://127.0.0.1:" + port.getLocalPort() + "/");
        return port;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(50);
        }
    }

    /** Runs the main looper for this long in real time, while calls that are out come back. */
    protected static void idleWhileCallsReturn(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in at the backend stand-in and stores user and token as MainActivity does with the sign-in screen's answer. */
    protected User signIn(String email, String password) throws Exception {
        String form = "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(backend.url() + "users/login"))
                .header("x-access-apikey", Constants.API_KEY_PREORDER_HEADER.split(": ")[1])
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        JsonObject answer = new JsonParser().parse(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        User user = new com.google.gson.Gson().fromJson(answer.get("data"), User.class);
        User.saveUserToPreferences(app, user);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preferences_key_user_token), answer.get("token").getAsString()).commit();
        return user;
    }

    protected MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts of the shown TextViews under a view, one a line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(200);
    }

    /** Whether the latest dialog has closed, or none was shown: a call's modal progress dialog takes the user's taps while it shows. */
    protected static boolean latestDialogClosed() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == null || !latest.isShowing();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    protected static Date hoursFromNow(int hours) {
        return new Date(System.currentTimeMillis() + hours * 3600000L);
    }

    /** In the shown select_time_layout dialog: the day in its date picker, hour:minute in its time picker, then OK. */
    protected static void chooseTime(Date when) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(when);
        AlertDialog time = pickDay(when);
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        picker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(cal.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** In the shown select_time_layout dialog: this day in its date picker, then Cancel. */
    protected static void pickDayThenCancel(Date day) {
        pickDay(day).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
    }

    /** The shown select_time_layout dialog, with this day set in its date picker. */
    private static AlertDialog pickDay(Date day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        AlertDialog time = dialog();
        time.findViewById(R.id.txtFechaSeleccionada).performClick();
        DatePickerDialog dates = (DatePickerDialog) dialog();
        dates.getDatePicker().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return time;
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
