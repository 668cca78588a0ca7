/*
 * Robolectric tests of app launch routing, language choice, the welcome screen, guest entry, email
 * and Facebook login, forgotten password and seller approval. The static helpers create accounts
 * through TestServer services and write the session fields the routing reads. start() builds fully
 * set-up activities, and click() performs a click and then runs the main looper's posted work.
 * next and nextIntent read the started intents and skip those without a component, while
 * awaitStarted and awaitAlert poll with TestServer.await. After each test the Facebook test
 * account is cleared.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.SplashActivity;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, language, welcome, guest, login, Facebook, forgot password and approval. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    // ------------------------------------------------------------ shared helpers of the login tests

    static SessionVariables session() {
        // The application's session singleton, shared by the tests and the screens under test.
        return SessionVariables.getInstance(RuntimeEnvironment.getApplication());
    }

    static String email() {
        // nanoTime makes each address distinct within a run.
        return "u" + System.nanoTime() + "@test.ae";
    }

    /** A new account through the server's own services (password "secret1", phone 501234567). */
    static JsonNode register(int role, String email) {
        // get() rather than path(): a missing TempToken or user field gives null, and the call
        // then throws.
        String token = TestServer.get().call("refreshToken", Map.of()).get("TempToken").asText();
        return TestServer.get().call("Register", Map.of("secret_key", token, "userrole", role, "email", email,
                "password", "secret1", "firstname", "Sam", "storename", "Shop", "phoneno", "501234567")).get("user");
    }

    /** Stores the user as the login screen does (the fields the routing reads). */
    static void signIn(JsonNode u) {
        SessionVariables s = session();
        // Every field read here must be in the user node, or get() returns null and the chained
        // call throws.
        s.putLongData(SessionVariables.KEY_USER_ID, u.get("id").asLong());
        s.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, u.get("role_id").asInt());
        s.putStringData(SessionVariables.KEY_EMAIL, u.get("email").asText());
        s.putStringData(SessionVariables.KEY_CONTACT_NO, u.get("phone_number").asText());
        s.putIntegerData(SessionVariables.KEY_IS_VERIFY, u.get("is_verify").asInt());
        s.putIntegerData(SessionVariables.KEY_CATEGORY_ID, u.get("category_id").asInt());
        s.putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, u.get("delivery_method").asInt());
        s.putStringData(SessionVariables.KEY_VERIFICATION_DOC, u.get("verification_doc").asText());
    }

    static <T extends Activity> T start(Class<T> c) {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(c).setup().get();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the next activity the screen started, or null (permission requests skipped). */
    static Class<?> next(Activity a) {
        Intent i = nextIntent(a);
        return i == null ? null : classOf(i);
    }

    static Intent nextIntent(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    static Class<?> classOf(Intent i) {
        try {
            // A component naming a class that does not exist fails the test through
            // AssertionError.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen has started another activity and returns that intent. */
    static Intent awaitStarted(Activity a) {
        Intent[] i = new Intent[1];
        // The array lets the lambda keep the found intent. Once it is set, the check
        // short-circuits, so later polls consume no more intents.
        TestServer.await(() -> i[0] != null || (i[0] = nextIntent(a)) != null);
        return i[0];
    }

    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it is no longer showing.
        return d == null || !d.isShowing() ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    static void awaitAlert(String text) {
        TestServer.await(() -> text.equals(alert()));
        // Dismissing makes alert() return null again, so a later awaitAlert cannot match the same
        // dialog twice.
        ShadowDialog.getLatestDialog().dismiss();
    }

    static String text(int id) {
        // Resolved in the application's current locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @After
    public void noFacebookAccount() {
        // Clears the Facebook test account so no test inherits the one set by another.
        LoginManager.setTestAccount(null, null, null, null);
    }

    // ------------------------------------------------------------ jobs

    private Class<?> launch() {
        SplashActivity splash = start(SplashActivity.class);
        // One second of looper time lets the splash screen finish and start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void launchRoutesBySession() {
        // With an empty session, launch opens language selection; once a language is marked as
        // chosen, it opens welcome.
        assertEquals(SelectLanguageActivity.class, launch());
        session().putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);
        assertEquals(WelcomeActivity.class, launch());

        signIn(register(2, email()));
        // A signed-in customer without a selected emirate goes to emirate selection, and with
        // emirate 3 to the dashboard.
        assertEquals(SelectEmirateDeliveryMethod.class, launch());
        session().putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, 3);
        assertEquals(DashboardActivity.class, launch());

        JsonNode seller = register(3, email());
        signIn(seller);
        // A new seller goes to the sign-up steps until category, delivery method and document are
        // set, then to approval.
        assertEquals(SignUpStepsActivity.class, launch());
        session().putIntegerData(SessionVariables.KEY_CATEGORY_ID, 1);
        session().putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, 2);
        session().putStringData(SessionVariables.KEY_VERIFICATION_DOC, "TL-1");
        assertEquals(ApprovalActivity.class, launch());
        session().putIntegerData(SessionVariables.KEY_IS_VERIFY, 1);
        // is_verify 1 opens the dashboard, while an explicit 0 opens welcome.
        assertEquals(DashboardActivity.class, launch());
        session().putIntegerData(SessionVariables.KEY_IS_VERIFY, 0);
        assertEquals(WelcomeActivity.class, launch());
    }

    @Test
    public void firstRunLanguageIsStoredAndOpensWelcome() {
        SelectLanguageActivity language = start(SelectLanguageActivity.class);
        // Choosing Arabic and submitting stores "ar", marks the language as chosen and finishes
        // the screen.
        click(language, R.id.radioBtnArabic);
        click(language, R.id.btnSubmit);

        Intent welcome = nextIntent(language);
        assertEquals(WelcomeActivity.class, classOf(welcome));
        assertTrue(language.isFinishing());
        assertEquals("ar", session().getUserLanguage());
        assertTrue(session().getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED));
        WelcomeActivity arabic = start(WelcomeActivity.class, welcome);
        assertEquals("تسجيل الدخول بالبريد الإلكتروني", ((TextView) arabic.findViewById(R.id.btnSignInEmail)).getText().toString());
        // The welcome screen opened afterwards shows Arabic text and is laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void languageChangeFromSettingsRestartsDashboardInTheNewLocale() {
        session().putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);
        session().putStringData(SessionVariables.KEY_USER_LANGUAGE, "en");
        JsonNode user = register(2, email());
        signIn(user);
        session().putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, 2);
        DashboardActivity dashboard = start(DashboardActivity.class);
        // Each poll first idles 100 ms. A progress bar that is not yet present counts as still
        // loading.
        TestServer.await(() -> { // the home screen's loading done
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View bar = dashboard.findViewById(R.id.actCustomerHomeFragmentProgressBar);
            return bar != null && bar.getVisibility() == View.GONE;
        });
        click(dashboard, R.id.drawerSettings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clears anything started while the drawer opened, so that only the language screen's
        // intent is read next.
        shadowOf(dashboard).clearNextStartedActivities();
        click(dashboard, R.id.txtAppLanguage);

        Intent opened = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        SelectLanguageActivity language = start(SelectLanguageActivity.class, opened);
        click(language, R.id.radioBtnArabic);
        click(language, R.id.btnSubmit);
        TestServer.await(language::isFinishing);
        // The language screen returns RESULT_OK and stores "ar" both in the session and in the
        // server profile.
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals("ar", session().getUserLanguage());
        assertEquals("ar", TestServer.call("GetUserProfile", "userId", user.get("id").asLong()).at("/user/user_language").asText());

        // Delivering that result to the dashboard finishes it and starts a new dashboard.
        shadowOf(dashboard).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(dashboard.isFinishing());
        assertEquals(DashboardActivity.class, next(dashboard));
    }

    @Test
    public void guestChoosesEmirateAndDeliveryThenReachesDashboard() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        click(welcome, R.id.btnSignInGuest);
        // A guest has session user id 0.
        assertEquals(0, session().getSesstionUserId());

        SelectEmirateDeliveryMethod choice = start(SelectEmirateDeliveryMethod.class, nextIntent(welcome));
        android.support.v7.widget.RecyclerView list = choice.findViewById(R.id.recyclerSelectEmirate);
        // Waits for at least three rows so that row index 2 exists. The test expects that row to
        // store emirate 3 and delivery to store method 2.
        TestServer.await(() -> list.getAdapter() != null && list.getChildCount() > 2);
        click(choice, R.id.radioDelivery);
        list.getChildAt(2).findViewById(R.id.radioEmirate).performClick();
        click(choice, R.id.tvSave);

        assertEquals(DashboardActivity.class, next(choice));
        assertEquals(3, session().getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID));
        assertEquals(2, session().getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID));
    }

    /** Logs in on the login screen; returns it after the reply was handled. */
    private LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        // Waits until the login screen has stored a token longer than one character before typing.
        TestServer.await(() -> session().getStringData(SessionVariables.KEY_USER_TOKEN).length() > 1);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void emailLoginStoresTheUserAndRoutesTheCustomer() {
        String email = email();
        JsonNode user = register(2, email);
        LoginActivity login = login(email, "secret1");

        // A customer with no emirate chosen goes to emirate selection, with id and role 2 stored
        // in the session.
        assertEquals(SelectEmirateDeliveryMethod.class, classOf(awaitStarted(login)));
        assertEquals(user.get("id").asLong(), session().getSesstionUserId());
        assertEquals(2, session().getIntegerData(SessionVariables.KEY_USER_ROLE_ID));

        login(email, "wrong-password");
        // A second login screen with a wrong password shows the server's message in an alert.
        awaitAlert("Invalid email or password.");
    }

    @Test
    public void loginRoutesSellerToStepsUntilApproved() {
        String email = email();
        JsonNode seller = register(3, email);
        // A new seller first lands on the sign-up steps.
        assertEquals(SignUpStepsActivity.class, classOf(awaitStarted(login(email, "secret1"))));

        long id = seller.get("id").asLong();
        TestServer.get().call("UpdateSellerCategory", Map.of("userId", id, "category_id", 1));
        TestServer.get().call("UpdateSellerOrderMethod", Map.of("userId", id, "delivery_method", 2, "min_order_amount", "5",
                "avg_delivery_time", "1 day", "emirate_array", "[{\"emirate_id\":2,\"delivery_fee\":\"10\"}]"));
        TestServer.get().call("UpdateSellerProofMethod", Map.of("userId", id, "verification_doc", "TL-9"));
        // After the three seller setup calls, the same login reaches the dashboard.
        assertEquals(DashboardActivity.class, classOf(awaitStarted(login(email, "secret1"))));
    }

    @Test
    public void facebookCancelledLeavesWelcomeUsable() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        click(welcome, R.id.btnSignInFB);
        // No test account is set, so the Facebook tap starts nothing and hides the progress bar;
        // email login still opens.
        assertNull(next(welcome));
        assertEquals(View.GONE, welcome.findViewById(R.id.actWelcomeProgressBar).getVisibility());
        click(welcome, R.id.btnSignInEmail);
        assertEquals(LoginActivity.class, next(welcome));
    }

    @Test
    public void facebookNewIdRegistersWithRoleThenKnownIdSignsIn() {
        // A new Facebook id is unknown, so the first sign-in goes to role choice; choosing
        // customer reaches the dashboard with a positive user id.
        String fbId = "fb" + System.nanoTime();
        LoginManager.setTestAccount(fbId, "Fay", "Book", email());
        WelcomeActivity welcome = start(WelcomeActivity.class);
        click(welcome, R.id.btnSignInFB);
        Intent roleIntent = awaitStarted(welcome);
        assertEquals(SignUpRoleActivity.class, classOf(roleIntent));

        SignUpRoleActivity role = start(SignUpRoleActivity.class, roleIntent);
        click(role, R.id.btnCustomer);
        click(role, R.id.btnSubmitRole);
        assertEquals(DashboardActivity.class, classOf(awaitStarted(role)));
        long id = session().getSesstionUserId();
        assertTrue(id > 0);

        // With the stored user id set to -1, the same Facebook account signs in again and gets the
        // same id back.
        session().putLongData(SessionVariables.KEY_USER_ID, -1);
        WelcomeActivity again = start(WelcomeActivity.class);
        click(again, R.id.btnSignInFB);
        assertEquals(DashboardActivity.class, classOf(awaitStarted(again)));
        assertEquals(id, session().getSesstionUserId());
    }

    @Test
    public void forgotPasswordRefusesBadEmailsAndMailsKnownOne() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        // An empty field, a malformed address and an unregistered address each give their own
        // alert, and the screen stays open.
        click(forgot, R.id.btnResetPassword);
        awaitAlert(text(R.string.enter_email_id));
        type(forgot, R.id.edtEmail, "not-an-email");
        click(forgot, R.id.btnResetPassword);
        awaitAlert(text(R.string.enter_valid_email));
        type(forgot, R.id.edtEmail, email());
        click(forgot, R.id.btnResetPassword);
        awaitAlert("No account is registered with this email address.");

        String email = email();
        register(2, email);
        type(forgot, R.id.edtEmail, email);
        click(forgot, R.id.btnResetPassword);
        // A registered address finishes the screen, shows a toast and sends mail to that address.
        TestServer.await(forgot::isFinishing);
        assertEquals("A new password has been sent to your email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.get().lastMail(email).startsWith("Your new Reval password is"));
    }

    @Test
    public void approvalThankYouOpensLogin() {
        signIn(register(3, email()));
        ApprovalActivity approval = start(ApprovalActivity.class);
        // Thank you opens login and leaves the session user id at -1.
        click(approval, R.id.btnThankYou);
        assertEquals(LoginActivity.class, next(approval));
        assertEquals(-1, session().getSesstionUserId());
    }
}
