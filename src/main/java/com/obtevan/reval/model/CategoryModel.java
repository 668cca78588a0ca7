/*
 * A category record read from JSON with Jackson, carrying two name fields, an image reference, a
 * delete flag and date strings. Unknown keys are ignored, and null strings are omitted when
 * writing. It implements neither Serializable nor Parcelable, so it cannot be put into an intent
 * extra as is.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CategoryModel {

    @JsonProperty("id")
    long id;

    @JsonProperty("category_name")
    String categoryName;

    /**
     * A second name field under its own key. Choosing between it and category_name is left to
     * callers.
     */
    @JsonProperty("category_name_ar")
    String categoryNameAr;

    /**
     * Holds whatever string the server sends. Nothing here turns it into a full URL.
     */
    @JsonProperty("category_image")
    String categoryImage;

    /**
     * An int flag, kept as read. Nothing in this class acts on it.
     */
    @JsonProperty("is_delete")
    int isDelete;

    @JsonProperty("created_date")
    String createdDate;

    @JsonProperty("modified_date")
    String modifiedDate;

    public String getCategory_image() {
        return categoryImage;
    }

    public String getCategory_name() {
        return categoryName;
    }

    public String getCategory_name_ar() {
        return categoryNameAr;
    }

    public String getCreated_date() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public int getIs_delete() {
        return isDelete;
    }

    public String getModified_date() {
        return modifiedDate;
    }

    public void setCategory_image(String category_image) {
        this.categoryImage = category_image;
    }

    public void setCategory_name(String category_name) {
        this.categoryName = category_name;
    }

    public void setCategory_name_ar(String category_name_ar) {
        this.categoryNameAr = category_name_ar;
    }

    public void setCreated_date(String created_date) {
        this.createdDate = created_date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_delete(int is_delete) {
        this.isDelete = is_delete;
    }

    public void setModified_date(String modified_date) {
        this.modifiedDate = modified_date;
    }
}
