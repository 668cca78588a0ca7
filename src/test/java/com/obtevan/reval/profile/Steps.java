/*
 * Helpers for the profile and settings tests that create a user through TestServer.call and copy
 * its profile into SessionVariables the way a login would, then drive DashboardActivity and read
 * what it shows. A test calls them in screen order: signIn first, then dashboard, then drawer, and
 * after that tap, alert, text and row to act on and read the screens. Each helper that hands a
 * condition to waitFor returns only once that condition has been met, so the view it returns is
 * ready to use. lastRequestCode is the only shared state. Only tap writes it, and it is meant to
 * be read right after that call.
 */
package com.obtevan.reval.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.*;
import com.obtevan.reval.helper.SessionVariables;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.TestServer.waitFor;
import static com.obtevan.reval.helper.SessionVariables.*;
import static org.robolectric.Shadows.shadowOf;

/** Users seeded through the stand-in server and small screen steps for the profile and settings tests. */
final class Steps {
    /**
     * Written by every tap call. It holds the request code of the activity started for a result,
     * or -1 when the tap started none that way. Being static, it keeps its value across tests
     * until the next tap.
     */
    static int lastRequestCode;

    /** Registers a user (password secret1; a seller optionally with all three sign-up steps) and stores it as the login does. */
    static JsonNode signIn(int role, boolean steps) {
        // Each registration first asks for a TempToken and sends it as secret_key.
        String token = call("refreshToken").path("TempToken").asText();
        // System.nanoTime in the e-mail gives every run and every user its own address, so several
        // users in one test never share an account. The id comes from user.id in the reply, and
        // asLong gives 0 if that path is missing.
        long id = call("Register", "secret_key", token, "userrole", role, "email", "p" + System.nanoTime() + "@test.ae",
                "password", "secret1", "firstname", "Test", "lastname", "User", "phoneno", "501234567", "storename", "Shop")
                .path("user").path("id").asLong();
        // The three seller steps run in a fixed order: category 2, then order method, then proof.
        // With steps false, those fields keep whatever values registration left.
        if (steps) {
            call("UpdateSellerCategory", "userId", id, "category_id", 2);
            call("UpdateSellerOrderMethod", "userId", id, "delivery_method", 3, "emirate_id", 2, "address", "Street 1",
                    "emirate_array", "[{\"emirate_id\":3,\"delivery_fee\":\"5\"}]", "min_order_amount", "10", "avg_delivery_time", "2 days");
            call("UpdateSellerProofMethod", "userId", id, "verification_doc", "TL-1");
        }
        // The profile is fetched after the steps so that category, delivery method and
        // verification reflect them.
        JsonNode u = call("GetUserProfile", "userId", id).path("user");
        SessionVariables s = SessionVariables.getInstance(app());
        s.putLongData(KEY_USER_ID, id);
        s.putIntegerData(KEY_USER_ROLE_ID, role);
        // The emirate and the rating are fixed values, not read from the profile.
        s.putLongData(KEY_SELECTED_EMIRATE_ID, 1);
        s.putFloatData(KEY_RATING, 4.5f);
        // Each pair maps a session key to the profile field copied into it. The session gets
        // whatever text the profile holds, with no check that the field is present.
        String[][] keys = {{KEY_FIRST_NAME, "first_name"}, {KEY_LAST_NAME, "last_name"}, {KEY_EMAIL, "email"}, {KEY_MODIFIED_DATE, "modified_at"},
                {KEY_STORE_NAME, "store_name"}, {KEY_VERIFICATION_DOC, "verification_doc"}, {KEY_USER_DESC, "user_desc"}, {KEY_CONTACT_NO, "phone_number"},
                {KEY_PROFILE_PIC, "profile_image"}, {KEY_COVER_PIC, "cover_image"}, {KEY_ADDRESS, "home_address"}};
        for (String[] k : keys)
            s.putStringData(k[0], u.path(k[1]).asText());
        // These keys double as profile field names, so one string serves for both. A missing or
        // non-numeric value is stored as 0 through asInt.
        for (String k : new String[]{KEY_CATEGORY_ID, KEY_DELIVERY_METHOD, KEY_IS_VERIFY})
            s.putIntegerData(k, u.path(k).asInt());
        return u;
    }

    /**
     * Location permission is always granted, whatever is passed. extra only adds permissions on
     * top of it.
     */
    static void grant(String... extra) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(extra);
    }

    /**
     * Grants location before building. setup runs the activity through create, start and resume,
     * and the method then waits until a fragment occupies frameView.
     */
    static ActivityController<DashboardActivity> dashboard() {
        grant();
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor(() -> frame(c.get()) != null);
        return c;
    }

    /**
     * Null while no fragment is attached to frameView.
     */
    static Fragment frame(DashboardActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameView);
    }

    /** Taps a drawer entry and returns the fragment it puts in the frame. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T drawer(DashboardActivity a, int id, Class<T> type) {
        // A fragment transaction can still be pending when performClick returns. The wait
        // therefore requires both the requested type and a created view, so callers can search
        // that view straight away.
        a.findViewById(id).performClick();
        waitFor(() -> type.isInstance(frame(a)) && frame(a).getView() != null);
        // The unchecked cast is backed by the isInstance check inside the wait.
        return (T) frame(a);
    }

    /** Taps the view and returns the activity it starts (or null); lastRequestCode tells its request code (-1 if none). */
    static Intent tap(Activity a, View root, int id) {
        return tap(a, root.findViewById(id));
    }

    static Intent tap(Activity a, View view) {
        // Drains both queues of started activities first, so the result reflects only this click
        // and not anything started before it.
        ShadowActivity s = shadowOf(a);
        while (s.getNextStartedActivity() != null || s.getNextStartedActivityForResult() != null) ;
        view.performClick();
        // A start for a result is checked first, and a plain start is looked for only when there
        // is none. For example, startActivityForResult(intent, 5) returns that intent and sets
        // lastRequestCode to 5, while startActivity(intent) returns the intent with -1.
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        lastRequestCode = r == null ? -1 : r.requestCode;
        return r != null ? r.intent : s.getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds and fully sets up the activity, typically from an intent that tap returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the showing alert, once one shows. */
    static String alert() {
        // Waits until the latest dialog is an AlertDialog that is showing, then reads the platform
        // message view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void dismiss() {
        // Does nothing when no dialog has ever been shown. Only the latest dialog is dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null)
            d.dismiss();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view showing the text, anywhere under root. */
    static boolean clickText(View v, String text) {
        // Depth-first search in child order that stops at the first TextView whose text matches
        // exactly. The result is performClick's, so a match with no click listener returns false
        // and the search goes on with its siblings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    static View row(RecyclerView list, int position) {
        // A holder exists only for rows the RecyclerView has laid out, so this waits until layout
        // reaches the position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
