/*
 * Carries one address: owner and address ids, type, address text, country, city, state, postal
 * code, coordinates and a default flag, each read and written through plain accessors. Coordinates
 * are kept as strings, so no parsing or range check happens here, and the constructor only hands
 * the context to RequestParent for the request language.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class AddressRequest extends RequestParent {
    private long userId;
    private String address_info;
    private long addr_id;
    /**
     * Starts as "Home", so a request whose type is never set still reports "Home", while
     * setAddress_type(null) replaces it with null.
     */
    private String address_type = "Home";
    private String address;
    private String country;
    private String city;
    private String state;
    private String postal_code;
    private String latitude;
    private String longitude;
    /**
     * Int flag that reads 0 until set, and no other values are rejected.
     */
    private int is_default;

    /**
     * One class-wide slot shared by the whole process, not tied to any instance and not assigned
     * in this class, so whatever instance was last stored here stays until it is overwritten.
     */
    public static AddressRequest addressRequest;

    public long getAddr_id() {
        return addr_id;
    }

    public AddressRequest(Context mContext) {
        super(mContext);
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_info() {
        return address_info;
    }

    public String getAddress_type() {
        return address_type;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getState() {
        return state;
    }

    public long getUserId() {
        return userId;
    }

    public void setAddr_id(long addr_id) {
        this.addr_id = addr_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_info(String address_info) {
        this.address_info = address_info;
    }

    public void setAddress_type(String address_type) {
        this.address_type = address_type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
