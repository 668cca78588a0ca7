/*
 * Checks that the app's screens can be opened. One test follows the splash screen on a fresh
 * install. The other opens every screen once, first as a customer (role 2) and then as a seller
 * (role 3). For each screen it calls the screen's own static opener on a bare host activity, takes
 * the intent the opener started, and builds the target from that intent, so every screen receives
 * exactly the extras its opener supplies. Users come from the server's Register service, and the
 * session is filled the way a login stores it before any screen is opened.
 */
package com.obtevan.reval;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.addressselection.ConfirmAddressActivity;
import com.obtevan.reval.cart.CartDetailActivity;
import com.obtevan.reval.cart.CheckoutActivity;
import com.obtevan.reval.cart.OrderAgainDetailActivity;
import com.obtevan.reval.chat.OneToOneChatActivity;
import com.obtevan.reval.customer.DashboardCustomerActivity;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.login.ApprovalActivity;
import com.obtevan.reval.login.EmirateSelectionActivity;
import com.obtevan.reval.login.ForgotPasswordActivity;
import com.obtevan.reval.login.LoginActivity;
import com.obtevan.reval.login.SelectEmirateDeliveryMethod;
import com.obtevan.reval.login.SelectLanguageActivity;
import com.obtevan.reval.login.SignUpFormActivity;
import com.obtevan.reval.login.SignUpRoleActivity;
import com.obtevan.reval.login.SignUpStepsActivity;
import com.obtevan.reval.login.WelcomeActivity;
import com.obtevan.reval.mediazoom.MediaZoomActivity;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.model.ProductsPendingReview;
import com.obtevan.reval.model.User;
import com.obtevan.reval.myorder.OrderDetailActivity;
import com.obtevan.reval.myorder.ProductRatingActivity;
import com.obtevan.reval.orderpayment.ConfirmOrderPaymentActivity;
import com.obtevan.reval.orderpayment.SelectPaymentModeActivity;
import com.obtevan.reval.product.AddProductActivity;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.product.ProductStatusActivity;
import com.obtevan.reval.profile.EditProfileActivity;
import com.obtevan.reval.seller.SellerDetailActivity;
import com.obtevan.reval.settings.AboutUsActivity;
import com.obtevan.reval.settings.ChangePasswordActivity;
import com.obtevan.reval.settings.SelectSettingsParentActivity;
import com.obtevan.reval.settings.TermsAndConditionActivity;
import com.obtevan.reval.ws.helper.WebserviceConnector;
import com.obtevan.reval.ws.request.AddressRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void firstLaunchOpensTheLanguageChoice() {
        // With nothing stored in the session, the splash screen's choice depends on the language
        // flag never having been set. Idling two seconds of looper time lets its delayed start run
        // before the started intent is read.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(SelectLanguageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenOpensForACustomer() {
        openAll(2);
    }

    @Test
    public void everyScreenOpensForASeller() {
        openAll(3);
    }

    /** Signs a new user of the role in as the login does, then opens each screen through its own opener. */
    private void openAll(int role) {
        // The user is registered on the server first, so the id written to the session belongs to
        // a real account that the screens' web calls can load.
        JsonNode user = register(role);
        SessionVariables session = SessionVariables.getInstance(RuntimeEnvironment.getApplication());
        session.putLongData(SessionVariables.KEY_USER_ID, user.get("id").asLong());
        session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, role);
        session.putStringData(SessionVariables.KEY_EMAIL, user.get("email").asText());
        session.putStringData(SessionVariables.KEY_FIRST_NAME, "Test");
        session.putIntegerData(SessionVariables.KEY_IS_VERIFY, 1);
        // These are the same emirate and delivery method ids that the openers' literal arguments
        // reuse, such as the pickup emirate "2" and delivery method 3.
        session.putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, 2);
        session.putLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID, 3);
        session.putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);

        String now = "2026-01-01 10:00:00";
        // The seller is registered through the same service and mapped into the app's User model
        // with the app's own mapper. This gives SellerDetailActivity and the order's chef_id a
        // real account id.
        User seller = WebserviceConnector.getMapper().convertValue(register(3), User.class);
        Products product = new Products();
        product.setId(1);
        product.setTitle("Dates");
        product.setPrice("10");
        product.setQuantity(5);
        product.setCreated_at(now);
        product.setModified_at(now);
        MyOrder order = new MyOrder();
        order.setId(1);
        order.setUser_id(user.get("id").asLong());
        order.setChef_id(seller.getId());
        order.setCreated_at(now);
        order.setModified_at(now);
        AddressModel address = new AddressModel();
        ProductsPendingReview review = new ProductsPendingReview();
        review.setCreated_at(now);
        AddressRequest addressRequest = new AddressRequest(RuntimeEnvironment.getApplication());
        // Each opener receives the host activity and only starts an intent. Screens that have
        // several openers (emirate, checkout, chat, rating and settings) are opened once per
        // variant, so that each branch of their start-up runs.
        List<Consumer<Activity>> openers = Arrays.asList(
                a -> a.startActivity(new Intent(a, SplashActivity.class)),
                SelectLanguageActivity::openActivity, WelcomeActivity::openActivity, LoginActivity::openActivity,
                ForgotPasswordActivity::openActivity, SignUpRoleActivity::openActivity, a -> SignUpFormActivity.openActivity(a, role),
                SignUpStepsActivity::openActivity, ApprovalActivity::openActivity, SelectEmirateDeliveryMethod::openActivity,
                a -> EmirateSelectionActivity.openActivityForResultPickup(a, 555, "2"),
                a -> EmirateSelectionActivity.openActivityForResultDelivery(a, 555, new ArrayList<>()),
                a -> a.startActivity(new Intent(a, PhoneNumberVerification.class)),
                DashboardActivity::openActivity, DashboardCustomerActivity::openActivity,
                AddressListActivity::openActivity, a -> SelectLocationActivity.openActivityForResult(a, 444),
                a -> ConfirmAddressActivity.openActivityForResult(a, 444, addressRequest, 0),
                a -> CartDetailActivity.openActivityForResult(a, 333),
                a -> CheckoutActivity.openActivityForResultDelivery(a, 555, 2, 1, address),
                a -> CheckoutActivity.openActivityForResultPickup(a, 555, 1, 1),
                a -> OrderAgainDetailActivity.openActivityForResult(a, 123, 1),
                a -> OneToOneChatActivity.openActivity(a, user.get("id").asLong() + 1, 0),
                a -> OneToOneChatActivity.openActivity(a, order),
                a -> MediaZoomActivity.openActivityForResult(a, new ArrayList<ProductsMedia>(), 0),
                a -> OrderDetailActivity.openActivity(a, 1),
                a -> ProductRatingActivity.openActivity(a, new ArrayList<>(Arrays.asList(review))),
                a -> ProductRatingActivity.openActivityForResult(a, product, 1, 333),
                a -> ConfirmOrderPaymentActivity.openActivityForResult(a, 555, product, "1", 1, 1, address),
                a -> SelectPaymentModeActivity.openActivityForResult(a, 3, 555),
                a -> AddProductActivity.openActivity(a, false, 0),
                a -> ProductDetailActivity.openActivity(a, 1),
                a -> ProductStatusActivity.openActivity(a, 1, product),
                a -> EditProfileActivity.openActivityForResult(a, 777),
                a -> SellerDetailActivity.openActivity(a, seller, 3, 2, "Dubai"),
                AboutUsActivity::openActivity, TermsAndConditionActivity::openActivity,
                a -> ChangePasswordActivity.openActivityForResult(a, 666),
                a -> SelectSettingsParentActivity.openActivity(a, 1),
                a -> SelectSettingsParentActivity.openActivity(a, 2),
                a -> SelectSettingsParentActivity.openActivity(a, 3));
        Set<String> opened = new HashSet<>();
        for (Consumer<Activity> opener : openers) {
            // A fresh host per opener means getNextStartedActivity returns this opener's intent
            // only, never one left from an earlier screen.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            opener.accept(host);
            Intent intent = shadowOf(host).getNextStartedActivity();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(intent), intent).setup();
            // One second of looper time runs the screen's posted and delayed start-up work. settle
            // then waits for its web calls and their replies, so a failure in a reply handler
            // surfaces inside this iteration.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TestServer.settle();
            assertNotNull(screen.get().getWindow().getDecorView().findViewById(android.R.id.content));
            opened.add(screen.get().getClass().getName());
            // Driving the screen through pause, stop and destroy also runs its tear-down code. It
            // releases the activity before the next screen is built.
            screen.pause().stop().destroy();
        }
        // The set counts distinct activity classes, not openers. The 41 openers cover 35 classes,
        // because emirate, checkout, chat and rating each have two openers and settings has three
        // (41 minus 6 repeats gives 35). A screen that starts a different class, or a missing
        // opener, changes the count.
        assertEquals(35, opened.size());
    }

    private static JsonNode register(int role) {
        // Register takes the TempToken from refreshToken as its secret_key, so a token is fetched
        // fresh for every registration. A random address keeps each account new across tests.
        JsonNode token = TestServer.get().call("refreshToken", Map.of());
        return TestServer.get().call("Register", Map.of("userrole", role, "email", UUID.randomUUID() + "@example.com",
                "password", "secret1", "firstname", "Test", "lastname", "User", "storename", "Shop",
                "secret_key", token.get("TempToken").asText())).get("user");
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Failing to resolve the class becomes an AssertionError. It fails the test with the
            // cause attached and keeps the checked exception out of the callers' signatures.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
