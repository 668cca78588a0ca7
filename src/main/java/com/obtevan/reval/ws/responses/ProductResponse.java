/*
 * Parses the reply for a single dish. Dish holds one Products object, its media and reviews come
 * as lists, and one pending review object sits beside them, on top of the status fields from
 * ResponseHandler.
 */
package com.obtevan.reval.ws.responses;

import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.model.ProductsReview;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductResponse extends ResponseHandler {

    /**
     * Here Dish is one object, unlike the Dish list in ResponseParent and
     * ProductPendingReviewResponse. The same key therefore needs the response class that matches
     * the reply's shape.
     */
    @JsonProperty("Dish")
    private Products Dish;
    @JsonProperty("Dish_Media")
    private ArrayList<ProductsMedia> Dish_Media;
    /**
     * An absent key leaves its field null, so callers see null for "no reviews key" but an empty
     * list for "key sent with no entries".
     */
    @JsonProperty("Dish_Review")
    private ArrayList<ProductsReview> Dish_Review;
    /**
     * A single ProductsReview, not a list; null when the reply omits the key.
     */
    @JsonProperty("Dish_Pending_Review")
    private ProductsReview Dish_Pending_Review;

    public Products getDish() {
        return Dish;
    }

    public ArrayList<ProductsMedia> getDish_Media() {
        return Dish_Media;
    }

    public ProductsReview getDish_Pending_Review() {
        return Dish_Pending_Review;
    }

    public ArrayList<ProductsReview> getDish_Review() {
        return Dish_Review;
    }

    public void setDish(Products dish) {
        Dish = dish;
    }

    public void setDish_Media(ArrayList<ProductsMedia> dish_Media) {
        Dish_Media = dish_Media;
    }

    public void setDish_Pending_Review(ProductsReview dish_Pending_Review) {
        Dish_Pending_Review = dish_Pending_Review;
    }

    public void setDish_Review(ArrayList<ProductsReview> dish_Review) {
        Dish_Review = dish_Review;
    }
}
