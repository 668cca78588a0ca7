/*
 * Robolectric tests drive the profile screen and the profile editor against a running test server.
 * Each test signs in through shared step helpers and checks two things: the views on screen, and
 * what the server returns from GetUserProfile. The session store is written directly to set up
 * states, such as an unknown user id, and is read back to check stored picture names. Screens that
 * hand results to each other are started by hand from the intents the shadows record, and their
 * results are fed back with receiveResult, so the steps must follow the order the real screens
 * would use.
 */
package com.obtevan.reval.profile;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.*;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import java.io.*;
import java.net.URL;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.TestServer.waitFor;
import static com.obtevan.reval.helper.SessionVariables.*;
import static com.obtevan.reval.profile.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared application session store. Tests read and write keys here directly, and the screens
     * under test see those same values.
     */
    SessionVariables session = SessionVariables.getInstance(app());

    /**
     * Returns the drawable resource id that the email-verification icon was created from. This
     * lets a test tell the grey and green states apart without comparing bitmaps.
     */
    static int icon(View root) {
        return shadowOf(((ImageView) root.findViewById(R.id.imgEmailApprove)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTheSessionAndTheGreyIconSendsTheVerificationMail() throws Exception {
        // Role 3 is the seller case. The customer test below uses role 2 and expects the rating
        // bar and cover to be hidden, while this one expects them visible.
        JsonNode u = signIn(3, false);
        View v = drawer(dashboard().get(), R.id.drawerProfile, ProfileFragment.class).getView();
        assertEquals("Test User", text(v, R.id.txtUserName));
        assertEquals("Shop", text(v, R.id.txtStoreName));
        assertEquals("+971(50)1234567", text(v, R.id.txtPhone));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ratingbar).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgSellerCover).getVisibility());
        // Grey marks an unverified email. After the verification link is opened, the next click
        // expects the green icon.
        assertEquals(R.drawable.icon_approve_grey, icon(v));

        // Clicking while unverified sends the verification mail. The test then checks that the
        // progress bar is back to GONE once the alert is up.
        v.findViewById(R.id.imgEmailApprove).performClick();
        String email = u.path("email").asText();
        assertEquals("A verification link has been sent to " + email + ".", alert());
        assertEquals(View.GONE, v.findViewById(R.id.actProfileFragmentProgressBar).getVisibility());
        // Takes the last mail the test server holds for this address and replaces the text around
        // the http URL with the URL itself.
        String link = TestServer.get().lastMail(email).replaceAll(".*(http\\S+).*", "$1");
        // Opening the link is what verifies the address on the server. The stream is opened and
        // closed only; its body is never read.
        new URL(link).openStream().close();
        // Dismissed before the second click, so the next alert check sees the new dialog and not
        // the one already shown.
        dismiss();
        // This click now finds the address verified, so the message changes and the icon turns
        // green.
        v.findViewById(R.id.imgEmailApprove).performClick();
        assertEquals("Your email address is already verified.", alert());
        assertEquals(R.drawable.icon_approve_green, icon(v));
    }

    @Test
    public void customerProfileHasNoRatingOrCover() {
        signIn(2, false);
        View v = drawer(dashboard().get(), R.id.drawerProfile, ProfileFragment.class).getView();
        assertEquals(View.GONE, v.findViewById(R.id.ratingbar).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.imgSellerCover).getVisibility());
    }

    /**
     * Writes a 60x40 solid red PNG to the given file and returns the same file, giving the camera
     * and gallery paths a real image to decode. PNG is lossless, so the quality value of 100 has
     * no effect.
     */
    static File write(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Crops the picture the screen sends to the crop stand-in and hands the result back. */
    static void crop(Activity screen) {
        // The screen must already have started the crop request. getNextStartedActivityForResult
        // takes the queued intent off the queue and returns null when none is waiting.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        CropImageActivity crop = start(CropImageActivity.class, request);
        assertTrue(clickText(crop.getWindow().getDecorView(), "Crop"));
        // Passes the crop screen's result code and intent back under the original request, so the
        // calling screen receives the cropped image.
        shadowOf(screen).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void editProfileSavesFieldsCameraPhotoAndAddress() throws Exception {
        signIn(3, false);
        ActivityController<DashboardActivity> dash = dashboard();
        View profile = drawer(dash.get(), R.id.drawerProfile, ProfileFragment.class).getView();
        // Edit Profile is started for result with request code 777. The intent is kept so the
        // editor's result can be returned to the dashboard at the end.
        Intent open = tap(dash.get(), profile, R.id.btnEditProfile);
        assertEquals(777, lastRequestCode);
        // Permissions are granted before the editor starts, so picking the camera is not held up
        // by a permission request.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = start(EditProfileActivity.class, open);

        setText(edit, R.id.edtFirstName, "Mona");
        setText(edit, R.id.edtPhone, "0509876543");
        setText(edit, R.id.edtAboutUser, "Cakes");
        setText(edit, R.id.actEdtStoreName, "Mona's");

        // Robolectric reports no camera by default. The feature flag, plus a fake activity
        // answering ACTION_IMAGE_CAPTURE in the default category, lets the editor resolve the
        // capture intent and start it.
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        edit.findViewById(R.id.imgUpload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_is_camera).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a Uri under the app's own file provider authority.
        assertEquals("com.obtevan.reval.fileprovider", output.getAuthority());
        // Nothing writes a photo during the test, so a PNG is written to the editor's imageFile
        // first. Then RESULT_OK is delivered with null data, as camera apps do when given
        // EXTRA_OUTPUT.
        write(edit.imageFile);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        crop(edit);

        // address: picked in SelectLocationActivity (mode 0) and handed back as the "data" extra
        Intent pick = tap(edit, edit.getWindow().getDecorView(), R.id.edtAddress);
        // The location screen is started from the intent that tapping the address field recorded.
        // It is filled in, and Next produces its result intent.
        SelectLocationActivity location = start(SelectLocationActivity.class, pick);
        setText(location, R.id.edtLatitude, "24.4");
        setText(location, R.id.edtLongitude, "54.3");
        setText(location, R.id.edtAddress, "Corniche Road");
        location.findViewById(R.id.btnNext).performClick();
        Parcel parcel = Parcel.obtain(); // the hand-back as between processes
        shadowOf(location).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds to position 0 before reading, because writeToParcel leaves the position at the
        // end of the data.
        parcel.setDataPosition(0);
        // Delivers the copy rebuilt from the parcel rather than the original intent, so the
        // address extra must survive marshalling.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        assertEquals("Corniche Road", text(edit.getWindow().getDecorView(), R.id.edtAddress));

        edit.findViewById(R.id.btnEdit).performClick();
        // Saving goes through the server. The test waits for the editor to finish before it reads
        // the stored profile.
        waitFor(edit::isFinishing);
        // isactive true marks an account that is still active. The inactive-account test below
        // expects false.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("isactive", false));
        JsonNode u = call("GetUserProfile", "userId", session.getSesstionUserId()).path("user");
        assertEquals("Mona", u.path("first_name").asText());
        assertEquals("0509876543", u.path("phone_number").asText());
        assertEquals("Cakes", u.path("user_desc").asText());
        assertEquals("Mona's", u.path("store_name").asText());
        assertEquals("Corniche Road", u.path("home_address").asText());
        // The uploaded picture is stored under a server-generated name that starts with user_, and
        // the session must hold that same name.
        assertTrue(u.path("profile_image").asText().startsWith("user_"));
        assertEquals(u.path("profile_image").asText(), session.getStringData(KEY_PROFILE_PIC));

        // The editor's result goes back to the dashboard under the original request. After the
        // pause and resume, the profile must show the new first name beside the unchanged last
        // name, plus the new address.
        shadowOf(dash.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        dash.pause().resume();
        assertEquals("Mona User", text(profile, R.id.txtUserName));
        assertEquals("Corniche Road", text(profile, R.id.txtLocation));
    }

    @Test
    public void coverPhotoFromTheGalleryIsUploadedAtOnce() throws Exception {
        signIn(3, false);
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = start(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class));
        // The cover text opens the same camera or gallery choice dialog. Choosing gallery starts a
        // picker for result.
        edit.findViewById(R.id.txtEditCoverPhotoText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_is_gallery).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker answers with a file Uri, set as the intent data, pointing to a freshly
        // written PNG in the cache directory.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write(new File(app().getCacheDir(), "cover.png")))));
        crop(edit);
        // Unlike the profile picture, the cover is uploaded after cropping without pressing save.
        // So the test waits for the session to hold a cover_ name, then checks the server reports
        // the same name.
        waitFor(() -> session.getStringData(KEY_COVER_PIC).startsWith("cover_"));
        assertEquals(session.getStringData(KEY_COVER_PIC),
                call("GetUserProfile", "userId", session.getSesstionUserId()).path("user").path("cover_image").asText());
    }

    @Test
    public void editProfileRefusesMissingFieldsAndAnInactiveAccountLeaves() {
        signIn(3, false);
        EditProfileActivity edit = start(EditProfileActivity.class, new Intent(app(), EditProfileActivity.class));
        // A two-digit phone is rejected with the valid-phone message.
        setText(edit, R.id.edtPhone, "12");
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(str(R.string.enter_valid_phone), alert());
        // A nine-digit phone passes. A store name made only of a space is then rejected as missing
        // store details.
        setText(edit, R.id.edtPhone, "501234567");
        setText(edit, R.id.actEdtStoreName, " ");
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(str(R.string.enter_store_detail), alert());

        setText(edit, R.id.actEdtStoreName, "Shop");
        session.putLongData(KEY_USER_ID, 987654321);   // an account the server no longer has
        // The earlier validation alert is dismissed so the next alert read is the auto-logout
        // message.
        dismiss();
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(str(R.string.auto_logout_message), alert());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertFalse(shadowOf(edit).getResultIntent().getBooleanExtra("isactive", true));
    }
}
