/*
 * Holds one user or store account as read from and written to JSON. Jackson binds each field
 * directly through its @JsonProperty name, so the snake_case keys map one to one onto the fields.
 * The getters and setters only read and assign the fields; nothing here validates, converts or
 * derives a value. Numeric fields are primitives and fall back to zero when their key is absent,
 * while text and list fields stay null.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ignoreUnknown drops any JSON key that has no matching field instead of raising an error, so
 * extra keys do not break parsing. NON_NULL only leaves out null fields on output, so primitive
 * fields are always written: a User with only email set still serializes id as 0, latitude as 0.0
 * and rating as 0.0, while a null username is left out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class User implements Serializable{

    /**
     * Because id is an int, it reads as 0 when the JSON has no id key, so a 0 cannot be told apart
     * from a missing value. The same holds for every other int, double and float field below.
     */
    @JsonProperty("id")
    int id;
    @JsonProperty("role_id")
    int role_id;
    @JsonProperty("first_name")
    String first_name;
    @JsonProperty("last_name")
    String last_name;
    @JsonProperty("username")
    String username;
    @JsonProperty("user_desc")
    String user_desc;
    @JsonProperty("email")
    String email;
    @JsonProperty("password")
    String password;
    @JsonProperty("facebook_id")
    String facebook_id;
    @JsonProperty("profile_image")
    String profile_image;
    @JsonProperty("cover_image")
    String cover_image;
    /**
     * Coordinates are kept exactly as given in the JSON, and a missing location reads as 0.0, 0.0
     * rather than null.
     */
    @JsonProperty("latitude")
    double latitude;
    @JsonProperty("longitude")
    double longitude;
    @JsonProperty("phone_number")
    String phone_number;
    @JsonProperty("guid")
    String guid;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("modified_at")
    String modified_at;
    @JsonProperty("account_id")
    String account_id;
    @JsonProperty("home_address")
    String home_address;
    @JsonProperty("market_status")
    int market_status;
    @JsonProperty("rating")
    float rating;
    @JsonProperty("delivery_method")
    int delivery_method;
    @JsonProperty("category_id")
    int category_id;
    /**
     * Amounts and delivery times are kept as text exactly as received, so any arithmetic on them
     * needs the caller to parse them first and to handle an empty or non-numeric value.
     */
    @JsonProperty("min_order_amount")
    String min_order_amount;
    @JsonProperty("avg_delivery_time")
    String avg_delivery_time;
    /**
     * The three verification flags are plain ints whose values come from the JSON; this class only
     * stores them and never checks their range.
     */
    @JsonProperty("is_verify")
    int is_verify;
    @JsonProperty("is_verify_email")
    int is_verify_email;
    @JsonProperty("is_verify_phone")
    int is_verify_phone;
    @JsonProperty("verification_doc")
    String verification_doc;
    /**
     * Both fee lists are filled from JSON arrays of EmirateModel objects and stay null when the
     * key is absent. Because User is Serializable, Java serialization of a User also writes these
     * lists, and that fails with NotSerializableException unless EmirateModel is serializable too.
     */
    @JsonProperty("emirate_fee_pickup")
    ArrayList<EmirateModel> emirate_fee_pickup;
    @JsonProperty("emirate_fee_delivery")
    ArrayList<EmirateModel> emirate_fee_delivery;
    @JsonProperty("store_name")
    String store_name;
    @JsonProperty("sms_code")
    String sms_code;


    public void cover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getAvg_delivery_time() {
        return avg_delivery_time;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCover_image() {
        return cover_image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDelivery_method() {
        return delivery_method;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from it changes
     * this User; getEmirate_fee_pickup behaves the same way.
     */
    public ArrayList<EmirateModel> getEmirate_fee_delivery() {
        return emirate_fee_delivery;
    }

    public ArrayList<EmirateModel> getEmirate_fee_pickup() {
        return emirate_fee_pickup;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGuid() {
        return guid;
    }

    public String getHome_address() {
        return home_address;
    }

    public int getId() {
        return id;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public int getIs_verify_email() {
        return is_verify_email;
    }

    public int getIs_verify_phone() {
        return is_verify_phone;
    }

    public String getLast_name() {
        return last_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMarket_status() {
        return market_status;
    }

    public String getMin_order_amount() {
        return min_order_amount;
    }

    public String getModified_at() {
        return modified_at;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public float getRating() {
        return rating;
    }

    public int getRole_id() {
        return role_id;
    }

    public String getSms_code() {
        return sms_code;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public String getUsername() {
        return username;
    }

    public String getVerification_doc() {
        return verification_doc;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setAvg_delivery_time(String avg_delivery_time) {
        this.avg_delivery_time = avg_delivery_time;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDelivery_method(int delivery_method) {
        this.delivery_method = delivery_method;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Keeps the passed list by reference, so later changes the caller makes to that list show up
     * in this User.
     */
    public void setEmirate_fee_delivery(ArrayList<EmirateModel> emirate_fee_delivery) {
        this.emirate_fee_delivery = emirate_fee_delivery;
    }

    public void setEmirate_fee_pickup(ArrayList<EmirateModel> emirate_fee_pickup) {
        this.emirate_fee_pickup = emirate_fee_pickup;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_verify(int is_verify) {
        this.is_verify = is_verify;
    }

    public void setIs_verify_email(int is_verify_email) {
        this.is_verify_email = is_verify_email;
    }

    public void setIs_verify_phone(int is_verify_phone) {
        this.is_verify_phone = is_verify_phone;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMarket_status(int market_status) {
        this.market_status = market_status;
    }

    public void setMin_order_amount(String min_order_amount) {
        this.min_order_amount = min_order_amount;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerification_doc(String verification_doc) {
        this.verification_doc = verification_doc;
    }
}
