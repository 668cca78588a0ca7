/*
 * Holds the parameters of a store-list request as plain mutable fields. It is built with an
 * Android Context that goes to RequestParent, then filled through setters before use.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class StoreListRequest extends RequestParent {
    /**
     * Fields no setter touches keep Java defaults. The numeric ones stay 0 and the strings stay
     * null, so an unset id cannot be told apart from an explicit 0.
     */
    private long category_id;
    private String search_text;
    private long emirate_id;
    private long chef_id;
    private int delivery_method;
    /**
     * Coordinates are stored as strings, so nothing here parses or range-checks them; whatever
     * text the caller passes is kept as given.
     */
    private String longitude;
    private String latitude;
    private int offset;
    private int is_refresh;

    /**
     * The context goes only to the parent constructor; this class keeps no field holding it.
     */
    public StoreListRequest(Context context) {
        super(context);
    }

    public long getCategory_id() {
        return category_id;
    }

    public long getChef_id() {
        return chef_id;
    }

    public int getDelivery_method() {
        return delivery_method;
    }

    public long getEmirate_id() {
        return emirate_id;
    }

    public int getIs_refresh() {
        return is_refresh;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getOffset() {
        return offset;
    }

    public String getSearch_text() {
        return search_text;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public void setChef_id(long chef_id) {
        this.chef_id = chef_id;
    }

    public void setDelivery_method(int delivery_method) {
        this.delivery_method = delivery_method;
    }

    public void setEmirate_id(long emirate_id) {
        this.emirate_id = emirate_id;
    }

    public void setIs_refresh(int is_refresh) {
        this.is_refresh = is_refresh;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearch_text(String search_text) {
        this.search_text = search_text;
    }
}
