/*
 * Holds sign-up values: username, email, password, phone, an int role, address, device id and
 * token, a profile image, names, a store name, a social id and coordinates. Unlike the other
 * request classes, the fields have no access modifier, so code in the same package can read or
 * assign them directly without the setters. The constructor only forwards the context to
 * RequestParent, which sets the request language.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class RegisterRequest extends RequestParent {
    String username;
    String email;
    String password;
    String phoneno;
    /**
     * Int role that reads 0 until set, and no allowed values are checked here.
     */
    int userrole;
    String address;
    /**
     * deviceid and device_token are separate strings, each set on its own.
     */
    String deviceid;
    String device_token;
    String profile_image;

    /**
     * Several fields share one declaration; each starts null and has its own getter and setter.
     */
    String firstname,storename,lastname,facebookid;
    /**
     * Coordinates stay strings and are passed on without parsing.
     */
    String latitude,longitude;

    public RegisterRequest(Context mContext) {
        super(mContext);
    }

    public String getAddress() {
        return address;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookid() {
        return facebookid;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getStorename() {
        return storename;
    }

    public String getUsername() {
        return username;
    }

    public int getUserrole() {
        return userrole;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserrole(int userrole) {
        this.userrole = userrole;
    }
}
