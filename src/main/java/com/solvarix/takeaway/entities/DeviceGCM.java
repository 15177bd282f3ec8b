/*
 * Holds one device's push-token record: current and previous token strings, a push flag, a version
 * number and a user id, each read and written through a plain getter and setter.
 */
package com.solvarix.takeaway.entities;

public class DeviceGCM {
    /**
     * Both token strings start empty rather than null; push and version start at 1 and user_id at
     * 0.
     */
    private String gcm_token = "";
    private int push = 1;
    private int version = 1;
    private String gcm_token_previous = "";
    private int user_id = 0;

    public String getGcm_token() {
        return gcm_token;
    }

    public void setGcm_token(String gcm_token) {
        this.gcm_token = gcm_token;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getGcm_token_previous() {
        return gcm_token_previous;
    }

    public void setGcm_token_previous(String gcm_token_previous) {
        this.gcm_token_previous = gcm_token_previous;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

}
