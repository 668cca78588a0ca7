/*
 * Maps a login reply's JSON onto fields through Jackson. The user, globalPassword and userToken
 * keys fill the fields declared here, while message, status and the other common keys come from
 * ResponseHandler.
 */
package com.obtevan.reval.ws.responses;

import com.obtevan.reval.model.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped instead of failing the parse, and null fields are left out when
 * the object is written back to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginResponse extends ResponseHandler {
    /**
     * Read as a list of User entries; if the key is absent the getter returns null rather than an
     * empty list.
     */
    @JsonProperty("user")
    private ArrayList<User> user;
    @JsonProperty("globalPassword")
    private String globalPassword;
    @JsonProperty("userToken")
    private String userToken;

    public String getGlobalPassword() {
        return globalPassword;
    }

    public ArrayList<User> getUser() {
        return user;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public void setUser(ArrayList<User> user) {
        this.user = user;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
