/*
 * Holds the profile values a user may send: names, old and new passwords, two phone fields, a
 * description, profile and cover image strings, location text and coordinates, a store name, an
 * SMS code, a category id, a market status and a dev int. All are plain accessors, so unset
 * strings stay null and numbers stay 0. Two fields carry Jackson @JsonProperty names, which fix
 * their JSON keys whatever naming strategy the mapper applies.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfileRequest extends RequestParent {
    private long userId;
    private String firstname;
    private String lastname;
    /**
     * Both passwords are stored as given and returned unchanged, and nothing here compares them.
     */
    private String oldpassword;
    private String newpassword;
    /**
     * Pins the Jackson key to "phone_number", and this field and phoneno are separate, so setting
     * one leaves the other unchanged.
     */
    @JsonProperty("phone_number")
   private String phone_number;
   private String phoneno;
   private String user_desc;
    private String profile_image;
    private String coverImage;
   private String location;
   private String latitude;
    private String longitude;
    private String storename;
    /**
     * Pinned to the key "sms_code" for Jackson; it is a plain string with no length or format
     * check.
     */
    @JsonProperty("sms_code")
    private String sms_code;
    /**
     * category_id, market_status and dev are primitives that read 0 until set, so an unset value
     * cannot be told apart from an explicit 0.
     */
    private long category_id;
    private int market_status;
    private int dev;

    public ProfileRequest(Context context) {
        super(context);
    }

    public long getCategory_id() {
        return category_id;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public int getDev() {
        return dev;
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

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getMarket_status() {
        return market_status;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getSms_code() {
        return sms_code;
    }

    public String getStorename() {
        return storename;
    }

    public long getUserId() {
        return userId;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setDev(int dev) {
        this.dev = dev;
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

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMarket_status(int market_status) {
        this.market_status = market_status;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }
}
