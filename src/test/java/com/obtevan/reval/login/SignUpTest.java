/*
 * Robolectric tests drive the sign-up flow against TestServer: the email form, phone verification,
 * the customer's emirate choice and the seller's three setup pages. Shared helpers come from the
 * static import of LoginTest. fill puts a valid value in every field, so each test or case changes
 * only what it probes. forResult replays a for-result start into a real activity, waits for it to
 * finish, and delivers its result back to the starter. Nested forResult calls handle flows where
 * one launched screen launches another. Results are checked on screen, in the session and, for
 * sellers, in the profile the server returns.
 */
package com.obtevan.reval.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.PhoneNumberVerification;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.addressselection.ConfirmAddressActivity;
import com.obtevan.reval.customcontrols.WheelView;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.obtevan.reval.login.LoginTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email sign-up, phone verification, the customer's emirate choice and the seller's steps. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Fills every field with values the form accepts, and ticks the agreement box. The store name
     * is typed even for customers, whose store field is hidden, so the same helper serves both
     * roles. Both passwords are "secret1", so they match.
     */
    private static void fill(Activity form, String email) {
        type(form, R.id.edtFirstName, "Sam");
        type(form, R.id.edtLastName, "Lee");
        type(form, R.id.edtStoreName, "Sam's Sweets");
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtPhone, "501234567");
        type(form, R.id.edtPassword, "secret1");
        type(form, R.id.edtConfirmPassword, "secret1");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
    }

    /** Runs a started activity for result and hands its result back to the screen that started it. */
    private static Activity forResult(Activity from, Class<? extends Activity> c, java.util.function.Consumer<Activity> use) {
        // Takes the oldest pending for-result start from the screen. Callers must trigger that
        // start just before calling.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Without this, a later read of the next started activity from the same screen would
        // return this start again, not a newer one.
        shadowOf(from).getNextStartedActivity(); // the same start, off the plain list too
        assertEquals(c, classOf(started.intent));
        Activity a = start(c, started.intent);
        use.accept(a);
        // The result code and intent are only final once the activity is finishing, so they are
        // read after this wait.
        TestServer.await(a::isFinishing);
        // receiveResult replays onActivityResult on the starter with the request code recorded for
        // this start.
        shadowOf(from).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    @Test
    public void customerSignsUpWithCroppedPhotoThenChoosesEmirate() throws Exception {
        // Each screen is built from the intent its predecessor started, so the extras carried from
        // one step to the next are exercised.
        WelcomeActivity welcome = start(WelcomeActivity.class);
        click(welcome, R.id.txtSignup);
        SignUpRoleActivity role = start(SignUpRoleActivity.class, nextIntent(welcome));
        click(role, R.id.btnCustomer);
        click(role, R.id.btnSubmitRole);
        SignUpFormActivity form = start(SignUpFormActivity.class, nextIntent(role));
        // The customer role hides the store-name input.
        assertEquals(View.GONE, form.findViewById(R.id.inputStoreName).getVisibility());

        // Granting these up front keeps the upload click from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(form, R.id.imgUpload);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_is_gallery).performClick();
        // A real 300x200 PNG on disk, so the cropper has an image it can decode.
        File picked = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery pick is answered by hand with the file's URI, standing in for a picker app.
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        forResult(form, CropImageActivity.class, crop -> {
            // The crop button has no id here, so it is found by position: the second child of the
            // second child of the content root. The text check below stops a layout change from
            // silently clicking a different button.
            ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
            Button cropButton = (Button) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
            assertEquals("Crop", cropButton.getText().toString());
            cropButton.performClick();
        });

        // A fresh address, so the first sign-up succeeds.
        String email = email();
        fill(form, email);
        click(form, R.id.btnSignup);
        assertEquals(SelectEmirateDeliveryMethod.class, classOf(awaitStarted(form)));
        assertEquals(email, session().getStringData(SessionVariables.KEY_EMAIL));
        // A non-empty profile picture in the session shows the cropped image was carried through
        // sign-up.
        assertFalse(session().getStringData(SessionVariables.KEY_PROFILE_PIC).isEmpty());

        // The server refuses the repeat, and the form must clear its spinner after the failure.
        fill(form, email); // the same email again
        click(form, R.id.btnSignup);
        awaitAlert("This email address is already registered.");
        assertEquals(View.GONE, form.findViewById(R.id.actSignUpProgressBar).getVisibility());
    }

    @Test
    public void signUpFormRefusesInvalidFields() {
        // user_type 3 is the seller role (the seller test below finds role id 3 in the session),
        // so the store-name field is visible and validated.
        SignUpFormActivity form = start(SignUpFormActivity.class, new Intent().putExtra("user_type", 3));
        // Each row holds a field id, a bad value and the message expected. For example, " " in the
        // first name shows that blank-only input is refused as empty.
        Object[][] cases = {{R.id.edtFirstName, " ", R.string.enter_first_name}, {R.id.edtLastName, "", R.string.enter_last_name},
                {R.id.edtStoreName, "", R.string.enter_store_detail}, {R.id.edtEmail, "a@b", R.string.enter_valid_email},
                {R.id.edtPhone, "12", R.string.enter_valid_phone}, {R.id.edtPassword, "abc12", R.string.password_validation},
                {R.id.edtConfirmPassword, "secret2", R.string.password_cnf_password_not_match}};
        // Each case refills the whole form first, so only one field is wrong at a time, and the
        // field broken by the previous case is repaired.
        for (Object[] c : cases) {
            fill(form, email());
            type(form, (Integer) c[0], (String) c[1]);
            click(form, R.id.btnSignup);
            assertEquals(text((Integer) c[2]), alert());
            // Dismissing lets the next case read the new alert, not this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The last case leaves every field valid and only unticks the agreement.
        fill(form, email());
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(false);
        click(form, R.id.btnSignup);
        assertEquals(text(R.string.accept_agreement), alert());
    }

    @Test
    public void sellerSignUpConfirmsAndOpensSteps() {
        SignUpFormActivity form = start(SignUpFormActivity.class, new Intent().putExtra("user_type", 3));
        fill(form, email());
        click(form, R.id.btnSignup);
        // Sellers get a confirmation alert rather than moving on at once. The wait covers the
        // server round trip.
        TestServer.await(() -> alert() != null && alert().startsWith("Your account has been created."));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the next screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignUpStepsActivity.class, next(form));
        assertEquals(3, session().getIntegerData(SessionVariables.KEY_USER_ROLE_ID));
    }

    @Test
    public void phoneVerificationSendsEditsAndVerifiesTheCode() {
        // Role 2 is a customer. The returned node's id is later used to look up the code the
        // server sent.
        JsonNode user = register(2, email());
        long id = user.get("id").asLong();
        signIn(user);
        PhoneNumberVerification screen = start(PhoneNumberVerification.class);
        awaitAlert("A verification code has been sent to 501234567.");
        // A resend to the same number gives the same message again.
        click(screen, R.id.actResendSMSCode);
        awaitAlert("A verification code has been sent to 501234567.");

        click(screen, R.id.actEditContactNumberBtn);
        type(screen, R.id.actEditContactNumber, "552223344");
        click(screen, R.id.btnSave);
        // Saving an edited number sends a new code to it and updates the stored contact number.
        TestServer.await(() -> "A verification code has been sent to 552223344.".equals(alert()));
        assertEquals("552223344", session().getStringData(SessionVariables.KEY_CONTACT_NO));

        type(screen, R.id.actEnterVerificationCode, "xxxx");
        click(screen, R.id.btnVerify);
        awaitAlert("The verification code is not correct.");
        // TestServer keeps the last code sent per user id, so this is the code that is actually
        // valid.
        type(screen, R.id.actEnterVerificationCode, TestServer.get().lastSmsCode(id));
        click(screen, R.id.btnVerify);
        assertEquals(DashboardActivity.class, classOf(awaitStarted(screen)));
        assertEquals(1, session().getIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE));
    }

    @Test
    public void emirateShownTickedIsTheOneSaved() {
        signIn(register(2, email()));
        SelectEmirateDeliveryMethod choice = start(SelectEmirateDeliveryMethod.class);
        RecyclerView list = choice.findViewById(R.id.recyclerSelectEmirate);
        // Waits until the adapter is set and more than two rows are laid out.
        TestServer.await(() -> list.getAdapter() != null && list.getChildCount() > 2);
        int ticked = -1;
        // Keeps the index of the last ticked row. It stays -1 if none is ticked, which would make
        // the expected id 0.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((RadioButton) list.getChildAt(i).findViewById(R.id.radioEmirate)).isChecked())
                ticked = i;
        click(choice, R.id.tvSave);
        // For example, if the third row is ticked, i is 2 and the saved emirate id must be 3.
        assertEquals(ticked + 1, session().getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID)); // seeded ids 1..7 in order
        // Delivery method 3 is saved along with the emirate.
        assertEquals(3, session().getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID));
    }

    /**
     * Returns the root view of the steps fragment of the given class. A fragment the pager has not
     * attached fails with an AssertionError naming the class.
     */
    private static View page(SignUpStepsActivity steps, Class<? extends Fragment> c) {
        for (Fragment f : steps.getSupportFragmentManager().getFragments())
            if (c.isInstance(f))
                return f.getView();
        throw new AssertionError(c);
    }

    @Test
    public void sellerStepsAreStoredThenApprovalOpens() {
        // Role 3 is a seller.
        JsonNode seller = register(3, email());
        signIn(seller);
        SignUpStepsActivity steps = start(SignUpStepsActivity.class);
        View category = page(steps, SelectCategoryFragment.class);
        RecyclerView categories = category.findViewById(R.id.recyclerList);
        TestServer.await(() -> categories.getChildCount() > 1);
        // The second category row; the profile later shows category_id 2.
        categories.getChildAt(1).performClick();
        category.findViewById(R.id.btnNext).performClick();
        // Pressing next moves the pager to page 1 once the server accepts the choice.
        TestServer.await(() -> steps.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).getCurrentItem() == 1);

        View method = page(steps, SelectDeliveryMethodFragment.class);
        // Choosing both pickup and delivery is why the profile later shows delivery_method 3.
        method.findViewById(R.id.radioButtonBoth).performClick();
        method.findViewById(R.id.edtEmiratePickup).performClick();
        forResult(steps, EmirateSelectionActivity.class, picker -> {
            RecyclerView list = picker.findViewById(R.id.recyclerListEmirate);
            TestServer.await(() -> list.getChildCount() > 1);
            // The second emirate row is Dubai, which the profile later stores as pickup emirate_id
            // 2.
            list.getChildAt(1).findViewById(R.id.checkName).performClick();
            click(picker, R.id.btnDone);
        });
        assertEquals("Dubai", ((TextView) method.findViewById(R.id.edtEmiratePickup)).getText().toString());
        method.findViewById(R.id.edtAddressPickup).performClick();
        // The location screen launches address confirmation for result. The confirmed address
        // flows back to the location screen, which then finishes back to the steps.
        forResult(steps, SelectLocationActivity.class, location -> {
            click(location, R.id.btnNext);
            forResult(location, ConfirmAddressActivity.class, confirm -> {
                type(confirm, R.id.edtAddressInfo, "Shop 4");
                click(confirm, R.id.btnSubmit);
            });
        });
        method.findViewById(R.id.edtEmirateDelivery).performClick();
        forResult(steps, EmirateSelectionActivity.class, picker -> {
            RecyclerView list = picker.findViewById(R.id.recyclerListEmirate), fees = picker.findViewById(R.id.recyclerListEmirateFees);
            TestServer.await(() -> list.getChildCount() > 2);
            // Ticking rows 0 and 2 adds one fee row for each.
            list.getChildAt(0).findViewById(R.id.checkName).performClick();
            list.getChildAt(2).findViewById(R.id.checkName).performClick();
            // Lets the fee list lay out its new rows before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            click(picker, R.id.btnDone);
            assertFalse(picker.isFinishing()); // fees missing
            // Enters fees "10" and "11" in the two fee rows.
            for (int i = 0; i < 2; i++)
                ((TextView) fees.getChildAt(i).findViewById(R.id.edtEmirateFees)).setText("1" + i);
            // After the untick, only row 2's fee "11" remains, at index 0 of the fee list.
            list.getChildAt(0).findViewById(R.id.checkName).performClick();   // Abu Dhabi off: its fee row goes
            TestServer.waitFor(() -> fees.getChildCount() == 1);
            // Ajman's new fee row is empty, so Done is refused with a toast naming it.
            list.getChildAt(3).findViewById(R.id.checkName).performClick();   // Ajman on, in the row given back
            TestServer.waitFor(() -> fees.getChildCount() == 2);
            click(picker, R.id.btnDone);
            assertEquals("Please enter the delivery fee for Ajman", ShadowToast.getTextOfLatestToast());
            ((TextView) fees.getChildAt(1).findViewById(R.id.edtEmirateFees)).setText("12");
            click(picker, R.id.btnDone);
        });
        ((TextView) method.findViewById(R.id.edtMinOrderValue)).setText("25");
        // The average delivery time comes from a two-wheel dialog. Selections 2 and 5 must come
        // back as text shaped like "2 <unit> 5 <unit>".
        method.findViewById(R.id.edtAvgDeliveryTime).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.lps_wheel1)).setSeletion(2);
        ((WheelView) wheels.findViewById(R.id.lps_wheel2)).setSeletion(5);
        wheels.findViewById(R.id.lps_txtDone).performClick();
        method.findViewById(R.id.btnNext).performClick();
        TestServer.await(() -> steps.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).getCurrentItem() == 2);

        View licence = page(steps, SelectVerificationDocFragment.class);
        ((TextView) licence.findViewById(R.id.edtLicenseNumber)).setText("TL-778");
        // Drops the starts recorded so far, so the wait below sees only the start made by saving
        // the licence.
        shadowOf(steps).clearNextStartedActivities();
        licence.findViewById(R.id.btnSave).performClick();
        assertEquals(ApprovalActivity.class, classOf(awaitStarted(steps)));

        // Reads back from the server what the three pages stored, not only what the screens show.
        JsonNode profile = TestServer.get().call("GetUserProfile", Map.of("userId", seller.get("id").asLong()));
        assertEquals(1, profile.at("/user/is_verify").asInt());
        assertEquals(2, profile.at("/user/category_id").asInt());
        assertEquals(3, profile.at("/user/delivery_method").asInt());
        assertEquals("Shop 4", profile.at("/pickup_emirate/address_info").asText());
        assertEquals(2, profile.at("/pickup_emirate/emirate_id").asInt());
        assertEquals("11", profile.at("/delivery_emirate/0/delivery_fee").asText());
        assertEquals("12", profile.at("/delivery_emirate/1/delivery_fee").asText());
        assertEquals("25", profile.at("/user/min_order_amount").asText());
        assertTrue(profile.at("/user/avg_delivery_time").asText().matches("2 \\D+ 5 \\D+"));
    }
}
