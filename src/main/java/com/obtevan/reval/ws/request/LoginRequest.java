/*
 * Holds the fields of a login request as a plain bean: callers fill email, password and deviceid
 * through the setters and read them back unchanged through the getters, and the context goes
 * straight to RequestParent. A field that is never set stays null.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

/**
 * Email login (email, password, deviceid = the push token) and forgot password (email only).
 */
public class LoginRequest extends RequestParent {
    private String email;
    private String password;
    private String deviceid;

    public LoginRequest(Context mContext) {
        super(mContext);
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
