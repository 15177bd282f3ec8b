package com.solvarix.takeaway;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.solvarix.takeaway.common.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {

    public static Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        buildRetrofit(this);
    }

    /**
     * Builds the client on the base URL held in the preference PREFERENCES_URL_SERVICE_DATA
     * (default BASE_URL_SERVER_DATA); call it again after changing that preference.
     */
    public static void buildRetrofit(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.PREFERENCES_URL_SERVICE_DATA, Constants.BASE_URL_SERVER_DATA);
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat(Constants.DATE_FORMAT_RETROFIT).create()))
                .build();
    }
}
