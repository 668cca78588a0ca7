/*
 * Holds one product listing as Jackson binds it from JSON. The listing joins the item (title,
 * description, price, quantity, images, rating, sold count, charity name) with its seller (names,
 * store name, address, join date, activity flag, role) and with position values such as latitude,
 * longitude, distance and delivery fee. Jackson fills each field through its @JsonProperty key.
 * Getters return fields unchanged, and setters assign them without checks. Being Serializable, an
 * instance can also be passed by Java serialization.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown keys are skipped when reading, and null String fields are omitted when writing, while
 * primitives are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Products implements Serializable {
    /**
     * market_status, available, status, is_delete and is_chef_Active are int codes, and each reads
     * as 0 when its key is absent.
     */
    @JsonProperty("market_status")
    int market_status;
    @JsonProperty("seller_address")
    String seller_address;
    @JsonProperty("seller_join_date")
    String seller_join_date;

    @JsonProperty("available")
    int available;
    /**
     * The record carries both an id and a dish_id, each bound from its own key. chef_id is an int
     * here, whereas MyOrder holds it as a long.
     */
    @JsonProperty("dish_id")
    long dish_id;
    @JsonProperty("id")
    int id;
    @JsonProperty("chef_id")
    int chef_id;
    @JsonProperty("title")
    String title;
    @JsonProperty("description")
    String description;
    @JsonProperty("location")
    String location;
    @JsonProperty("latitude")
    double latitude;
    @JsonProperty("longitude")
    double longitude;
    @JsonProperty("main_image")
    String main_image;
    /**
     * The price stays a String while delivery_fee and distance are floats. A total such as "12.50"
     * plus a 3.0 fee therefore requires parsing the price first.
     */
    @JsonProperty("price")
    String price;
    /**
     * The rating is a float, so fractional values such as 4.5 survive, and a missing key reads as
     * 0.0.
     */
    @JsonProperty("ratings")
    float ratings;
    @JsonProperty("quantity")
    int quantity;
    @JsonProperty("status")
    int status;
    @JsonProperty("charity_name")
    String charity_name;
    @JsonProperty("is_delete")
    int is_delete;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("modified_at")
    String modified_at;

    @JsonProperty("distance")
    float distance;

    /**
     * The same key is a float here but a String in MyOrder, so copying it between the two types
     * needs a conversion.
     */
    @JsonProperty("delivery_fee")
    float delivery_fee;

    @JsonProperty("role_id")
    int role_id;


    @JsonProperty("store_name")
    private String store_name;

    @JsonProperty("first_name")
    String first_name;
    @JsonProperty("last_name")
    String last_name;
    @JsonProperty("user_desc")
    String user_desc;
    @JsonProperty("profile_image")
    String profile_image;
    @JsonProperty("is_chef_Active")
    int is_chef_Active;

    /**
     * Unlike the other flags in this class, which are ints, this one is a boolean. It is read
     * through isIs_pending_review and reads as false when absent.
     */
    @JsonProperty("is_pending_review")
    boolean is_pending_review;

    @JsonProperty("sold")
    int sold;

    /**
     * Only these two fields lack setters. Jackson still fills them directly through the annotated
     * fields, and other code in the package can change them only by field access.
     */
    @JsonProperty("min_order_amount")
    String min_order_amount;
    @JsonProperty("avg_delivery_time")
    String avg_delivery_time;

    public int getAvailable() {
        return available;
    }

    public String getCharity_name() {
        return charity_name;
    }

    public int getChef_id() {
        return chef_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public float getDelivery_fee() {
        return delivery_fee;
    }

    public String getDescription() {
        return description;
    }

    public long getDish_id() {
        return dish_id;
    }

    public float getDistance() {
        return distance;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getId() {
        return id;
    }

    public int getIs_chef_Active() {
        return is_chef_Active;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public String getLast_name() {
        return last_name;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMain_image() {
        return main_image;
    }

    public int getMarket_status() {
        return market_status;
    }

    public String getModified_at() {
        return modified_at;
    }

    public String getPrice() {
        return price;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getRatings() {
        return ratings;
    }

    public int getRole_id() {
        return role_id;
    }

    public String getSeller_address() {
        return seller_address;
    }

    public String getSeller_join_date() {
        return seller_join_date;
    }

    public int getSold() {
        return sold;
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

    public String getUser_desc() {
        return user_desc;
    }

    public String getMin_order_amount() {
        return min_order_amount;
    }

    public String getAvg_delivery_time() {
        return avg_delivery_time;
    }

    /**
     * A boolean getter uses the "is" prefix, which gives the doubled name isIs_pending_review.
     */
    public boolean isIs_pending_review() {
        return is_pending_review;
    }

    /**
     * Like every setter in this class, this one stores the value as given, with no range or null
     * check.
     */
    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCharity_name(String charity_name) {
        this.charity_name = charity_name;
    }

    public void setChef_id(int chef_id) {
        this.chef_id = chef_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDelivery_fee(float delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_chef_Active(int is_chef_Active) {
        this.is_chef_Active = is_chef_Active;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public void setIs_pending_review(boolean is_pending_review) {
        this.is_pending_review = is_pending_review;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public void setMarket_status(int market_status) {
        this.market_status = market_status;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRatings(float ratings) {
        this.ratings = ratings;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public void setSeller_address(String seller_address) {
        this.seller_address = seller_address;
    }

    public void setSeller_join_date(String seller_join_date) {
        this.seller_join_date = seller_join_date;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }
}
