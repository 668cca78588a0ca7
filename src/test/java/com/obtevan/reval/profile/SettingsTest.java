/*
 * Robolectric tests cover the settings drawer, password change, the seller set-up screens, the
 * about and terms documents, and the contact list, all run against the test server through shared
 * step helpers. Most rows are only tapped, and the recorded intent is checked by target class and
 * request code; when a screen is needed, it is started by hand from that intent. Session keys for
 * role, language or sign-in state are set directly before the dashboard is rebuilt. Results are
 * confirmed both on screen and by calling the server afterwards.
 */
package com.obtevan.reval.profile;

import android.content.*;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import com.obtevan.reval.*;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.contactus.ContactUsFragment;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.login.SelectLanguageActivity;
import com.obtevan.reval.login.WelcomeActivity;
import com.obtevan.reval.settings.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import java.io.InputStream;
import java.net.URL;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.TestServer.waitFor;
import static com.obtevan.reval.helper.SessionVariables.*;
import static com.obtevan.reval.profile.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Prefix of the embedded document viewer URL that the web screens load. Everything after it is
     * the document's own URL on the test server.
     */
    static final String VIEWER = "https://docs.google.com/gview?embedded=true&url=";
    SessionVariables session = SessionVariables.getInstance(app());

    /**
     * Checks that tapping a row recorded an intent for the given screen and the expected request
     * code. The value -1 stands for rows not started for a result.
     */
    static void opens(DashboardActivity d, View v, int row, Class<?> screen, int requestCode) {
        Intent i = tap(d, v, row);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(requestCode, lastRequestCode);
    }

    @Test
    public void customerSettingsRowsOpenTheirScreens() {
        // Role 2 is the customer. Its drawer shows the delivery address row and hides category
        // management.
        signIn(2, false);
        DashboardActivity d = dashboard().get();
        View v = drawer(d, R.id.drawerSettings, SettingFragment.class).getView();
        opens(d, v, R.id.txtEditProfile, EditProfileActivity.class, 777);
        opens(d, v, R.id.txtChangePassword, ChangePasswordActivity.class, 666);
        opens(d, v, R.id.txtDeliveryAddress, AddressListActivity.class, -1);
        opens(d, v, R.id.txtAboutUs, AboutUsActivity.class, -1);
        opens(d, v, R.id.txtTermsConditions, TermsAndConditionActivity.class, -1);
        opens(d, v, R.id.txtAppLanguage, SelectLanguageActivity.class, 222);
        assertEquals(View.GONE, v.findViewById(R.id.txtManageCategory).getVisibility());
        v.findViewById(R.id.btnLogout).performClick();
        assertEquals(str(R.string.logout_confirm), alert());
    }

    @Test
    public void sellerGetsTheStoreRowsAndGuestsSignIn() {
        signIn(3, true);
        DashboardActivity d = dashboard().get();
        View v = drawer(d, R.id.drawerSettings, SettingFragment.class).getView();
        assertEquals(View.GONE, v.findViewById(R.id.txtDeliveryAddress).getVisibility());
        int[] rows = {R.id.txtManageCategory, R.id.txtManageDeliveryMethod, R.id.txtTradeLicense};
        // The three store rows all open one settings host, each with selected_screen set to its
        // place in the list. For example, the trade licence row carries 3. A 0 would mean the
        // extra is missing.
        for (int screen = 1; screen <= 3; screen++)
            assertEquals(screen, tap(d, v, rows[screen - 1]).getIntExtra("selected_screen", 0));

        // User id 0 with role 2 is the guest case. The logout button reads "Sign in", the
        // change-password row starts nothing and asks for login, and the button opens the welcome
        // screen.
        session.putLongData(KEY_USER_ID, 0);
        session.putIntegerData(KEY_USER_ROLE_ID, 2);
        // A new dashboard is built so the drawer reads the changed session.
        d = dashboard().get();
        v = drawer(d, R.id.drawerSettings, SettingFragment.class).getView();
        assertEquals(str(R.string.sign_in), text(v, R.id.btnLogout));
        assertNull(tap(d, v, R.id.txtChangePassword));
        assertEquals(str(R.string.login_required), alert());
        opens(d, v, R.id.btnLogout, WelcomeActivity.class, -1);
    }

    @Test
    public void changePasswordChecksTheServerAndCloses() {
        String email = signIn(2, false).path("email").asText();
        // setup() takes the activity through create, start and resume so its views exist before
        // the fields are filled.
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        setText(a, R.id.edtOldPassword, "secret1");
        setText(a, R.id.edtPassword, "secret2");
        setText(a, R.id.edtConfirmPassword, "secret2");
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(a::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password, after fetching a temporary token, confirms the change
        // reached the server.
        String token = call("refreshToken").path("TempToken").asText();
        call("Login", "secret_key", token, "email", email, "password", "secret2");
    }

    @Test
    public void changePasswordRules() {
        signIn(2, false);
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the old password, the new one, the confirmation, and the expected alert.
        // The first four expect app string messages: empty old password, a five-letter new one,
        // new equal to old, and a mismatched confirmation. The last expects the server's
        // wrong-password text.
        String[][] cases = {{"", "secret2", "secret2", str(R.string.enter_old_password)},
                {"secret1", "short", "short", str(R.string.password_validation)},
                {"secret1", "secret1", "secret1", str(R.string.old_new_password_matched)},
                {"secret1", "secret2", "secret3", str(R.string.new_confirm_not_matched)},
                {"wrong12", "secret2", "secret2", "The old password is not correct."}};
        for (String[] c : cases) {
            // Any alert from the previous case is dismissed before the fields are refilled.
            dismiss();
            setText(a, R.id.edtOldPassword, c[0]);
            setText(a, R.id.edtPassword, c[1]);
            setText(a, R.id.edtConfirmPassword, c[2]);
            a.findViewById(R.id.btnSubmit).performClick();
            assertEquals(c[3], alert());
        }
        // Every case stops at an alert, so the screen must still be open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void sellerSettingsShowTheStoredSetUp() {
        signIn(3, true);
        // Language is fixed to English before the dashboard is built.
        session.putBooleanData(KEY_USER_LANGUAGE_SELECTED, true);
        session.putStringData(KEY_USER_LANGUAGE, "en");
        DashboardActivity d = dashboard().get();
        View v = drawer(d, R.id.drawerSettings, SettingFragment.class).getView();

        SelectSettingsParentActivity method = start(SelectSettingsParentActivity.class, tap(d, v, R.id.txtManageDeliveryMethod));
        // The delivery method screen fills in asynchronously. The test waits until both the "Both"
        // option and the minimum order of 10 appear before reading the pickup fields.
        waitFor(() -> ((RadioButton) method.findViewById(R.id.radioButtonBoth)).isChecked()
                && text(method.getWindow().getDecorView(), R.id.edtMinOrderValue).equals("10"));
        assertEquals("Dubai", text(method.getWindow().getDecorView(), R.id.edtEmiratePickup));
        assertEquals("Street 1", text(method.getWindow().getDecorView(), R.id.edtAddressPickup));

        SelectSettingsParentActivity licence = start(SelectSettingsParentActivity.class, tap(d, v, R.id.txtTradeLicense));
        EditText number = licence.findViewById(R.id.edtLicenseNumber);
        assertEquals("TL-1", number.getText().toString());
        // An existing licence is shown read-only: the number field is disabled and Save is hidden.
        assertFalse(number.isEnabled());
        assertEquals(View.GONE, licence.findViewById(R.id.btnSave).getVisibility());

        SelectSettingsParentActivity category = start(SelectSettingsParentActivity.class, tap(d, v, R.id.txtManageCategory));
        RecyclerView list = category.findViewById(R.id.recyclerList);
        // Categories load asynchronously. With the served data, selecting zero-based row 3 leads
        // the server to report category_id 4.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // In this mode the Next button is labelled Save.
        assertEquals(str(R.string.save), text(category.getWindow().getDecorView(), R.id.btnNext));
        row(list, 3).performClick();
        category.findViewById(R.id.btnNext).performClick();
        waitFor(category::isFinishing);
        assertEquals("Your category has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, call("GetUserProfile", "userId", session.getSesstionUserId()).path("user").path("category_id").asInt());
    }

    /**
     * Checks that the URL is the viewer prefix followed by HOST_URL with its RevalApi/ segment
     * removed. It then downloads the document and decodes it as ISO-8859-1, which maps every byte
     * to one character, so plain-text markers can be searched without decoding errors.
     */
    static String pdf(String url) throws Exception {
        assertTrue(url, url.startsWith(VIEWER + BuildConfig.HOST_URL.replace("RevalApi/", "")));
        try (InputStream in = new URL(url.substring(VIEWER.length())).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /**
     * Starts the screen with an empty intent and returns the last URL its WebView was told to
     * load, as the shadow recorded it.
     */
    static String loaded(Class<? extends android.app.Activity> screen) {
        return shadowOf((android.webkit.WebView) start(screen, new Intent()).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aboutAndTermsLoadTheServedDocumentForTheLanguage() throws Exception {
        assertTrue(pdf(loaded(AboutUsActivity.class)).contains("About Reval"));
        // The terms file name ends with the language code. English is used at first, and after the
        // session language becomes ar, the Arabic file is loaded.
        assertTrue(loaded(TermsAndConditionActivity.class).endsWith("/AppApi/Terms/Doc_en.pdf"));
        session.putStringData(KEY_USER_LANGUAGE, "ar");
        String terms = loaded(TermsAndConditionActivity.class);
        assertTrue(terms.endsWith("/Doc_ar.pdf"));
        assertTrue(pdf(terms).contains("(Arabic)"));
    }

    /**
     * Registers a fake installed app with a launcher entry and the given filter in the default
     * category, so implicit intents for that action resolve to it.
     */
    static void install(String pkg, IntentFilter filter) throws Exception {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, launcher);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test
    public void contactRowsStartTheirAppsOrSayTheyAreMissing() throws Exception {
        signIn(2, false);
        DashboardActivity d = dashboard().get();
        RecyclerView list = drawer(d, R.id.drawerContactUs, ContactUsFragment.class).getView().findViewById(R.id.recyclerCountactUs);
        // With no handling app installed, the row starts nothing and shows a message. The dial row
        // works before any app is installed.
        assertNull(tap(d, row(list, 0)));
        assertEquals(str(R.string.whatsapp_message), alert());
        dismiss();
        assertNull(tap(d, row(list, 1)));
        assertEquals(str(R.string.email_message), alert());
        Intent call = tap(d, row(list, 2));
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+1(555) 01 00 100"), call.getData());

        // Once the apps are installed, the same rows yield intents. One is a view URL carrying the
        // phone number, spaces included, and empty text. The other is a send intent aimed at the
        // mail package, with the contact address in EXTRA_EMAIL.
        install("com.whatsapp", new IntentFilter(Intent.ACTION_VIEW));
        install("com.google.android.gm", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Intent whatsapp = tap(d, row(list, 0));
        assertEquals("http://api.whatsapp.com/send?phone=+1555 01 00 100&text=", whatsapp.getDataString());
        Intent mail = tap(d, row(list, 1));
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertArrayEquals(new String[]{"contact@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
