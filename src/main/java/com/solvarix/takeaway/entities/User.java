/*
 * Holds the signed-in user's id, names, email and phone, and stores a whole user as one Gson JSON
 * string under a single key of the default shared preferences. Saving null clears the stored user,
 * and a read then returns null, so a null result means nobody is signed in. The constructor
 * empties every field.
 */
package com.solvarix.takeaway.entities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The signed-in user, kept as JSON in the default shared preferences.
 */
public class User {

    private static final String PREFERENCES_KEY_USER = "PREFERENCES_USER";

    private int userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public User() {
        empty();
    }

    /**
     * Returns null when no user is stored.
     */
    public static User getUserFromPreferences(Context context) {
        // A missing key and a stored empty string both yield "", which maps to null; any other
        // value is parsed by Gson into a new User.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCES_KEY_USER, "");
        return json.equals("") ? null : new Gson().fromJson(json, User.class);
    }

    public static void saveUserToPreferences(Context context, User user) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after the save already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREFERENCES_KEY_USER, user == null ? "" : new Gson().toJson(user)).apply();
    }

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void empty() {
        this.userId = 0;
        this.firstName = "";
        this.lastName = "";
        this.email = "";
        this.phone = "";
    }
}
