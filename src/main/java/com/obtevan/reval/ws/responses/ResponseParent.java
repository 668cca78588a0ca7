/*
 * One catch-all reply type that Jackson can fill from many different server replies. Each known
 * key maps to its own field, and a reply sets only the keys it carries, leaving the rest null or
 * 0. Orders, stores, categories, dishes, emirates, addresses and chat messages sit side by side,
 * so a caller reads the getter that fits the request it made. It implements Serializable, so
 * writing an instance with Java serialization also needs the model objects held in its fields to
 * be serializable.
 */
package com.obtevan.reval.ws.responses;

import android.support.annotation.Nullable;

import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.CategoryModel;
import com.obtevan.reval.model.ChatModel;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ignoring unknown keys is what lets one class take replies that carry keys it does not map. Null
 * fields are omitted when it is written out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseParent implements Serializable {

    @JsonProperty("message")
    private String message;

    @JsonProperty("status")
    private String status;

    /**
     * Primitive ints: a reply without this key leaves 0, so a missing value and a real 0 look the
     * same.
     */
    @JsonProperty("is_user_active")
    private int is_user_active;

    @JsonProperty("total_unread_msg_count")
    private int total_unread_msg_count;

    @JsonProperty("Orders")
    private ArrayList<MyOrder> Orders;

    /**
     * The annotation only informs lint and readers; Jackson does not enforce it, and a reply
     * without this key leaves the field null.
     */
    @JsonProperty("user")
    @Nullable
    private User user;

    /**
     * The key is all lower-case usertoken, unlike the userToken key of LoginResponse, so the two
     * classes read different JSON names.
     */
    @JsonProperty("usertoken")
    private String usertoken;

    /**
     * Stores are parsed with the User model, so each store entry is expected in the same shape as
     * a user.
     */
    @JsonProperty("stores")
    private ArrayList<User> stores;

    @JsonProperty("category")
    private ArrayList<CategoryModel> category;

    /**
     * Dish is a list here, while ProductResponse reads the same key as one object, so each class
     * fits only replies of its own shape.
     */
    @JsonProperty("Dish")
    private ArrayList<Products> Dish;

    @JsonProperty("Dish_Media")
    private ArrayList<ProductsMedia> Dish_Media;

    @JsonProperty("emirates")
    private ArrayList<EmirateModel> emirates;

    @JsonProperty("Delivery_Address")
    private ArrayList<AddressModel> Delivery_Address;

    @JsonProperty("ChatMessages")
    private ArrayList<ChatModel> ChatMessages;

    /**
     * The generic data key is always read as a list of ChatModel entries under the name
     * socketChatMsgList, whatever reply carries it.
     */
    @JsonProperty("data")
    private ArrayList<ChatModel> socketChatMsgList;

    /**
     * pickup_emirate is one EmirateModel, while delivery_emirate and the two fee keys below are
     * lists of the same model.
     */
    @JsonProperty("pickup_emirate")
    private EmirateModel pickup_emirate;

    /**
     * isExist is kept as raw text; no conversion to a boolean happens here.
     */
    @JsonProperty("isExist")
    private String isExist;

    @JsonProperty("delivery_emirate")
    private ArrayList<EmirateModel> delivery_emirate;

    @JsonProperty("emirate_fee_pickup")
    private ArrayList<EmirateModel> emirate_fee_pickup;

    @JsonProperty("emirate_fee_delivery")
    private ArrayList<EmirateModel> emirate_fee_delivery;

    public ArrayList<CategoryModel> getCategory() {
        return category;
    }

    public ArrayList<ChatModel> getChatMessages() {
        return ChatMessages;
    }

    public ArrayList<AddressModel> getDelivery_Address() {
        return Delivery_Address;
    }

    public ArrayList<EmirateModel> getDelivery_emirate() {
        return delivery_emirate;
    }

    public ArrayList<Products> getDish() {
        return Dish;
    }

    public ArrayList<ProductsMedia> getDish_Media() {
        return Dish_Media;
    }

    public ArrayList<EmirateModel> getEmirate_fee_delivery() {
        return emirate_fee_delivery;
    }

    public ArrayList<EmirateModel> getEmirate_fee_pickup() {
        return emirate_fee_pickup;
    }

    public ArrayList<EmirateModel> getEmirates() {
        return emirates;
    }

    public String getIsExist() {
        return isExist;
    }

    public int getIs_user_active() {
        return is_user_active;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MyOrder> getOrders() {
        return Orders;
    }

    public EmirateModel getPickup_emirate() {
        return pickup_emirate;
    }

    public ArrayList<ChatModel> getSocketChatMsgList() {
        return socketChatMsgList;
    }

    /**
     * Same mapping as ResponseHandler.getStatus: a case-insensitive match on the SUCCESS text
     * gives SUCCESS and every other string gives FAILED. A reply with no status key leaves status
     * null, which makes this throw NullPointerException.
     */
    public WebConstants.ResponseStatus getStatus() {
        if (status.equalsIgnoreCase(WebConstants.ResponseStatus.SUCCESS.getStatus())) {
            return WebConstants.ResponseStatus.SUCCESS;
        } else {
            return WebConstants.ResponseStatus.FAILED;
        }
    }

    public ArrayList<User> getStores() {
        return stores;
    }

    /**
     * Returns 0 when the reply carried no count, because the field is a primitive.
     */
    public int getTotal_unread_msg_count() {
        return total_unread_msg_count;
    }

    public User getUser() {
        return user;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setCategory(ArrayList<CategoryModel> category) {
        this.category = category;
    }

    public void setChatMessages(ArrayList<ChatModel> chatMessages) {
        ChatMessages = chatMessages;
    }

    public void setDelivery_Address(ArrayList<AddressModel> delivery_Address) {
        Delivery_Address = delivery_Address;
    }

    public void setDelivery_emirate(ArrayList<EmirateModel> delivery_emirate) {
        this.delivery_emirate = delivery_emirate;
    }

    public void setDish(ArrayList<Products> dish) {
        Dish = dish;
    }

    public void setDish_Media(ArrayList<ProductsMedia> dish_Media) {
        Dish_Media = dish_Media;
    }

    public void setEmirate_fee_delivery(ArrayList<EmirateModel> emirate_fee_delivery) {
        this.emirate_fee_delivery = emirate_fee_delivery;
    }

    public void setEmirate_fee_pickup(ArrayList<EmirateModel> emirate_fee_pickup) {
        this.emirate_fee_pickup = emirate_fee_pickup;
    }

    public void setEmirates(ArrayList<EmirateModel> emirates) {
        this.emirates = emirates;
    }

    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }

    public void setIs_user_active(int is_user_active) {
        this.is_user_active = is_user_active;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrders(ArrayList<MyOrder> orders) {
        Orders = orders;
    }

    public void setPickup_emirate(EmirateModel pickup_emirate) {
        this.pickup_emirate = pickup_emirate;
    }

    public void setSocketChatMsgList(ArrayList<ChatModel> socketChatMsgList) {
        this.socketChatMsgList = socketChatMsgList;
    }

    /**
     * Stores the raw text unchanged; it is only interpreted when getStatus is called.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStores(ArrayList<User> stores) {
        this.stores = stores;
    }

    public void setTotal_unread_msg_count(int total_unread_msg_count) {
        this.total_unread_msg_count = total_unread_msg_count;
    }

    /**
     * Passing null clears the user; nothing here checks the value.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }
}
