/*
 * Holds one review bound from JSON: the reviewer's name, id and image, a numeric rating, the
 * review text and creation time, plus the ids of the review, its order and its dish, and a
 * deletion flag. Unlike the two Parcelable model classes, it is Serializable, so it is passed by
 * Java serialization. Its getters and setters only read and assign fields.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown keys are skipped on read, and null Strings are left out on write.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductsReview implements Serializable {

    @JsonProperty("username")
    String username;
    @JsonProperty("user_id")
    long user_id;
    @JsonProperty("profile_image")
    String profile_image;
    /**
     * rating_count is a float, so a fractional rating such as 4.5 is kept, and a missing key reads
     * as 0.0.
     */
    @JsonProperty("rating_count")
    float rating_count;
    @JsonProperty("review_text")
    String review_text;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("id")
    long id;
    @JsonProperty("order_id")
    long order_id;
    @JsonProperty("dish_id")
    long dish_id;
    /**
     * The deletion flag is a plain int that reads as 0 when its key is absent. Nothing in this
     * class filters records by it.
     */
    @JsonProperty("is_delete")
    int is_delete;

    /**
     * Jackson uses this no-argument constructor, then assigns fields by key.
     */
    public ProductsReview() {

    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public float getRating_count() {
        return rating_count;
    }

    public void setRating_count(float rating_count) {
        this.rating_count = rating_count;
    }

    public String getReview_text() {
        return review_text;
    }

    public void setReview_text(String review_text) {
        this.review_text = review_text;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public long getDish_id() {
        return dish_id;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }
}
