/*
 * Holds one order record as Jackson binds it from JSON. The record joins order values (dish,
 * quantity, prices, status, payment and delivery settings, order number) with a user's details
 * (names, email, image, description) and a pickup point. Each field's @JsonProperty fixes its JSON
 * key, so renaming a field leaves the wire format unchanged. The getters and setters only read and
 * assign those same fields, with no checks or conversion. Because the class is Serializable, an
 * instance can also be passed by Java serialization as well as by JSON.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped instead of failing the read, so a response with an extra "foo" key
 * still binds. When writing, String fields that are null are left out, but primitive fields are
 * always written: a fresh instance writes "status":0 yet no "email" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MyOrder implements Serializable {
    /**
     * The pickup coordinates are kept as text, unlike latitude and longitude below, which are
     * doubles. Any map or distance code must parse these two first, and a null or non-numeric
     * value passes through here untouched.
     */
    @JsonProperty("pickup_address_info")
    String pickup_address_info;
    @JsonProperty("pickup_address_latitude")
    String pickup_address_latitude;
    @JsonProperty("pickup_address_longitude")
    String pickup_address_longitude;
    /**
     * Money and time values in this class (delivery fee, average delivery time, total price, net
     * price) are kept exactly as the JSON sends them, as strings. Nothing here rounds or parses
     * them.
     */
    @JsonProperty("delivery_fee")
    String delivery_fee;
    @JsonProperty("avg_delivery_time")
    String avg_delivery_time;

    @JsonProperty("order_number")
    String order_number;

    /**
     * Primitive fields such as this flag, the ids and the counts fall back to 0 when their key is
     * missing from the JSON. A stored 0 therefore cannot be told apart from an absent value.
     */
    @JsonProperty("is_verify_email")
    int is_verify_email;
    /**
     * This key is bound as a double here, while Products binds the same key to a String. Code that
     * moves the value between the two types has to convert it.
     */
    @JsonProperty("min_order_amount")
    double min_order_amount;
    @JsonProperty("delivery_address_id")
    long delivery_address_id;

    /**
     * The record's own id is an int, whereas the user, chef, dish, address and emirate ids in this
     * class are longs.
     */
    @JsonProperty("id")
    int id;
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
    @JsonProperty("profile_image")
    String profile_image;

    /**
     * Unlike the pickup coordinates, these are doubles. A missing key therefore reads as 0.0,
     * which is itself a valid coordinate, rather than as null.
     */
    @JsonProperty("latitude")
    double latitude;
    @JsonProperty("longitude")
    double longitude;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("modified_at")
    String modified_at;
    @JsonProperty("unread_msg_count")
    int unread_msg_count;
    @JsonProperty("user_id")
    long user_id;
    @JsonProperty("chef_id")
    long chef_id;
    @JsonProperty("dish_id")
    long dish_id;
    @JsonProperty("quantity")
    int quantity;
    /**
     * Every other field is package-private or private, but this one is public. Code in any package
     * can read or change the phone number without going through its accessors.
     */
    @JsonProperty("phone_number")
    public String phone_number;
    @JsonProperty("total_price")
    String total_price;
    @JsonProperty("status")
    int status;
    @JsonProperty("title")
    String title;
    /**
     * This field is private, unlike most fields here. Other classes in the package must use
     * getStore_name and setStore_name, while Jackson still reaches the field through its
     * annotation.
     */
    @JsonProperty("store_name")
    private String store_name;

    @JsonProperty("main_image")
    String main_image;
    @JsonProperty("reject_message")
    String reject_message;

    /**
     * Payment type, delivery method and status are plain int codes. This class never checks them
     * against any set of allowed values.
     */
    @JsonProperty("payment_type")
    int payment_type;

    @JsonProperty("emirate_id")
    long emirate_id;

    @JsonProperty("net_price")
    String net_price;

    @JsonProperty("delivery_method")
    int delivery_method;

    /**
     * pickup_address and pickup_address_info come from separate keys, and either one may be null
     * independently of the other.
     */
    @JsonProperty("pickup_address")
    String pickup_address;

    /**
     * Each getter returns its field as stored and never copies, parses or supplies a default.
     */
    public String getAvg_delivery_time() {
        return avg_delivery_time;
    }

    public long getChef_id() {
        return chef_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getDelivery_address_id() {
        return delivery_address_id;
    }

    public String getDelivery_fee() {
        return delivery_fee;
    }

    public int getDelivery_method() {
        return delivery_method;
    }

    public long getDish_id() {
        return dish_id;
    }

    public String getEmail() {
        return email;
    }

    public long getEmirate_id() {
        return emirate_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public int getIs_verify_email() {
        return is_verify_email;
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

    public String getMain_image() {
        return main_image;
    }

    public double getMin_order_amount() {
        return min_order_amount;
    }

    public String getModified_at() {
        return modified_at;
    }

    public String getNet_price() {
        return net_price;
    }

    public String getOrder_number() {
        return order_number;
    }

    public int getPayment_type() {
        return payment_type;
    }

    /**
     * This returns the same value that code outside the class can also read directly from the
     * public field.
     */
    public String getPhone_number() {
        return phone_number;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public String getPickup_address_info() {
        return pickup_address_info;
    }

    public String getPickup_address_latitude() {
        return pickup_address_latitude;
    }

    public String getPickup_address_longitude() {
        return pickup_address_longitude;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReject_message() {
        return reject_message;
    }

    public int getStatus() {
        return status;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal_price() {
        return total_price;
    }

    public int getUnread_msg_count() {
        return unread_msg_count;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Setters assign without validation, so a caller can store a negative quantity or a
     * non-numeric price string. Whatever is stored is written back out unchanged the next time the
     * object is serialized to JSON.
     */
    public void setAvg_delivery_time(String avg_delivery_time) {
        this.avg_delivery_time = avg_delivery_time;
    }

    public void setChef_id(long chef_id) {
        this.chef_id = chef_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDelivery_address_id(long delivery_address_id) {
        this.delivery_address_id = delivery_address_id;
    }

    public void setDelivery_fee(String delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public void setDelivery_method(int delivery_method) {
        this.delivery_method = delivery_method;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmirate_id(long emirate_id) {
        this.emirate_id = emirate_id;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_verify_email(int is_verify_email) {
        this.is_verify_email = is_verify_email;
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

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public void setMin_order_amount(double min_order_amount) {
        this.min_order_amount = min_order_amount;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public void setNet_price(String net_price) {
        this.net_price = net_price;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public void setPickup_address_info(String pickup_address_info) {
        this.pickup_address_info = pickup_address_info;
    }

    public void setPickup_address_latitude(String pickup_address_latitude) {
        this.pickup_address_latitude = pickup_address_latitude;
    }

    public void setPickup_address_longitude(String pickup_address_longitude) {
        this.pickup_address_longitude = pickup_address_longitude;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReject_message(String reject_message) {
        this.reject_message = reject_message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This is the only path outside the class to change the private store name.
     */
    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setUnread_msg_count(int unread_msg_count) {
        this.unread_msg_count = unread_msg_count;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
