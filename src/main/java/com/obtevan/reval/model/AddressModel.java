/*
 * Holds one address record exchanged as JSON through Jackson, with plain accessors and no logic.
 * Unknown JSON keys are skipped instead of failing. Null strings are left out when writing, but
 * the primitive ids, coordinates and flags are always written because they cannot be null.
 * Serializable lets it travel in an intent or bundle.
 */
package com.obtevan.reval.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AddressModel implements Serializable {

    @JsonProperty("id")
    long id;

    @JsonProperty("user_id")
    long userId;

    @JsonProperty("address")
    String address;

    /**
     * Coordinates arrive as numbers here, and a missing key leaves them at 0.0.
     */
    @JsonProperty("latitude")
    double latitude;

    @JsonProperty("longitude")
    double longitude;

    @JsonProperty("address_info")
    String addressInfo;

    @JsonProperty("address_type")
    String addressType;

    @JsonProperty("postal_code")
    String postalCode;

    @JsonProperty("city")
    String city;

    @JsonProperty("state")
    String state;

    @JsonProperty("country")
    String country;

    /**
     * Stored as an int rather than a boolean, so whatever number the server sends is kept
     * unchanged.
     */
    @JsonProperty("is_default")
    int isDefault;

    /**
     * Same int flag form as isDefault. Nothing in this class filters on it.
     */
    @JsonProperty("is_delete")
    int isDelete;

    /**
     * Timestamps stay as the raw JSON strings, and no parsing happens here.
     */
    @JsonProperty("created_at")
    String createdAt;

    @JsonProperty("modified_at")
    String modifiedAt;

    public String getAddress() {
        return address;
    }

    public String getAddress_info() {
        return addressInfo;
    }

    public String getAddress_type() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public int getIs_default() {
        return isDefault;
    }

    public int getIs_delete() {
        return isDelete;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getModified_at() {
        return modifiedAt;
    }

    public String getPostal_code() {
        return postalCode;
    }

    public String getState() {
        return state;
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

    public void setAddress_type(String address_type) {
        this.addressType = address_type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIs_default(int is_default) {
        this.isDefault = is_default;
    }

    public void setIs_delete(int is_delete) {
        this.isDelete = is_delete;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setModified_at(String modified_at) {
        this.modifiedAt = modified_at;
    }

    public void setPostal_code(String postal_code) {
        this.postalCode = postal_code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUser_id(long user_id) {
        this.userId = user_id;
    }
}
