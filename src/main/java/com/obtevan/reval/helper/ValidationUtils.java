/*
 * Static checks that return true only for non-null input that fully matches a pattern: the
 * platform's email pattern or a phone digit pattern.
 */
package com.obtevan.reval.helper;

import android.util.Patterns;

/**
 * Input checks for the sign-up, login and profile forms.
 */
public class ValidationUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A UAE number as digits without the country code: 8 (landline) or 9 (mobile, e.g.
     * 501234567) digits, optionally after a leading 0.
     */
    public static boolean isValidPhoneNumber(String phone) {
        // For example "0501234567" and "42345678" pass, while "5012345" and "+971501234567" fail.
        return phone != null && phone.matches("0?[1-9][0-9]{7,8}");
    }
}
