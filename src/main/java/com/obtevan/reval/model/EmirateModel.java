/*
 * An emirate entry combined with delivery settings and an address. It can be read from JSON
 * through Jackson and passed between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Both lists therefore have to change together. Coordinates are kept as
 * strings here, unlike the doubles in AddressModel. Unknown JSON keys are skipped, and null
 * strings are omitted on output.
 */
package com.obtevan.reval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmirateModel implements Parcelable {

    @JsonProperty("id")
    long id;

    @JsonProperty("emirate_name_en")
    String emirateNameEn;

    /**
     * The JSON key is emirate_nam_ar, and the accessors use the same spelling, so all three bind
     * to this field. Renaming only one of them would split it into two JSON properties.
     */
    @JsonProperty("emirate_nam_ar")
    String emirateNameAr;

    /**
     * Coordinates are strings, so converting them to numbers is up to the caller and can fail on a
     * malformed value.
     */
    @JsonProperty("emirate_latitude")
    String emirateLatitude;

    @JsonProperty("emirate_longitude")
    String emirateLongitude;

    @JsonProperty("is_delete")
    int isDelete;

    @JsonProperty("created_at")
    String createdAt;

    /**
     * The key is modified_date, but the accessors getModified_at and setModified_at map to
     * modified_at in Jackson. Reading therefore accepts either key for this field, and writing
     * emits both.
     */
    @JsonProperty("modified_date")
    String modifiedDate;

    /**
     * Starts as an empty string, so it is non-null until something sets it. A JSON null or a null
     * string read from a parcel still replaces it.
     */
    @JsonProperty("delivery_fee")
    String deliveryFee = "";

    @JsonProperty("user_id")
    long userId;

    /**
     * An int as sent. Nothing in this class interprets it.
     */
    @JsonProperty("delivery_method")
    int deliveryMethod;

    /**
     * Distinct from id, so one object can carry both values.
     */
    @JsonProperty("emirate_id")
    long emirateId;

    @JsonProperty("address")
    String address;

    @JsonProperty("address_info")
    String addressInfo;

    @JsonProperty("address_latitude")
    String addressLatitude;

    @JsonProperty("address_longitude")
    String addressLongitude;


    /**
     * The no-argument constructor is written out because declaring the Parcel constructor removes
     * the implicit one. Jackson needs it to create instances.
     */
    public EmirateModel() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: id, the two names, the two emirate
     * coordinates, isDelete, then the rest. Any mismatch shifts every later value into the wrong
     * field, or fails on a type mismatch.
     */
    protected EmirateModel(Parcel in) {
        id = in.readLong();
        emirateNameEn = in.readString();
        emirateNameAr = in.readString();
        emirateLatitude = in.readString();
        emirateLongitude = in.readString();
        isDelete = in.readInt();
        createdAt = in.readString();
        modifiedDate = in.readString();
        deliveryFee = in.readString();
        userId = in.readLong();
        deliveryMethod = in.readInt();
        emirateId = in.readLong();
        address = in.readString();
        addressInfo = in.readString();
        addressLatitude = in.readString();
        addressLongitude = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object carries no file descriptors.
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild objects from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<EmirateModel> CREATOR = new Creator<EmirateModel>() {
        @Override
        public EmirateModel createFromParcel(Parcel in) {
            return new EmirateModel(in);
        }

        @Override
        public EmirateModel[] newArray(int size) {
            return new EmirateModel[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getAddress_info() {
        return addressInfo;
    }

    public String getAddress_latitude() {
        return addressLatitude;
    }

    public String getAddress_longitude() {
        return addressLongitude;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public String getDelivery_fee() {
        return deliveryFee;
    }

    public int getDelivery_method() {
        return deliveryMethod;
    }

    public long getEmirate_id() {
        return emirateId;
    }

    public String getEmirate_latitude() {
        return emirateLatitude;
    }

    public String getEmirate_longitude() {
        return emirateLongitude;
    }

    public String getEmirate_nam_ar() {
        return emirateNameAr;
    }

    public String getEmirate_name_en() {
        return emirateNameEn;
    }

    public long getId() {
        return id;
    }

    public int getIs_delete() {
        return isDelete;
    }

    public String getModified_at() {
        return modifiedDate;
    }

    public long getUser_id() {
        return userId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_info(String address_info) {
        this.addressInfo = address_info;
    }

    public void setAddress_latitude(String address_latitude) {
        this.addressLatitude = address_latitude;
    }

    public void setAddress_longitude(String address_longitude) {
        this.addressLongitude = address_longitude;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setDelivery_fee(String delivery_fee) {
        this.deliveryFee = delivery_fee;
    }

    public void setDelivery_method(int delivery_method) {
        this.deliveryMethod = delivery_method;
    }

    public void setEmirate_id(long emirate_id) {
        this.emirateId = emirate_id;
    }

    public void setEmirate_latitude(String emirate_latitude) {
        this.emirateLatitude = emirate_latitude;
    }

    public void setEmirate_longitude(String emirate_longitude) {
        this.emirateLongitude = emirate_longitude;
    }

    public void setEmirate_nam_ar(String emirate_nam_ar) {
        this.emirateNameAr = emirate_nam_ar;
    }

    public void setEmirate_name_en(String emirate_name_en) {
        this.emirateNameEn = emirate_name_en;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_delete(int is_delete) {
        this.isDelete = is_delete;
    }

    public void setModified_at(String modified_at) {
        this.modifiedDate = modified_at;
    }

    public void setUser_id(long user_id) {
        this.userId = user_id;
    }

    /**
     * The order here defines the layout the Parcel constructor reads back. writeString accepts
     * null, so a null text field comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(emirateNameEn);
        dest.writeString(emirateNameAr);
        dest.writeString(emirateLatitude);
        dest.writeString(emirateLongitude);
        dest.writeInt(isDelete);
        dest.writeString(createdAt);
        dest.writeString(modifiedDate);
        dest.writeString(deliveryFee);
        dest.writeLong(userId);
        dest.writeInt(deliveryMethod);
        dest.writeLong(emirateId);
        dest.writeString(address);
        dest.writeString(addressInfo);
        dest.writeString(addressLatitude);
        dest.writeString(addressLongitude);
    }
}
