/*
 * Holds the order, sender and receiver ids and a last chat id for a chat call, all longs that read
 * back as 0 until set, and the constructor only hands the context to RequestParent for the
 * language.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class ChatRequest extends RequestParent {
    private long orderId;
    private long user_id;
    private long receiver_id;
    /**
     * Starts at 0 like the other ids, and nothing here advances it.
     */
    private long last_chat_id;

    public ChatRequest(Context mContext) {
        super(mContext);
    }

    public long getLast_chat_id() {
        return last_chat_id;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getReceiver_id() {
        return receiver_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setLast_chat_id(long last_chat_id) {
        this.last_chat_id = last_chat_id;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setReceiver_id(long receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
