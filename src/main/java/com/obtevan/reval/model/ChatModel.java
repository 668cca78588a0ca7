/*
 * One chat message tied to an order: sender and receiver ids, names and pictures, a read flag and
 * an unread count, mapped to JSON keys with Jackson. Unknown keys are ignored on reading, and null
 * strings are left out on writing. The numeric fields are always written. It is Serializable for
 * passing between screens and holds no logic.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatModel implements Serializable {

    @JsonProperty("id")
    long id;

    /**
     * The numeric order id and the order_number string arrive under separate keys and are not
     * linked in this class.
     */
    @JsonProperty("order_id")
    long orderId;

    /**
     * Sender and receiver each come with an id, a name and a picture, so a view can show either
     * side without another lookup.
     */
    @JsonProperty("sender_id")
    long senderId;

    @JsonProperty("receiver_id")
    long receiverId;

    @JsonProperty("message")
    String message;

    /**
     * A per-message flag stored as an int. unread_msg_count below is a separate value and is not
     * computed from it.
     */
    @JsonProperty("is_read")
    int isRead;

    @JsonProperty("created_at")
    String createdAt;

    @JsonProperty("modified_at")
    String modifiedAt;

    @JsonProperty("is_delete")
    int isDelete;

    @JsonProperty("sender_name")
    String senderName;

    @JsonProperty("sender_pic")
    String senderPic;

    @JsonProperty("receiver_name")
    String receiverName;

    @JsonProperty("receiver_pic")
    String receiverPic;

    /**
     * Taken straight from JSON, and stays 0 when the key is missing.
     */
    @JsonProperty("unread_msg_count")
    int unreadMsgCount;

    /**
     * A string, so any leading zeros or letters in the server value survive.
     */
    @JsonProperty("order_number")
    String orderNumber;

    public String getCreated_at() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public int getIs_delete() {
        return isDelete;
    }

    public int getIs_read() {
        return isRead;
    }

    public String getMessage() {
        return message;
    }

    public String getModified_at() {
        return modifiedAt;
    }

    public long getOrder_id() {
        return orderId;
    }

    public String getOrder_number() {
        return orderNumber;
    }

    public long getReceiver_id() {
        return receiverId;
    }

    public String getReceiver_name() {
        return receiverName;
    }

    public String getReceiver_pic() {
        return receiverPic;
    }

    public long getSender_id() {
        return senderId;
    }

    public String getSender_name() {
        return senderName;
    }

    public String getSender_pic() {
        return senderPic;
    }

    public int getUnread_msg_count() {
        return unreadMsgCount;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_delete(int is_delete) {
        this.isDelete = is_delete;
    }

    public void setIs_read(int is_read) {
        this.isRead = is_read;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModified_at(String modified_at) {
        this.modifiedAt = modified_at;
    }

    public void setOrder_id(long order_id) {
        this.orderId = order_id;
    }

    public void setOrder_number(String order_number) {
        this.orderNumber = order_number;
    }

    public void setReceiver_id(long receiver_id) {
        this.receiverId = receiver_id;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiverName = receiver_name;
    }

    public void setReceiver_pic(String receiver_pic) {
        this.receiverPic = receiver_pic;
    }

    public void setSender_id(long sender_id) {
        this.senderId = sender_id;
    }

    public void setSender_name(String sender_name) {
        this.senderName = sender_name;
    }

    public void setSender_pic(String sender_pic) {
        this.senderPic = sender_pic;
    }

    public void setUnread_msg_count(int unread_msg_count) {
        this.unreadMsgCount = unread_msg_count;
    }
}
