/*
 * Holds the values of one dish request: name, media list and count, description, price, charity
 * name, quantity, expiration date, coordinates, chef and dish ids, a deleted id and an active
 * flag, each with a plain getter and setter. The constructor only passes the context to
 * RequestParent, which takes the user language from the session, or "en" when the context is null.
 * The access and secret key accessors are overridden to use this class's own fields, so callers
 * working through a RequestParent reference still read and write these copies. The class is
 * Serializable through RequestParent, and the parent's context is transient, so a deserialized
 * copy returns its stored language instead of reading the session.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

import java.util.ArrayList;

public class AddProductRequest extends RequestParent {
    /**
     * These hide the parent's private key fields of the same names, and only the overrides below
     * touch them, so both keys stay null until their setters run.
     */
    private String access_key,secret_key;
    private long chefId;

    private String  dish_name;
    private ArrayList<String> dish_media;
    /**
     * This count is kept apart from dish_media, and setting the list does not change it, so each
     * must be set on its own.
     */
    private int dish_number_of_media ;
    private String  dish_desc ;
    private String  dish_price ;
    private String  charity_name ;
    private int  dish_qty ;
    private String  dish_expiration_date;
    private String  latitude ;
    private String  longitude ;
    /**
     * Primitive ids and is_Active read back as 0 until set, so an unset id cannot be told apart
     * from an explicit 0.
     */
    private long dishId;
    private String deleted_id;
    private int is_Active;

    public AddProductRequest(Context mContext) {
        super(mContext);

    }

    @Override
    public String getAccess_key() {
        return access_key;
    }

    public String getCharity_name() {
        return charity_name;
    }

    public long getChefId() {
        return chefId;
    }

    public String getDeleted_id() {
        return deleted_id;
    }

    public long getDishId() {
        return dishId;
    }

    public String getDish_desc() {
        return dish_desc;
    }

    public String getDish_expiration_date() {
        return dish_expiration_date;
    }

    public ArrayList<String> getDish_media() {
        return dish_media;
    }

    public String getDish_name() {
        return dish_name;
    }

    public int getDish_number_of_media() {
        return dish_number_of_media;
    }

    public String getDish_price() {
        return dish_price;
    }

    public int getDish_qty() {
        return dish_qty;
    }

    public int getIs_Active() {
        return is_Active;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getSecret_key() {
        return secret_key;
    }

    @Override
    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public void setCharity_name(String charity_name) {
        this.charity_name = charity_name;
    }

    public void setChefId(long chefId) {
        this.chefId = chefId;
    }

    public void setDeleted_id(String deleted_id) {
        this.deleted_id = deleted_id;
    }

    public void setDishId(long dishId) {
        this.dishId = dishId;
    }

    public void setDish_desc(String dish_desc) {
        this.dish_desc = dish_desc;
    }

    public void setDish_expiration_date(String dish_expiration_date) {
        this.dish_expiration_date = dish_expiration_date;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show in this
     * request.
     */
    public void setDish_media(ArrayList<String> dish_media) {
        this.dish_media = dish_media;
    }

    public void setDish_name(String dish_name) {
        this.dish_name = dish_name;
    }

    public void setDish_number_of_media(int dish_number_of_media) {
        this.dish_number_of_media = dish_number_of_media;
    }

    public void setDish_price(String dish_price) {
        this.dish_price = dish_price;
    }

    public void setDish_qty(int dish_qty) {
        this.dish_qty = dish_qty;
    }

    public void setIs_Active(int is_Active) {
        this.is_Active = is_Active;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }
}
