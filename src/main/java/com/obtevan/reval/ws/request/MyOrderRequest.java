/*
 * Collects the values order calls may send: user, order, chef, dish and address ids, prices and
 * amounts, quantities, status and refresh flags, pickup and delivery details, payment data, a
 * search text and paging markers. Each getter and setter stores and returns its value unchanged,
 * and no field depends on another, so a request carries only what the caller sets while the rest
 * keep their defaults. For example, a fresh MyOrderRequest(null) returns 0 from getOrderId(), 0.0
 * from getDelivery_fee(), null from getSearch_text() and "en" from getUser_language().
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class MyOrderRequest extends RequestParent {
    private long userId;
    private long orderId;
    /**
     * These prices are strings and pass through as text, while delivery_fee and payment_amount are
     * doubles, so combining them needs a conversion by the caller.
     */
    private String total_price;
    private String net_price;
    /**
     * quantity and order_qty are separate ints, and setting one leaves the other at its own value.
     */
    private int quantity;
    private String min_order_amount;
    private String avg_delivery_time;
    /**
     * Int status code that reads 0 until set, and no range is enforced.
     */
    private int orderStatus;
    private long chefId;
    private long dishId;
    /**
     * A single string rather than a list, and it is passed on exactly as built.
     */
    private String dish_array;
    /**
     * offset, last_order_id and last_dish_id are independent longs that start at 0, and nothing
     * here advances or resets them between calls.
     */
    private long offset;

    /**
     * Int flags that default to 0.
     */
    private int is_refresh;
    private String reject_message;
    private int order_qty;
    private int is_pickup;

    private int payment_type;
    private String latitude;
    private String longitude;

    /**
     * Doubles, so a fee such as 0.1 is held as the nearest binary value, and they start at 0.0.
     */
    private double delivery_fee;
    private String pickup_address_info;
    private double payment_amount;

    private String pickup_address;
    private String pickup_address_latitude;
    private String pickup_address_longitude;

    /**
     * Long id that reads 0 until set, the same as an explicit 0.
     */
    private long delivery_address_id;
    /**
     * Stays null until set.
     */
    private String search_text;

    private int delivery_method;

    private long last_order_id;
    private long last_dish_id;
    /**
     * A long here, unlike the string emirate_id in DeliveryMethodRequest.
     */
    private long emirate_id;

    public MyOrderRequest(Context context) {
        super(context);
    }

    public String getAvg_delivery_time() {
        return avg_delivery_time;
    }

    public long getChefId() {
        return chefId;
    }

    public long getDelivery_address_id() {
        return delivery_address_id;
    }

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public int getDelivery_method() {
        return delivery_method;
    }

    public long getDishId() {
        return dishId;
    }

    public String getDish_array() {
        return dish_array;
    }

    public long getEmirate_id() {
        return emirate_id;
    }

    public int getIs_pickup() {
        return is_pickup;
    }

    public int getIs_refresh() {
        return is_refresh;
    }

    public long getLast_dish_id() {
        return last_dish_id;
    }

    public long getLast_order_id() {
        return last_order_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMin_order_amount() {
        return min_order_amount;
    }

    public String getNet_price() {
        return net_price;
    }

    public long getOffset() {
        return offset;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrder_qty() {
        return order_qty;
    }

    public double getPayment_amount() {
        return payment_amount;
    }

    public int getPayment_type() {
        return payment_type;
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

    public int getQuantity() {
        return quantity;
    }

    public String getReject_message() {
        return reject_message;
    }

    public String getSearch_text() {
        return search_text;
    }

    public String getTotal_price() {
        return total_price;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvg_delivery_time(String avg_delivery_time) {
        this.avg_delivery_time = avg_delivery_time;
    }

    public void setChefId(long chefId) {
        this.chefId = chefId;
    }

    public void setDelivery_address_id(long delivery_address_id) {
        this.delivery_address_id = delivery_address_id;
    }

    public void setDelivery_fee(double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public void setDelivery_method(int delivery_method) {
        this.delivery_method = delivery_method;
    }

    public void setDishId(long dishId) {
        this.dishId = dishId;
    }

    public void setDish_array(String dish_array) {
        this.dish_array = dish_array;
    }

    public void setEmirate_id(long emirate_id) {
        this.emirate_id = emirate_id;
    }

    public void setIs_pickup(int is_pickup) {
        this.is_pickup = is_pickup;
    }

    public void setIs_refresh(int is_refresh) {
        this.is_refresh = is_refresh;
    }

    public void setLast_dish_id(long last_dish_id) {
        this.last_dish_id = last_dish_id;
    }

    public void setLast_order_id(long last_order_id) {
        this.last_order_id = last_order_id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMin_order_amount(String min_order_amount) {
        this.min_order_amount = min_order_amount;
    }

    public void setNet_price(String net_price) {
        this.net_price = net_price;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrder_qty(int order_qty) {
        this.order_qty = order_qty;
    }

    public void setPayment_amount(double payment_amount) {
        this.payment_amount = payment_amount;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReject_message(String reject_message) {
        this.reject_message = reject_message;
    }

    public void setSearch_text(String search_text) {
        this.search_text = search_text;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
