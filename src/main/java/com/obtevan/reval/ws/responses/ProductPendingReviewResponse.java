/*
 * Parses a reply whose Dish key holds a list of ProductsPendingReview entries, with message and
 * status handled by ResponseHandler.
 */
package com.obtevan.reval.ws.responses;

import com.obtevan.reval.model.ProductsPendingReview;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductPendingReviewResponse extends ResponseHandler{
    /**
     * An absent Dish key leaves this null, so callers must check before iterating.
     */
    @JsonProperty("Dish")
    private ArrayList<ProductsPendingReview> Dish;

    public ArrayList<ProductsPendingReview> getDish() {
        return Dish;
    }

    public void setDish(ArrayList<ProductsPendingReview> dish) {
        Dish = dish;
    }
}
