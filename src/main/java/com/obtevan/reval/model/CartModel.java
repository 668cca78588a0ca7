/*
 * One cart line read from JSON by Jackson: chef and delivery terms, the dish, its emirate, unit
 * price, quantity and total. Unknown keys are ignored on reading, and null strings are dropped on
 * writing. It only stores values, since no accessor checks or derives anything. It is Serializable
 * so it can be passed between screens.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CartModel implements Serializable {

    @JsonProperty("id")
    long id;

    @JsonProperty("user_id")
    long userId;

    @JsonProperty("chef_id")
    long chefId;

    @JsonProperty("chef_name")
    String chefName;

    /**
     * Kept as the raw int from JSON. Its meaning is decided by the code that reads it.
     */
    @JsonProperty("delivery_mode")
    int deliveryMode;

    /**
     * Money values are doubles, so sums of them can carry binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    @JsonProperty("delivery_fees")
    double deliveryFees;

    @JsonProperty("min_order_amount")
    double minOrderAmount;

    /**
     * A string, so any unit or format it contains comes from the server unchanged.
     */
    @JsonProperty("avg_delivery_time")
    String avgDeliveryTime;

    @JsonProperty("dish_id")
    long dishId;

    @JsonProperty("dish_name")
    String dishName;

    @JsonProperty("emirate_id")
    long emirateId;

    @JsonProperty("emirate_name")
    String emirateName;

    @JsonProperty("price")
    double price;

    @JsonProperty("qty")
    int qty;

    /**
     * Stored independently of price and qty, so setting qty does not update it. A caller changing
     * the quantity has to set the total as well: price 12.5 with qty 3 needs setTotal_price(37.5).
     */
    @JsonProperty("total_price")
    double totalPrice;

    public String getAvg_delivery_time() {
        return avgDeliveryTime;
    }

    public long getChef_id() {
        return chefId;
    }

    public String getChef_name() {
        return chefName;
    }

    public double getDelivery_fees() {
        return deliveryFees;
    }

    public int getDelivery_mode() {
        return deliveryMode;
    }

    public long getDish_id() {
        return dishId;
    }

    public String getDish_name() {
        return dishName;
    }

    public long getEmirate_id() {
        return emirateId;
    }

    public String getEmirate_name() {
        return emirateName;
    }

    public long getId() {
        return id;
    }

    public double getMin_order_amount() {
        return minOrderAmount;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public double getTotal_price() {
        return totalPrice;
    }

    public long getUser_id() {
        return userId;
    }

    public void setAvg_delivery_time(String avg_delivery_time) {
        this.avgDeliveryTime = avg_delivery_time;
    }

    public void setChef_id(long chef_id) {
        this.chefId = chef_id;
    }

    public void setChef_name(String chef_name) {
        this.chefName = chef_name;
    }

    public void setDelivery_fees(double delivery_fees) {
        this.deliveryFees = delivery_fees;
    }

    public void setDelivery_mode(int delivery_mode) {
        this.deliveryMode = delivery_mode;
    }

    public void setDish_id(long dish_id) {
        this.dishId = dish_id;
    }

    public void setDish_name(String dish_name) {
        this.dishName = dish_name;
    }

    public void setEmirate_id(long emirate_id) {
        this.emirateId = emirate_id;
    }

    public void setEmirate_name(String emirate_name) {
        this.emirateName = emirate_name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMin_order_amount(double min_order_amount) {
        this.minOrderAmount = min_order_amount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Only assigns the value, so zero or negative quantities are accepted as given.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setTotal_price(double total_price) {
        this.totalPrice = total_price;
    }

    public void setUser_id(long user_id) {
        this.userId = user_id;
    }
}
