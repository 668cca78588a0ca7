/*
 * Reads and writes typed values under the KEY_ constants in the one private SharedPreferences file
 * named by PREF_NAME. Each getInstance call makes a new wrapper, but all wrappers in the process
 * work on the same stored data, so a value put through one is seen by the others. Writes use
 * apply, which updates memory at once and saves to disk in the background. Reading a key with a
 * getter of a different type than the one it was stored with throws ClassCastException.
 */
package com.obtevan.reval.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

/**
 * The signed-in user's session and app settings, kept in SharedPreferences. Missing keys read as
 * "" (strings), 0 (numbers) or false; the user id reads as -1 when no user (or guest, id 0) is
 * stored, and the language as "en".
 */
public class SessionVariables {
    private static final String PREF_NAME = "reval_session";

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_ROLE_ID = "user_role_id";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_ACCESS_KEY = "access_key";
    public static final String KEY_SECRET_KEY = "secret_key";
    public static final String KEY_GUID = "guid";
    public static final String KEY_FACEBOOK_ID = "facebook_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_CONTACT_NO = "contact_no";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PROFILE_PIC = "profile_pic";
    public static final String KEY_COVER_PIC = "cover_pic";
    public static final String KEY_MODIFIED_DATE = "modified_date";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_USER_DESC = "user_desc";
    public static final String KEY_RATING = "rating";
    public static final String KEY_SELLER_STATUS = "seller_status";
    public static final String KEY_IS_VERIFY = "is_verify";
    public static final String KEY_IS_VERIFY_EMAIL = "is_verify_email";
    public static final String KEY_IS_VERIFY_PHONE = "is_verify_phone";
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_DELIVERY_METHOD = "delivery_method";
    public static final String KEY_VERIFICATION_DOC = "verification_doc";
    public static final String KEY_SELECTED_EMIRATE_ID = "selected_emirate_id";
    public static final String KEY_SELECTED_EMIRATE_NAME = "selected_emirate_name";
    public static final String KEY_SELECTED_DELIVERY_METHID = "selected_delivery_method";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_USER_LANGUAGE = "user_language";
    public static final String KEY_USER_LANGUAGE_SELECTED = "user_language_selected";
    public static final String KEY_BADGE = "badge";
    public static final String KEY_CHAT_LAST_ID = "chat_last_id";

    private final SharedPreferences preferences;

    private SessionVariables(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SessionVariables getInstance(Context context) {
        // No instance is cached here; every call builds a fresh wrapper.
        return new SessionVariables(context);
    }

    /**
     * -1 when no user is stored, 0 for a guest.
     */
    public long getSesstionUserId() {
        // Only a missing key gives -1; getLongData on the same key gives 0.
        return preferences.getLong(KEY_USER_ID, -1);
    }

    public String getUserLanguage() {
        String language = preferences.getString(KEY_USER_LANGUAGE, "");
        // A missing language and an empty stored one both give "en".
        return language.isEmpty() ? "en" : language;
    }

    /**
     * "" when the key is missing (a null put removes the key).
     */
    public String getStringData(String key) {
        return preferences.getString(key, "");
    }

    public void putStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getStringAccessToken(String key) {
        // Same lookup and default as getStringData.
        return preferences.getString(key, "");
    }

    /**
     * A coordinate as a string Double.parseDouble reads; "0" when unknown.
     */
    public String getLocationStringData(String key) {
        String value = preferences.getString(key, "");
        try {
            // The parse only validates; the stored text is returned unchanged, so "25.2" stays
            // "25.2".
            Double.parseDouble(value);
            return value;
        } catch (Exception e) {
            // A missing key parses "" and fails, so the result is "0"; any non-numeric text also
            // gives "0".
            return "0";
        }
    }

    public int getIntegerData(String key) {
        return preferences.getInt(key, 0);
    }

    public void putIntegerData(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLongData(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLongData(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public float getFloatData(String key) {
        return preferences.getFloat(key, 0);
    }

    public void putFloatData(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public boolean getBooleanData(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBooleanData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        // Removes the value stored under the key, whatever its type.
        preferences.edit().remove(key).apply();
    }

    public void clearSAllSession() {
        // Removes every key, the language included, so afterwards getUserLanguage reads "en" and
        // getSesstionUserId reads -1.
        preferences.edit().clear().apply();
    }

    /**
     * Text gravity for the user's language: right for Arabic, left otherwise.
     */
    public static int getGravity(Context context) {
        // Exact match only: "ar" gives right, while "ar-AE" or "AR" give left.
        boolean arabic = "ar".equals(getInstance(context).getUserLanguage());
        return (arabic ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
    }

    /**
     * Arabic-Indic digits to ASCII digits; other characters stay as they are.
     */
    public static String replaceArabicNumbers(String input) {
        if (input == null)
            return null;
        StringBuilder builder = new StringBuilder(input.length());
        for (char c : input.toCharArray())
            builder.append(c >= '\u0660' && c <= '\u0669' ? (char) ('0' + c - '\u0660') : c);
        return builder.toString();
    }
}
