/*
 * Static helpers with no shared state. Each service-based method asks the given Context for a
 * system service and treats a missing service as a negative answer. The number formatters run
 * their input through SessionVariables.replaceArabicNumbers and return it unchanged when parsing
 * fails, so callers can pass any text. The location helpers start and stop the FusedLocation
 * service, and the Facebook helpers read or clear the SDK's current login.
 */
package com.obtevan.reval.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obtevan.reval.services.FusedLocation;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Network, location-service, keyboard, number-format and Facebook-session helpers. Numbers are
 * formatted with Locale.ENGLISH because the app parses them back.
 */
public class Utility {

    /**
     * A missing ConnectivityManager and the absence of an active network both give false; only a
     * network that reports itself connected counts.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isGPSEnabled(Context context) {
        // Either provider being on is enough, so a device with only network location enabled still
        // passes.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void startNormalLocationService(Context context) {
        // A failed start is only logged, so callers get no signal that FusedLocation did not
        // start.
        try {
            context.startService(new Intent(context, FusedLocation.class));
        } catch (Exception e) {
            // not allowed while the app is in the background
            e.printStackTrace();
        }
    }

    public static void stopBackgroundLocationService(Context context) {
        context.stopService(new Intent(context, FusedLocation.class));
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density and the result is rounded: 16 dp at
        // density 2.0 gives 32 px, and 3 dp at 1.5 gives 4.5, rounded to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused the decor view is used, so there is still a window token to hide
        // the keyboard from.
        if (view == null)
            view = activity.getWindow().getDecorView();
        hideKeyboardFrom(activity, view);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing InputMethodManager makes this a no-op.
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String formatTwoDecimal(double value) {
        // For example 3.456 gives "3.46" and 5 gives "5.00".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    /**
     * A numeric string with two decimals; a string that is not a number is returned unchanged.
     */
    public static String formatTwoDecimal(String value) {
        try {
            // A null value throws inside the try and comes back as null; "7.5" gives "7.50" and
            // "abc" gives "abc".
            return formatTwoDecimal(Double.parseDouble(SessionVariables.replaceArabicNumbers(value.trim())));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Drops trailing zeros: "12.50" gives "12.5", "12.00" gives "12". A non-number is returned
     * unchanged.
     */
    public static String formatTrailingZero(String value) {
        try {
            // toPlainString keeps large values out of exponent form: "1200" strips to 1.2E+3 but
            // is returned as "1200".
            BigDecimal number = new BigDecimal(SessionVariables.replaceArabicNumbers(value.trim())).stripTrailingZeros();
            // Zero is answered as "0" directly rather than relying on how stripping treats a zero
            // with a scale, such as "0.00".
            return number.signum() == 0 ? "0" : number.toPlainString();
        } catch (Exception e) {
            return value;
        }
    }

    public static String formatTrailingZero(float value) {
        // String.valueOf(12.5f) is "12.5", which stays "12.5"; a float printed in exponent form,
        // such as "1.0E10", is parsed by BigDecimal and comes back as "10000000000".
        return formatTrailingZero(String.valueOf(value));
    }

    /**
     * One decimal place.
     */
    public static String formatDecimal(double value) {
        // For example 4.56 gives "4.6" and 3 gives "3.0"; Locale.ENGLISH keeps the point as the
        // separator.
        return String.format(Locale.ENGLISH, "%.1f", value);
    }

    /**
     * A UAE number stored as digits, shown as "+971(50)1234567".
     */
    public static String formatContactNumber(String number) {
        // A null value, or a number of one or two characters, is returned as is because a
        // two-digit area code could not be cut from it.
        if (number == null || number.length() < 3)
            return number;
        // Only one leading 0 is dropped: "0501234567" becomes "501234567", which then splits into
        // "50" and "1234567".
        if (number.startsWith("0"))
            number = number.substring(1);
        return "+971(" + number.substring(0, 2) + ")" + number.substring(2);
    }

    public static boolean fun_checkIfAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so only the app's main process
            // counts, and only at IMPORTANCE_FOREGROUND; a null manager or a null process list
            // gives false.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName()))
                return true;
        }
        return false;
    }

    public static boolean isLoggedInFB() {
        // Only the presence of a current access token in the Facebook SDK is tested; its expiry is
        // not checked here.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void logoutFB() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Duration of the video file in milliseconds, 0 when it can't be read.
     */
    public static long videoDurationInMiliseconds(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION holds a millisecond count as text; a missing value or an
            // unreadable path gives 0 instead of an exception.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // The retriever is released on every path, and an error while releasing is ignored
                // so it cannot replace the value being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
