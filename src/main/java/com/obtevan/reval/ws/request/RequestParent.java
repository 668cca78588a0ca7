package com.obtevan.reval.ws.request;

import android.content.Context;

import com.obtevan.reval.helper.SessionVariables;

/**
 * Base for every request. It carries the keys, the fixed device flags and the user's language.
 */
public class RequestParent implements java.io.Serializable {
    private String access_key;
    private String secret_key;
    /**
     * Both are private with no setter, so every request keeps "1" for these.
     */
    private String devicetype = "1";
    private String is_testdata = "1";
    private transient Context context = null;
    private String user_language ;

    public RequestParent(Context mContext) {
        context = mContext;
        // With a null context the language is "en"; otherwise it comes from the session.
        user_language = context == null ? "en" : SessionVariables.getInstance(context).getUserLanguage();
    }

    public String getAccess_key() {
        return access_key;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getIs_testdata() {
        return is_testdata;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public String getUser_language() {
        // refreshed from the session on every read while a context is kept (until setUser_language)
        user_language = context == null ? user_language : SessionVariables.getInstance(context).getUserLanguage();
        return user_language;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    /**
     * The set value is the one sent: the context is dropped, so getUser_language no longer reads
     * the session.
     */
    public void setUser_language(String user_language) {
        this.user_language = user_language;
        context = null;
    }
}
