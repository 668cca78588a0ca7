/*
 * Carries one dish review: user, dish and order ids, the review text and a float rating, each read
 * back exactly as set. The dish id is named dish_id here rather than dishId as in
 * MyProductRequest, so its accessors are getDish_id and setDish_id.
 */
package com.obtevan.reval.ws.request;

import android.content.Context;

public class MyProductReviewRequest extends RequestParent {
    private long user_id;
    private long dish_id;
    private long order_id;
    private String dish_review_text;
    /**
     * Float rating that reads 0.0 until set.
     */
    private float dish_review_count;

    public MyProductReviewRequest(Context context) {
        super(context);
    }

    public long getDish_id() {
        return dish_id;
    }

    public float getDish_review_count() {
        return dish_review_count;
    }

    public String getDish_review_text() {
        return dish_review_text;
    }

    public long getOrder_id() {
        return order_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public void setDish_review_count(float dish_review_count) {
        this.dish_review_count = dish_review_count;
    }

    public void setDish_review_text(String dish_review_text) {
        this.dish_review_text = dish_review_text;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
