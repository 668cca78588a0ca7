/*
 * Runs the screen where the signed-in user edits profile fields and picks, crops and uploads a
 * profile or cover photo. onCreate builds the views, then fills them and the matching fields from
 * SessionVariables. The isProfilePic flag, set by whichever view was tapped, is carried through
 * the permission request, the picker dialog, the camera or gallery, and the crop result, and it
 * decides which bitmap is filled. A new profile photo is held until Save, then encoded in
 * formValidation and sent with the text fields by callApiEditProfile; a new cover photo is
 * uploaded right after cropping by callApiEditCoverImage. Replies come through onResponse. A
 * successful profile edit writes the returned user back into the session and closes the screen.
 */
package com.obtevan.reval.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.customcontrols.phoneinput.PhoneNumberEditText;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.FileUtility;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.ImageFunctions;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ValidationUtils;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.AddressRequest;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Acts as its own click listener, web service callback and alert callback, so every button, reply
 * and dialog press is routed back into the methods below.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener,  WebserviceWrapper.WebserviceResponse, DialogCallBack {

    private final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Latest decoded images. profileBitmap is encoded only when the form is saved, while
     * coverBitmap is encoded and sent as soon as a cover crop finishes.
     */
    Bitmap profileBitmap, coverBitmap;

    /**
     * Number of permissions asked for in the last request, compared with the number granted in
     * onRequestPermissionsResult.
     */
    int permissionCount = 0;
    ImageView profileImage, uploadImage, coverImage, coverOverlay;
    EditText firstNameEdit, lastNameEdit, addressEdit, emailEdit, storeNameEdit, aboutUserEdit;
    PhoneNumberEditText phoneEdit;
    ImageView backButton;
    String language;
    Uri imageUri;
    File imageFile;
    /**
     * isActive becomes false only when a reply reports the account inactive, and it is returned to
     * the caller as the isactive extra; isProfilePic selects between the profile and cover flows.
     */
    boolean isActive = true, isProfilePic = false;
    String firstName, lastName, email, address, phone, userDesc, storeName;
    /**
     * The Base64 fields start empty, so a profile save with no new photo sends an empty
     * profile_image.
     */
    String latitude, longitude, profileImageBase64 = "", coverImageBase64 = "";
    TextView toolbarTitle, editCoverText;
    private Button btnEdit;
    private TextInputLayout inputStoreName, inputFirstName, inputLastName, inputEmail, inputAddress, inputPhoneNumber, inputAboutUser;
    ProgressBar progressBar;
    /**
     * Counts web calls started but not yet answered. It goes up before each call and down when a
     * call fails to start or a reply arrives.
     */
    int pendingRequests = 0;

    /**
     * Starts this screen so the caller gets its result under requestCode, and swaps in the slide
     * animations for the transition.
     */
    public static void openActivityForResult(Activity act, int requestCode) {
        Intent intent = new Intent(act, EditProfileActivity.class);
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Order matters here: initViews must bind the widgets before setProfileDetails writes into
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initViews();

        setProfileDetails();
    }

    /**
     * Loads the stored photos and copies the stored profile values into both the edit fields and
     * the matching instance fields. This means values the form does not re-read, such as storeName
     * for a customer or an unchanged location, are still sent when the user saves.
     */
    private void setProfileDetails() {
        SessionVariables pref = SessionVariables.getInstance(currentActivity());
        String url = WebConstants.URL_IMAGE_PROFLE + pref.getStringData(SessionVariables.KEY_PROFILE_PIC);

        // The signature key is the stored modified value, so Glide reuses its cached profile image
        // until that value changes, and then loads it again.
        GlideApp.with(currentActivity())
                .load(url)
                .signature(new ObjectKey(pref.getStringData(SessionVariables.KEY_MODIFIED_DATE)))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                return false;
                            }
                        })
                .into(profileImage);

        // Only the seller role loads a cover. The overlay and cover image are shown when the load
        // succeeds and hidden when it fails, so a seller with no usable cover sees neither.
        if(SessionVariables.getInstance(currentActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_SELLER){
            String imgUrl = pref.getStringData(SessionVariables.KEY_COVER_PIC);
            String url_cover = WebConstants.URL_IMAGE_STORE + imgUrl;
            imgUrl.equals("");
            editCoverText.setText(getResources().getString(R.string.edit_cover_photo));
            GlideApp.with(currentActivity())
                    .load(url_cover)
                    .signature(new ObjectKey(pref.getStringData(SessionVariables.KEY_MODIFIED_DATE)))
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            coverOverlay.setVisibility(View.GONE);
                            coverImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Keeps the loaded cover as a bitmap, so coverBitmap holds the
                            // server's cover until a new one is cropped.
                            coverBitmap = ImageFunctions.drawableToBitmap(resource);
                            coverOverlay.setVisibility(View.VISIBLE);
                            coverImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(coverImage);
        }

        // Each chained assignment sets the instance field and the widget text from the same stored
        // value.
        firstNameEdit.setText(firstName = pref.getStringData(SessionVariables.KEY_FIRST_NAME));
        lastNameEdit.setText(lastName = pref.getStringData(SessionVariables.KEY_LAST_NAME));
        phoneEdit.setText(phone = pref.getStringData(SessionVariables.KEY_CONTACT_NO));
        emailEdit.setText(email = pref.getStringData(SessionVariables.KEY_EMAIL));
        addressEdit.setText(address = pref.getStringData(SessionVariables.KEY_ADDRESS));
        aboutUserEdit.setText(userDesc = pref.getStringData(SessionVariables.KEY_USER_DESC));
        storeNameEdit.setText(storeName = pref.getStringData(SessionVariables.KEY_STORE_NAME));

        // Location stays as stored until a result from SelectLocationActivity replaces it in
        // onActivityResult.
        latitude = pref.getLocationStringData(SessionVariables.KEY_LATITUDE);
        longitude = pref.getLocationStringData(SessionVariables.KEY_LONGITUDE);

        // Puts the cursor after the existing first name instead of at its start.
        firstNameEdit.setSelection(firstNameEdit.getText().length());
    }

    /**
     * Binds the widgets, wires the click targets and adjusts the layout for the stored role and
     * language. It must run before setProfileDetails and setupFont, which both use these fields.
     */
    void initViews() {
        progressBar = findViewById(R.id.actEditProfileProgressBar);
        language = SessionVariables.getInstance(currentActivity()).getUserLanguage();
        inputStoreName = findViewById(R.id.actEditProfileStoreName);
        storeNameEdit = findViewById(R.id.actEdtStoreName);
        profileImage = findViewById(R.id.imgProfilePic);
        uploadImage = findViewById(R.id.imgUpload);
        coverImage = findViewById(R.id.imgSellerCover);
        coverOverlay = findViewById(R.id.imgSellerCoverOverlay);
        firstNameEdit = findViewById(R.id.edtFirstName);
        inputFirstName = findViewById(R.id.inputFirstName);
        lastNameEdit = findViewById(R.id.edtLastName);
        addressEdit = findViewById(R.id.edtAddress);
        phoneEdit = findViewById(R.id.edtPhone);
        emailEdit = findViewById(R.id.edtEmail);
        aboutUserEdit = findViewById(R.id.edtAboutUser);
        toolbarTitle = findViewById(R.id.txtToolbarTitle);
        inputLastName = findViewById(R.id.inputLastName);
        inputEmail = findViewById(R.id.inputEmail);
        inputPhoneNumber = findViewById(R.id.inputPhoneNumber);
        inputAddress = findViewById(R.id.inputAddress);
        inputAboutUser = findViewById(R.id.inputAboutUser);
        editCoverText = findViewById(R.id.txtEditCoverPhotoText);

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        // The cover overlay starts hidden and only appears once a cover image finishes loading.
        coverOverlay.setVisibility(View.GONE);

        findViewById(R.id.inputAddress).setOnClickListener(this);
        findViewById(R.id.edtAddress).setOnClickListener(this);
        btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // The address box is hidden first and shown again only in the non-customer branch, so
        // customers cannot open the location picker.
        findViewById(R.id.inputAddress).setVisibility(View.GONE);
        // A customer gets no cover label and no about field. Any other role gets the cover label,
        // about field, store name and address, and the cover label becomes clickable.
        if(SessionVariables.getInstance(currentActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_CUSTOMER){
            editCoverText.setVisibility(View.GONE);
            findViewById(R.id.inputAboutUser).setVisibility(View.GONE);

        }else{
            editCoverText.setVisibility(View.VISIBLE);
            editCoverText.setOnClickListener(this);
            findViewById(R.id.inputAboutUser).setVisibility(View.VISIBLE);
            inputStoreName.setVisibility(View.VISIBLE);
            findViewById(R.id.inputAddress).setVisibility(View.VISIBLE);
        }


        // Only "en" and "ar" set a back icon and text direction; any other language keeps the
        // layout defaults.
        if (language.equals("en")) {
            backButton.setImageResource(R.drawable.icon_back_orange);
            storeNameEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            aboutUserEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            addressEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            firstNameEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            lastNameEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            emailEdit.setTextDirection(View.TEXT_DIRECTION_LTR);
            phoneEdit.setTextDirection(View.TEXT_DIRECTION_LTR);

        }else if (language.equals("ar")) {
            backButton.setImageResource(R.drawable.vector_smart_object);
            addressEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            storeNameEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            aboutUserEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            firstNameEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            lastNameEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            emailEdit.setTextDirection(View.TEXT_DIRECTION_RTL);
            phoneEdit.setTextDirection(View.TEXT_DIRECTION_RTL);

        }

        // The email field is greyed out; formValidation never reads it, and the profile request
        // carries no email.
        emailEdit.setTextColor(Color.GRAY);
        setupFont();
    }

    /**
     * Applies the bundled Arabic fonts only when a language was chosen explicitly and it is "ar".
     * The condensed bold face is used for the title and the medium face for the rest.
     */
    private void setupFont(){
        SessionVariables sessionVariables = SessionVariables.getInstance(currentActivity());
        boolean isSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userlanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (isSelected) {
            if (userlanguage.equals("ar")) {

                Typeface tf1 = Typeface.createFromAsset(currentActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                Typeface tf2 = Typeface.createFromAsset(currentActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                toolbarTitle.setTypeface(tf2);
                inputFirstName.setTypeface(tf1);
                inputLastName.setTypeface(tf1);
                inputEmail.setTypeface(tf1);
                inputPhoneNumber.setTypeface(tf1);
                btnEdit.setTypeface(tf1);

                // The extra labels get the font only for non-customer roles, which matches the
                // widgets initViews makes visible.
                if(SessionVariables.getInstance(currentActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) != AppConstants.USER_ROLE_CUSTOMER){
                    inputAddress.setTypeface(tf1);
                    inputAboutUser.setTypeface(tf1);
                    inputStoreName.setTypeface(tf1);
                    editCoverText.setTypeface(tf1);
                }
            }
        }
    }

    /**
     * Passes the base context through LocaleHelper.onAttach before the activity uses it, so
     * resources resolve through the context that helper returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
    /**
     * Check Permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts granted entries. The picker opens only if every requested permission was granted.
        // For example, with three requested and two granted, count is 2 against permissionCount 3,
        // so nothing opens. requestCode is not checked.
        int count = 0;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                count = count + 1;
            }
        }

        if (permissionCount == count) {
            fun_dialogProfilePic();
        }
    }

    /**
     * Before Android M, permissions are granted at install, so the picker dialog opens at once.
     * From M on, only the missing storage and camera permissions are requested, and the dialog
     * opens directly when none are missing.
     */
    void requestImagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean pReadGranted = PermissionManager.checkReadStoragePermission(currentActivity());
            boolean pWriteGranted = PermissionManager.checkWriteStoragePermission(currentActivity());
            boolean pCameraGranted = PermissionManager.checkCameraPermission(currentActivity());

            ArrayList<String> arrPermissions = new ArrayList<>();
            if (!pReadGranted)
                arrPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (!pWriteGranted)
                arrPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!pCameraGranted)
                arrPermissions.add(Manifest.permission.CAMERA);

            // Must be stored before the system dialog appears, because onRequestPermissionsResult
            // compares against it.
            permissionCount = arrPermissions.size();

            if (arrPermissions.size() == 0)
                fun_dialogProfilePic();
            else
                PermissionManager.askAllPermision(currentActivity(), arrPermissions);

        } else {
            fun_dialogProfilePic();
        }
    }
    /**
     * Returns this activity; used wherever a Context or Activity is needed.
     */
    Activity currentActivity() {
        return EditProfileActivity.this;
    }

    /**
     * Select Image
     */

    private void fun_dialogProfilePic() {
        // Builds the camera or gallery chooser. Its title depends on isProfilePic, which the
        // tapped view must set before this runs.
        final Dialog dialog = new Dialog(currentActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.layout_image_selection);
        dialog.setCancelable(true);
        if(isProfilePic) {
            ((TextView) dialog.findViewById(R.id.popup_txt_title)).setText(getString(R.string.select_profile_photo));
        } else {
            ((TextView) dialog.findViewById(R.id.popup_txt_title)).setText(getString(R.string.select_cover_photo));
        }
        // The dialog is dismissed before the camera or gallery is launched, so it is not left on
        // screen behind the other app.
        dialog.findViewById(R.id.popup_is_camera).setOnClickListener(v -> {
            dialog.dismiss();
            dispatchTakePictureIntent();
        });
        dialog.findViewById(R.id.popup_is_gallery).setOnClickListener(v -> {
            dialog.dismiss();
            // Picks from the shared external image collection, and the result arrives under the
            // gallery request code.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE_GALLERY);
        });
        dialog.show();
    }

    /**
     * Camera capture
     */

    static final int IMAGE_REQUEST_CODE_CAMERA = 11111;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult; crop
     * results use the cropper's own code.
     */
    static final int IMAGE_REQUEST_CODE_GALLERY = 999;

    /**
     * Launches the camera to write a full-size photo into a new file. Nothing happens if no app
     * handles the capture intent or if the file cannot be created. A toast appears only when the
     * device has no camera feature at all.
     */
    public void dispatchTakePictureIntent() {

        // check for is there any camera available or not
        boolean isCameraSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (isCameraSupported) {
            // check for is there any app available for camera or not.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Cleared first, so a failed createImageFile leaves it null and the launch is
                // skipped.
                imageFile = null;
                // try to create a file for saving an captured image of camera

                try {
                    imageFile = ImageFunctions.createImageFile(currentActivity());
                } catch (Exception ex) {
                }
                // continue only if the File was successfully created
                if (imageFile != null) {
                    // grant permissions to other apps to read this file
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        // Plain file URIs are used up to KitKat; later versions get a content URI
                        // from FileProvider. The authority string must match the provider declared
                        // in the app manifest.
                        imageUri = Uri.fromFile(imageFile);
                    } else {
                        imageUri = FileProvider.getUriForFile(currentActivity(), "com.obtevan.reval.fileprovider", imageFile);
                    }
                    // imageUri is kept in a field because onActivityResult crops from it: a camera
                    // writing to EXTRA_OUTPUT does not have to return the URI in its result
                    // intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    takePictureIntent.putExtra("return-data", true);
                    // Lets the camera app access the content URI passed in EXTRA_OUTPUT.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePictureIntent, IMAGE_REQUEST_CODE_CAMERA);
                }
            }
        } else {
            ViewUtils.showToast(currentActivity(), getString(R.string.device_camera_not_found));
        }
    }

    /**
     * Handles camera, gallery, crop and location selection results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results both go to the cropper with the same aspect ratios: a square
        // for the profile photo and the cover width to height for the cover. Canceled picks do
        // nothing.
        if (requestCode == IMAGE_REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                // crop the captured image
                if (!isProfilePic) {
                    CropImage.activity(imageUri)
                            .setAspectRatio(AppConstants.PROFILE_COVER_WIDTH, AppConstants.PROFILE_COVER_HEIGHT)
                            .start(this);
                } else {
                    CropImage.activity(imageUri)
                            .setAspectRatio(AppConstants.PROFILE_PIC_SIZE, AppConstants.PROFILE_PIC_SIZE)
                            .start(this);
                }
            }
        } else if (requestCode == IMAGE_REQUEST_CODE_GALLERY) {
            if (resultCode == RESULT_OK) {
                // crop the picked image
                imageUri = Uri.parse(data.getDataString());
                if (!isProfilePic) {
                    CropImage.activity(imageUri)
                            .setAspectRatio(AppConstants.PROFILE_COVER_WIDTH, AppConstants.PROFILE_COVER_HEIGHT)
                            .start(this);
                } else {
                    CropImage.activity(imageUri)
                            .setAspectRatio(AppConstants.PROFILE_PIC_SIZE, AppConstants.PROFILE_PIC_SIZE)
                            .start(this);
                }
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is decoded into the bitmap chosen by isProfilePic. An IOException
            // only logs, so the previous bitmap stays in place.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    if (isProfilePic) {
                        profileBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    } else {
                        coverBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The preview update and the cover upload both need a file path. If FileUtility
                // returns null, neither happens, although the bitmap above was already replaced.
                String filePath = FileUtility.getPath(currentActivity(), resultUri);
                // setting user's image
                if (filePath != null) {
                    // The profile preview only changes on screen; the upload waits until the user
                    // saves the form.
                    if (isProfilePic) {
                        GlideApp.with(currentActivity())
                                .load(new File(filePath))
                                .placeholder(R.drawable.icon_profile_placeholder)
                                .transform(new CircleCrop())
                                .into(profileImage);
                    } else {
                        // The listener replaces coverBitmap with the loaded drawable and shows the
                        // cover; a failed load hides it.
                        GlideApp.with(currentActivity())
                                .load(new File(filePath))
                                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        coverOverlay.setVisibility(View.GONE);
                                        coverImage.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        coverBitmap = ImageFunctions.drawableToBitmap(resource);
                                        coverOverlay.setVisibility(View.VISIBLE);
                                        coverImage.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(coverImage);

                        // Runs as soon as the Glide load is queued, so it encodes the bitmap
                        // decoded from resultUri above, not the one the listener sets later.
                        callApiEditCoverImage();
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop failure shows the cropper's error message as a toast.
                Exception error = result.getError();
                ViewUtils.showToast(currentActivity(), error.getMessage());
            }
        } else if(requestCode == AppConstants.REQUEST_ADD_ADDRESS) {
            // Takes the address text and coordinates from the location screen's "data" extra.
            // Nothing changes if the result is canceled or has no data.
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    AddressRequest addr = (AddressRequest) data.getSerializableExtra("data");
                    latitude = addr.getLatitude();
                    longitude = addr.getLongitude();
                    address = addr.getAddress();
                    addressEdit.setText(address);
                }
            }
        }
    }

    /**
     * Reads the form back into the fields in a fixed order and stops at the first problem with an
     * alert. It returns true only when first name, last name and a valid phone are present and,
     * for a seller, a store name too. On success it also encodes profileBitmap, or leaves an empty
     * string if no new photo was cropped.
     */
    public boolean formValidation() {

        // first name field
        firstName = firstNameEdit.getText().toString().trim();
        // Names are trimmed first, so a name of only spaces counts as empty.
        if (firstName.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_first_name));
            return false;
        }

        // last name field
        lastName = lastNameEdit.getText().toString().trim();
        if (lastName.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_last_name));
            return false;
        }

        // address
        address = addressEdit.getText().toString().trim();

        // phone number field
        phone = phoneEdit.getRawText();
        // Uses the phone field's raw text rather than getText, then checks it is not empty before
        // running the format check.
        if (phone.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_phone_number));
            return false;
        } else if (!ValidationUtils.isValidPhoneNumber(phone)) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_valid_phone));
            return false;
        }

        // The about text and the address are taken as typed, with no check, and may be empty.
        userDesc = aboutUserEdit.getText().toString().trim();

        // Only sellers must give a store name. For other roles storeName keeps the value loaded
        // from the session and is sent unchanged.
        if(SessionVariables.getInstance(currentActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_SELLER) {
            storeName = storeNameEdit.getText().toString().trim();
            if (storeName.isEmpty()) {
                ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_store_detail));
                return false;

            }else {
                profileImageBase64 = profileBitmap != null ? ImageFunctions.getBase64ForImage(profileBitmap) : "";
                return true;
            }
        }else {
            profileImageBase64 = profileBitmap != null ? ImageFunctions.getBase64ForImage(profileBitmap) : "";
            return true;
        }

    }

    /**
     * Sends every profile field and the encoded photo in one request, asynchronously, with the
     * reply arriving in onResponse as EDIT_PROFILE. Without a connection it only shows a toast and
     * starts nothing.
     */
    private void callApiEditProfile() {
        if (Utility.isConnected(getApplicationContext())) { // network connected
            try {
                // The counter and progress bar are set before the call, and reversed in the catch
                // if building or starting the request throws.
                pendingRequests ++;
                progressBar.setVisibility(View.VISIBLE);

                ProfileRequest request = new ProfileRequest(currentActivity());
                request.setUserId(SessionVariables.getInstance(currentActivity()).getSesstionUserId());
                request.setFirstname(firstName);
                request.setLastname(lastName);
                request.setUser_desc(userDesc);
                request.setPhoneno(phone);
                request.setStorename(storeName);
                request.setProfile_image(profileImageBase64);
                request.setLocation(address);
                // String.valueOf turns a null coordinate into the text "null" rather than
                // throwing.
                request.setLatitude(String.valueOf(latitude));
                request.setLongitude(String.valueOf(longitude));

                // create wrapper
                WebserviceWrapper wrapper = new WebserviceWrapper(currentActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.EDIT_PROFILE);
            } catch (Exception e) { // oops something went wrong
                pendingRequests --;
                progressBar.setVisibility(View.GONE);
            }
        } else { // network not connected
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Uploads only the cover image, encoded from coverBitmap, with its reply arriving in
     * onResponse as EDIT_COVER_IMAGE. It does nothing when no cover bitmap exists and only shows a
     * toast when offline.
     */
    private void callApiEditCoverImage() {
        if(coverBitmap != null) {
            coverImageBase64 = ImageFunctions.getBase64ForImage(coverBitmap);
            if (Utility.isConnected(getApplicationContext())) { // network connected
                try {
                    pendingRequests++;
                    progressBar.setVisibility(View.VISIBLE);

                    ProfileRequest request = new ProfileRequest(currentActivity());
                    request.setUserId(SessionVariables.getInstance(currentActivity()).getSesstionUserId());
                    request.setCoverImage(coverImageBase64);

                    // create wrapper
                    WebserviceWrapper wrapper = new WebserviceWrapper(currentActivity(), request, this, true);
                    wrapper.new WebserviceCaller().execute(WebConstants.EDIT_COVER_IMAGE);
                } catch (Exception e) { // oops something went wrong
                    pendingRequests--;
                    progressBar.setVisibility(View.GONE);
                }
            } else { // network not connected
                ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
            }
        }
    }

    /**
     * Always returns RESULT_OK with the isactive flag, whether the user saved or just left, so the
     * caller reads isactive to tell if the account was deactivated.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("isactive", isActive));
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgBack) {
            onBackPressed();
            // Runs after finish() has been requested; the activity is only marked to close at that
            // point, so the keyboard can still be hidden.
            Utility.hideKeyboard(this);
        } else if (v.getId() == R.id.btnEdit) {
            if (formValidation()) {
                callApiEditProfile();
            }
        } else if(v.getId() == R.id.imgProfilePic || v.getId() == R.id.imgUpload) {
            // The flag is set before the permission check because the dialog title, the crop ratio
            // and the target bitmap all read it later.
            isProfilePic = true;
            requestImagePermissions();
        } else if(v.getId() == R.id.inputAddress || v.getId() == R.id.edtAddress) {
            // Opens the location picker, whose result comes back under REQUEST_ADD_ADDRESS.
            SelectLocationActivity.openActivityForResult(currentActivity(), AppConstants.REQUEST_ADD_ADDRESS, 0);
        } else if(v.getId() == R.id.txtEditCoverPhotoText){
            isProfilePic = false;
            requestImagePermissions();
        }
    }

    /**
     * Every reply lowers the pending count and hides the progress bar before dispatch. A non-null
     * response goes to its handler by request type, with unknown types ignored. Otherwise a
     * non-null exception goes to onErrorResponse, and when both are null nothing is shown.
     */
    @Override
    public void onResponse(int requestType, Object response, Exception ex) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if(response != null){
            switch (requestType) {
                case WebConstants.EDIT_PROFILE:
                    onResponseEditProfile(response);
                    break;

                case WebConstants.EDIT_COVER_IMAGE:
                    onResponseEditCoverPic(response);
                    break;
            }
        } else if(ex != null) {
            onErrorResponse(ex);
        }
    }

    /**
     * A failed status shows the server message. An inactive account sets isActive false and shows
     * the logout alert, whose button leads to onDialogSubmit. Otherwise only the stored cover name
     * is updated, and the screen stays open.
     */
    private void onResponseEditCoverPic(Object response) {
        try {
            if (response != null) {
                ResponseParent resp = (ResponseParent) response;
                if (resp.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(currentActivity(), null, resp.getMessage());
                }else {
                    if (resp.getIs_user_active() == 0) {
                        isActive = false;
                        ViewUtils.showAlertWithSingleButton(currentActivity(), getString(R.string.auto_logout_message), false, this);
                    } else {
                        if (resp.getUser() != null) {
                            SessionVariables pref = SessionVariables.getInstance(currentActivity());
                            User user = resp.getUser();

                            pref.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block hides the progress bar even when the cast or a session write
            // throws.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A failed status shows the server message and keeps the screen open for another try. An
     * inactive account triggers the logout alert. On success the returned user, if any, replaces
     * the stored profile values, and the screen closes.
     */
    private void onResponseEditProfile(Object response) {
        try {
            if (response != null) {
                ResponseParent resp = (ResponseParent) response;
                if (resp.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(currentActivity(), null, resp.getMessage());
                } else {
                    if (resp.getIs_user_active() == 0) {
                        isActive = false;
                        ViewUtils.showAlertWithSingleButton(currentActivity(), getString(R.string.auto_logout_message), false, this);
                    } else {
                        if (resp.getUser() != null) {
                            SessionVariables pref = SessionVariables.getInstance(currentActivity());
                            User user = resp.getUser();

                            pref.putStringData(SessionVariables.KEY_FIRST_NAME, user.getFirst_name());
                            pref.putStringData(SessionVariables.KEY_LAST_NAME, user.getLast_name());
                            pref.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.getRole_id());
                            pref.putStringData(SessionVariables.KEY_EMAIL, user.getEmail());
                            pref.putStringData(SessionVariables.KEY_CONTACT_NO, user.getPhone_number());
                            pref.putStringData(SessionVariables.KEY_MODIFIED_DATE, user.getModified_at());
                            pref.putStringData(SessionVariables.KEY_PROFILE_PIC, user.getProfile_image());
                            pref.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                            // A null home address is stored as an empty string, so
                            // setProfileDetails never writes null into the address field next
                            // time.
                            pref.putStringData(SessionVariables.KEY_ADDRESS, user.getHome_address() == null ? "" : user.getHome_address());
                            pref.putStringData(SessionVariables.KEY_USER_DESC, user.getUser_desc());
                            pref.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL, user.getIs_verify_email());
                            pref.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, user.getIs_verify_phone());
                            pref.putStringData(SessionVariables.KEY_STORE_NAME, user.getStore_name());
                        }

                        // Closes the screen even when the reply has no user object; in that case
                        // nothing is written to the session.
                        onBackPressed();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only an unknown host or a socket timeout shows a toast; any other exception only hides the
     * progress bar.
     */
    public void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(currentActivity(), getString(R.string.timeout));
        }
    }

    @Override
    public void onDialogSubmit() {
        // The button on the inactive-account alert closes the screen, so the caller receives
        // isactive as false.
        onBackPressed();
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen resumes, including when it returns from the
        // camera, gallery, cropper or location screens.
        Utility.hideKeyboardFrom(currentActivity(),firstNameEdit);
    }
}
