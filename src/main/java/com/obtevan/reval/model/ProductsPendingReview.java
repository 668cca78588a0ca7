/*
 * Holds one record linking a user to a dish with a quantity, total price, status, creation time,
 * title, image and delivery location. The record is bound from JSON by Jackson and can also be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the ten fields in one shared order, and CREATOR calls that constructor to rebuild
 * instances. Adding a field means inserting it at the same position in both methods.
 */
package com.obtevan.reval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductsPendingReview implements Parcelable {

    @JsonProperty("id")
    long id;
    @JsonProperty("user_id")
    long user_id;
    @JsonProperty("dish_id")
    long dish_id;
    @JsonProperty("quantity")
    int quantity;
    @JsonProperty("total_price")
    String total_price;
    @JsonProperty("status")
    int status;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("title")
    String title;

    @JsonProperty("main_image")
    String main_image;

    @JsonProperty("delivery_location")
    String delivery_location;

    /**
     * Returns the same object as the static CREATOR field. That field is set during class
     * initialization, before any call can reach this method.
     */
    public static Parcelable.Creator<ProductsPendingReview> getCREATOR() {
        return CREATOR;
    }

    /**
     * Jackson uses this no-argument constructor before assigning fields by their keys.
     */
    public ProductsPendingReview() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getDish_id() {
        return dish_id;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public String getDelivery_location() {
        return delivery_location;
    }

    public void setDelivery_location(String delivery_location) {
        this.delivery_location = delivery_location;
    }

    /**
     * Reads three longs (id, user_id, dish_id), then quantity as an int, total_price as a String,
     * status as an int, and finally four Strings. This is exactly the order writeToParcel uses.
     */
    protected ProductsPendingReview(Parcel in) {
        id = in.readLong();
        user_id = in.readLong();
        dish_id = in.readLong();
        quantity = in.readInt();
        total_price = in.readString();
        status = in.readInt();
        created_at = in.readString();
        title = in.readString();
        main_image = in.readString();
        delivery_location = in.readString();
    }



    /**
     * Returning 0 means no file descriptors are held.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused. Each value type here must match the read at the same position
     * in the constructor, or later fields are read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(user_id);
        dest.writeLong(dish_id);
        dest.writeInt(quantity);
        dest.writeString(total_price);
        dest.writeInt(status);
        dest.writeString(created_at);
        dest.writeString(title);
        dest.writeString(main_image);
        dest.writeString(delivery_location);

    }
    /**
     * Android locates CREATOR by name, so its place after writeToParcel in the class has no
     * effect.
     */
    public static final Parcelable.Creator<ProductsPendingReview> CREATOR = new Parcelable.Creator<ProductsPendingReview>() {
        @Override
        public ProductsPendingReview createFromParcel(Parcel in) {
            return new ProductsPendingReview(in);
        }

        @Override
        public ProductsPendingReview[] newArray(int size) {
            return new ProductsPendingReview[size];
        }
    };
}
