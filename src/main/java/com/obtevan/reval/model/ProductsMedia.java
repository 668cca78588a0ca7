/*
 * Holds one media entry tied to a dish by dish_id. It is bound from JSON by Jackson and can cross
 * Android component boundaries as a Parcelable. writeToParcel writes the eight fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Parcel values carry no names, so the two lists must change together; any mismatch shifts every
 * later field.
 */
package com.obtevan.reval.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductsMedia implements Parcelable {

    @JsonProperty("id")
    long id;
    @JsonProperty("dish_id")
    long dish_id;
    @JsonProperty("media_type")
    int media_type;
    @JsonProperty("media_name")
    String media_name;
    @JsonProperty("status")
    int status;
    @JsonProperty("is_delete")
    int is_delete;
    @JsonProperty("created_at")
    String created_at;
    @JsonProperty("modified_at")
    String modified_at;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Jackson needs this no-argument constructor to create the instance before it fills fields by
     * key.
     */
    public ProductsMedia() {

    }

    public long getDish_id() {
        return dish_id;
    }

    public void setDish_id(long dish_id) {
        this.dish_id = dish_id;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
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

    public String getModified_at() {
        return modified_at;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    /**
     * Reads values in exactly the sequence writeToParcel writes them: long, long, int, String,
     * int, int, String, String. A string written as null comes back as null.
     */
    protected ProductsMedia(Parcel in) {
        id = in.readLong();
        dish_id = in.readLong();
        media_type = in.readInt();
        media_name = in.readString();
        status = in.readInt();
        is_delete = in.readInt();
        created_at = in.readString();
        modified_at = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild single instances and arrays when
     * unparcelling. newArray only allocates an array whose slots are null.
     */
    public static final Creator<ProductsMedia> CREATOR = new Creator<ProductsMedia>() {
        @Override
        public ProductsMedia createFromParcel(Parcel in) {
            return new ProductsMedia(in);
        }

        @Override
        public ProductsMedia[] newArray(int size) {
            return new ProductsMedia[size];
        }
    };

    /**
     * Returning 0 declares that the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Each write must match the read at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(dish_id);
        dest.writeInt(media_type);
        dest.writeString(media_name);
        dest.writeInt(status);
        dest.writeInt(is_delete);
        dest.writeString(created_at);
        dest.writeString(modified_at);
    }
}
