/*
 * Base reply type that Jackson fills from the common JSON keys, and that other response classes
 * extend. getStatus turns the raw status text into a WebConstants.ResponseStatus value.
 */
package com.obtevan.reval.ws.responses;

import com.obtevan.reval.ws.WebConstants;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseHandler {

    @JsonProperty("message")
    private String message;
    @JsonProperty("status")
    private String status;
    @JsonProperty("error_status")
    private String error_status;
    /**
     * global_password is a separate key from the globalPassword key that LoginResponse reads, so
     * each lands in its own field.
     */
    @JsonProperty("global_password")
    private String global_password;
    @JsonProperty("TempToken")
    private String TempToken;

    public String getError_status() {
        return error_status;
    }

    public String getGlobal_password() {
        return global_password;
    }

    public String getMessage() {
        return message;
    }

    public WebConstants.ResponseStatus getStatus() {
        // Compares with the text of SUCCESS ignoring case, so the same word in any letter case
        // counts as SUCCESS; any other value, including an empty string, gives FAILED. status must
        // be set first: if the reply had no status key it is null and equalsIgnoreCase throws
        // NullPointerException.
        if (status.equalsIgnoreCase(WebConstants.ResponseStatus.SUCCESS.getStatus())) {
            return WebConstants.ResponseStatus.SUCCESS;
        } else {
            return WebConstants.ResponseStatus.FAILED;
        }
    }

    public String getTempToken() {
        return TempToken;
    }

    public void setError_status(String error_status) {
        this.error_status = error_status;
    }

    public void setGlobal_password(String global_password) {
        this.global_password = global_password;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTempToken(String tempToken) {
        TempToken = tempToken;
    }

}
