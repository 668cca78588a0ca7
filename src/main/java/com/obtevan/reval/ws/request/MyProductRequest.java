/*
 * Holds the ids, status, review text and rating, and quantity used by dish calls, each through
 * plain accessors with no checks, and the constructor only forwards the context to RequestParent.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class MyProductRequest extends RequestParent {
    private long user_id;
    private long dishId;
    private long order_id;
    private int status;
    private String dish_review_text;
    private long chefId;
    /**
     * A float, so a rating such as 4.5 keeps its fraction, and it reads 0.0 until set.
     */
    private float dish_review_count;
    /**
     * Long that starts at 0, and nothing in this class updates it.
     */
    private long last_dish_id;
    /**
     * Quantity kept as a string, so it is passed on as text with no numeric check.
     */
    private String dishQty;

    public MyProductRequest(Context context) {
        super(context);
    }

    public long getChefId() {
        return chefId;
    }

    public long getDishId() {
        return dishId;
    }

    public String getDishQty() {
        return dishQty;
    }

    public float getDish_review_count() {
        return dish_review_count;
    }

    public String getDish_review_text() {
        return dish_review_text;
    }

    public long getLast_dish_id() {
        return last_dish_id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setChefId(long chefId) {
        this.chefId = chefId;
    }

    public void setDishId(long dishId) {
        this.dishId = dishId;
    }

    public void setDishQty(String dishQty) {
        this.dishQty = dishQty;
    }

    public void setDish_review_count(float dish_review_count) {
        this.dish_review_count = dish_review_count;
    }

    public void setDish_review_text(String dish_review_text) {
        this.dish_review_text = dish_review_text;
    }

    public void setLast_dish_id(long last_dish_id) {
        this.last_dish_id = last_dish_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
