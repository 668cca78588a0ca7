/*
 * Holds a user's delivery settings: a method code, a verification document string, a minimum order
 * amount, an average delivery time, emirate fields, and an address with its coordinates. Every
 * field is set and read back as given; amounts, times and coordinates stay strings, so any parsing
 * or formatting happens outside this class. The constructor passes the context to RequestParent,
 * which sets the request language.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class DeliveryMethodRequest extends RequestParent {
    private long userId;
    /**
     * Int code that reads 0 until set, and no value is checked here.
     */
    private int delivery_method;

    private String verification_doc;
    private String min_order_amount;
    private String avg_delivery_time;
    /**
     * Kept as a string here, unlike the long emirate_id in MyOrderRequest, so moving a value
     * between the two needs a conversion.
     */
    private String emirate_id;
    /**
     * A single string, not a collection, whose contents pass through untouched.
     */
    private String emirate_array;
    private String address_info;

    private String address;
    private String address_latitude;
    private String address_longitude;

    public DeliveryMethodRequest(Context mContext) {
        super(mContext);
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_info() {
        return address_info;
    }

    public String getAddress_latitude() {
        return address_latitude;
    }

    public String getAddress_longitude() {
        return address_longitude;
    }

    public String getAvg_delivery_time() {
        return avg_delivery_time;
    }

    public int getDelivery_method() {
        return delivery_method;
    }

    public String getEmirate_array() {
        return emirate_array;
    }

    public String getEmirate_id() {
        return emirate_id;
    }

    public String getMin_order_amount() {
        return min_order_amount;
    }

    public long getUserId() {
        return userId;
    }

    public String getVerification_doc() {
        return verification_doc;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_info(String address_info) {
        this.address_info = address_info;
    }

    public void setAddress_latitude(String address_latitude) {
        this.address_latitude = address_latitude;
    }

    public void setAddress_longitude(String address_longitude) {
        this.address_longitude = address_longitude;
    }

    public void setAvg_delivery_time(String avg_delivery_time) {
        this.avg_delivery_time = avg_delivery_time;
    }

    public void setDelivery_method(int delivery_method) {
        this.delivery_method = delivery_method;
    }

    public void setEmirate_array(String emirate_array) {
        this.emirate_array = emirate_array;
    }

    public void setEmirate_id(String emirate_id) {
        this.emirate_id = emirate_id;
    }

    public void setMin_order_amount(String min_order_amount) {
        this.min_order_amount = min_order_amount;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVerification_doc(String verification_doc) {
        this.verification_doc = verification_doc;
    }
}
