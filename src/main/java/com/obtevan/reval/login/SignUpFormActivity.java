/*
 * Runs the sign-up screen: it collects name, email, phone, password, a store name for sellers and
 * an optional cropped profile picture, validates them, then registers the user with the web
 * service and routes by role. Registration needs a temporary token. onCreate fetches one in the
 * background, and if none is stored when Sign Up is tapped, the token call runs first and its
 * response chains straight into registration through the pendingRegistration flag. Both calls
 * report back through onResponse, and pendingRequestCount decides when the progress bar may hide.
 * The picture path runs from the permission check to the camera/gallery dialog, then through
 * onActivityResult to the cropper, and ends in profileBitmap, which formValidation encodes as
 * Base64.
 */
package com.obtevan.reval.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.customcontrols.phoneinput.PhoneNumberEditText;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.FileUtility;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.ImageFunctions;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.LocationUtils;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ValidationUtils;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.model.User;
import com.obtevan.reval.settings.TermsAndConditionActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.RegisterRequest;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.ResponseHandler;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Serves as the click listener for every view wired in initViews and as the WebserviceWrapper
 * callback target for both the token and sign-up requests.
 */
public class SignUpFormActivity extends BaseActivity implements WebserviceWrapper.WebserviceResponse, View.OnClickListener {

    private final String TAG = SignUpFormActivity.class.getSimpleName();
    ImageView profilePicView;
    ImageView uploadView;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    String language;
    ImageView backView;
    private Button btnSignup;
    private TextInputLayout inputFirstName;
    private TextInputLayout inputLastName;
    private TextInputLayout inputEmail;
    private TextInputLayout inputPassword;
    private TextInputLayout inputConfirmPassword;
    String firstName;
    String lastName;
    String email;
    String phoneNumber;
    String password;
    Bitmap profileBitmap;
    String confirmPassword;
    ProgressBar progressBar;
    /**
     * Reset by formValidation on each run that gets past the password checks; it stays empty when
     * no picture was cropped, and the empty string is what registration then sends.
     */
    String profileImageBase64 = "";
    String deviceToken;
    int userType;
    PhoneNumberEditText phoneField;
    TextInputLayout inputPhoneNumber;
    String storeName;
    EditText storeNameField;
    TextInputLayout inputStoreName;
    TextView termsAndConditionView;
    /**
     * Set on every callApiGetTempToken call; onResponseTempTokenReceive reads it to decide whether
     * to start registration right after storing the token.
     */
    boolean pendingRegistration;
    /**
     * The camera writes the photo to imageUri, and the REQUEST_TAKE_PHOTO branch of
     * onActivityResult crops from that field, so it must survive until the camera returns.
     */
    File imageFile;
    Uri imageUri;
    /**
     * Incremented when a request shows the progress bar and decremented in onResponse for every
     * response; dismissProgressIfIdle hides the bar only when it reaches zero or below.
     */
    int pendingRequestCount = 0;

    /**
     * Holds how many permissions the last check requested; onRequestPermissionsResult opens the
     * picture dialog only when its granted count equals this.
     */
    int pendingPermissionCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes every resource lookup for this screen, from the
        // layout inflated in onCreate onward, use the locale chosen through LocaleHelper.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Must run after setContentView and after userType is read from the intent, because the
     * store-name visibility below depends on userType.
     */
    void initViews() {

        progressBar = (ProgressBar) findViewById(R.id.actSignUpProgressBar);

        storeNameField = (EditText) findViewById(R.id.edtStoreName);
        inputStoreName = (TextInputLayout) findViewById(R.id.inputStoreName);

        // Only sellers get the store-name input shown; for other roles it keeps whatever
        // visibility the layout gives it.
        if (userType == AppConstants.USER_ROLE_SELLER) {
            inputStoreName.setVisibility(View.VISIBLE);
        }

        language = SessionVariables.getInstance(getActivityContext()).getUserLanguage();
        profilePicView = (ImageView) findViewById(R.id.imgProfilePic);
        uploadView = (ImageView) findViewById(R.id.imgUpload);
        firstNameField = (EditText) findViewById(R.id.edtFirstName);
        lastNameField = (EditText) findViewById(R.id.edtLastName);
        emailField = (EditText) findViewById(R.id.edtEmail);

        phoneField = (PhoneNumberEditText) findViewById(R.id.edtPhone);

        passwordField = (EditText) findViewById(R.id.edtPassword);
        confirmPasswordField = (EditText) findViewById(R.id.edtConfirmPassword);
        termsAndConditionView = (TextView) findViewById(R.id.actSignUpTermsAndCondition);

        termsAndConditionView.setOnClickListener(this);

        inputPhoneNumber = (TextInputLayout) findViewById(R.id.inputPhoneNumber);
        inputFirstName = (TextInputLayout) findViewById(R.id.inputFirstName);
        inputLastName = (TextInputLayout) findViewById(R.id.inputLastName);
        inputEmail = (TextInputLayout) findViewById(R.id.inputEmail);
        inputPassword = (TextInputLayout) findViewById(R.id.inputPassword);
        inputConfirmPassword = (TextInputLayout) findViewById(R.id.inputConfirmPassword);

        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(this);

        uploadView.setOnClickListener(this);
        profilePicView.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.imgBack);

        backView.setOnClickListener(this);
        // "en" gets the orange back icon. "ar" gets the other icon, and every text field, store
        // name included, takes the gravity from SessionVariables.getGravity. Any other language
        // keeps the layout defaults for both.
        if (language.equals("en")) {
            backView.setImageResource(R.drawable.icon_back_orange);
        } else if (language.equals("ar")) {
            backView.setImageResource(R.drawable.vector_smart_object);

            firstNameField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));
            lastNameField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));
            emailField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));
            phoneField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));
            passwordField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));
            confirmPasswordField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));

            storeNameField.setGravity(SessionVariables.getGravity(SignUpFormActivity.this));

        }

        // Called last because it sets typefaces on the button and input layouts found above.
        setupFont();
    }

    /**
     * Gives anonymous listeners and callbacks in this class the activity itself, where a bare
     * `this` would refer to the inner object.
     */
    Activity getActivityContext() {
        return this;
    }

    /**
     * Asynchronous: deviceToken stays null until the task succeeds, and a failure is only logged.
     * callApiRegistration then sends an empty string in place of a null token, so a sign-up sent
     * before this completes carries no device token.
     */
    void fetchDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        deviceToken = task.getResult().getToken();
                    }
                });
    }

    public void dispatchTakePictureIntent() {

        // Without a camera the user gets a toast; the two silent exits below cover the case where
        // no app handles the capture intent and the case where the image file can't be created.
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.device_camera_not_found));
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            imageFile = null;
            try {
                // Any exception while creating the file is swallowed, leaving imageFile null so
                // the capture is skipped.
                imageFile = ImageFunctions.createImageFile(getActivityContext());
            } catch (Exception ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (imageFile != null) {
                // API 19 and below get a plain file URI; newer versions get a FileProvider content
                // URI, whose authority string must match the provider declared for the app.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    imageUri = Uri.fromFile(imageFile);
                else
                    imageUri = FileProvider.getUriForFile(getActivityContext(), "com.obtevan.reval.fileprovider", imageFile);

                // With EXTRA_OUTPUT the camera writes the full image to imageUri and the result
                // intent may carry no data, which is why onActivityResult uses the stored field.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                takePictureIntent.putExtra("return-data", true);
                // Lets the camera app open the content URI it is asked to write to.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, AppConstants.REQUEST_TAKE_PHOTO);
            }
        }
    }


    void checkPermissionsAndPickImage() {
        // On API 23+ only the missing permissions are requested. For example, if read storage is
        // granted but write storage and camera are not, the list holds 2, pendingPermissionCount
        // becomes 2, and the dialog waits for both grants. Below API 23 permissions are granted at
        // install, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean haveReadPermission = PermissionManager.checkReadStoragePermission(getActivityContext());
            boolean haveWritePermission = PermissionManager.checkWriteStoragePermission(getActivityContext());
            boolean haveCameraPermission = PermissionManager.checkCameraPermission(getActivityContext());

            ArrayList<String> allPermissions = new ArrayList<>();
            if (!haveReadPermission)
                allPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!haveWritePermission)
                allPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!haveCameraPermission)
                allPermissions.add(Manifest.permission.CAMERA);

            pendingPermissionCount = allPermissions.size();
            if (allPermissions.size() == 0)
                fun_dialogProfilePic();
            else
                PermissionManager.askAllPermision(getActivityContext(), allPermissions);
        } else
            fun_dialogProfilePic();
    }


    //-------------------------API call to get access key---------------------
    private void callApiGetTempToken(boolean registerAfterTokenReceive) {
        // Offline, this silently does nothing: no toast is shown and no registration follows.
        if (Utility.isConnected(getApplicationContext())) {
            try {

                pendingRegistration = registerAfterTokenReceive;
                // Only a token fetch that will lead to registration counts as a pending request
                // and shows progress; the background fetch from onCreate shows nothing.
                if (registerAfterTokenReceive) {
                    pendingRequestCount++;
                    progressBar.setVisibility(View.VISIBLE);
                }
                RequestParent tokenRequest = new RequestParent(getActivityContext());
                tokenRequest.setAccess_key(SessionVariables.getInstance(getActivityContext()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), tokenRequest, this, true);
                // Runs asynchronously; the result arrives in onResponse, which routes
                // REFRESH_TOKEN responses to onResponseTempTokenReceive.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.REFRESH_TOKEN);
            } catch (Exception e) {
                pendingRequestCount--;
                dismissProgressIfIdle();
            }
        }
    }


    //-------------------------API call for registration---------------------
    private void callApiRegistration(String secretKey) {
        if (Utility.isConnected(getApplicationContext())) {
            try {

                pendingRequestCount++;
                progressBar.setVisibility(View.VISIBLE);
                RegisterRequest registerRequest = new RegisterRequest(getActivityContext());
                registerRequest.setUserrole(userType);
                registerRequest.setEmail(email);
                registerRequest.setUsername("");
                registerRequest.setFirstname(firstName);
                registerRequest.setLastname(lastName);
                registerRequest.setPhoneno(phoneNumber);
                // storeName is filled only for sellers, so for customers this sends whatever the
                // field already holds.
                registerRequest.setStorename(storeName);
                if(deviceToken == null)
                    deviceToken = "";

                registerRequest.setDevice_token(deviceToken);
                registerRequest.setPassword(password);
                registerRequest.setProfile_image(profileImageBase64);
                registerRequest.setLatitude(SessionVariables.getInstance(getActivityContext()).getLocationStringData(SessionVariables.KEY_LATITUDE));
                registerRequest.setLongitude(SessionVariables.getInstance(getActivityContext()).getLocationStringData(SessionVariables.KEY_LONGITUDE));

                // Latitude and longitude are read from the session as strings and parsed for
                // reverse geocoding. If either fails to parse, the exception lands in the catch
                // below and no request is sent.
                registerRequest.setAddress(LocationUtils.getAddressFromLatLng(getActivityContext(), Double.parseDouble(registerRequest.getLatitude()), Double.parseDouble(registerRequest.getLongitude())));
                registerRequest.setSecret_key(secretKey);
                registerRequest.setAccess_key(SessionVariables.getInstance(getActivityContext()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), registerRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.SIGN_UP);
            } catch (Exception e) {
                // Undoes the increment above so the progress bar can hide when building the
                // request fails.
                pendingRequestCount--;
                dismissProgressIfIdle();
            }
        } else
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
    }

    /**
     * Hides both the progress dialog and the bar only when no counted request is left. For
     * example, with two requests in flight the first response leaves 1 and the bar stays; the
     * second brings it to 0 and hides it.
     */
    void dismissProgressIfIdle() {
        if (pendingRequestCount <= 0) {
            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the bar regardless of the pending count. Only an unknown host or a socket timeout
     * produces a toast; any other error is shown to no one.
     */
    public void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        else if (error instanceof SocketTimeoutException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
    }

    @Override
    public void onResponse(int requestType, Object response, Exception error) {
        // The count drops before dispatching, so a chained registration started by the token
        // handler raises it again and keeps the bar visible.
        pendingRequestCount--;
        dismissProgressIfIdle();
        // A non-null response takes precedence over the error; request types other than the two
        // below are ignored.
        if (response != null) {
            switch (requestType) {
                case WebConstants.REFRESH_TOKEN:
                    onResponseTempTokenReceive(response);
                    break;

                case WebConstants.SIGN_UP:
                    onResponseRegistrationSuccess(response);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }

    }


    private void onResponseTempTokenReceive(Object response) {
        ResponseHandler responseHandler = (ResponseHandler) response;
        // A FAILED status shows the server's error text. Otherwise the token is stored under both
        // the user-token and secret-key keys, so a later Sign Up tap in onClick finds it and skips
        // the token call.
        if (responseHandler.getStatus() == WebConstants.ResponseStatus.FAILED) {
            ViewUtils.showAlertMsg(getActivityContext(), null, responseHandler.getError_status());
        } else {
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_USER_TOKEN, responseHandler.getTempToken());
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_SECRET_KEY, responseHandler.getTempToken());

            if (pendingRegistration)
                callApiRegistration(responseHandler.getTempToken());
        }
    }

    /**
     * A FAILED status shows the message in an alert. Success with a user fills the session and
     * navigates; success without a user only toasts the message. Any exception is printed, and the
     * progress check still runs.
     */
    private void onResponseRegistrationSuccess(Object response) {

        if (response != null) {
            try {
                ResponseParent parent = (ResponseParent) response;
                if (parent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(SignUpFormActivity.this, null, parent.getMessage());
                } else {
                    if (parent.getUser() != null) {
                        SessionVariables session = SessionVariables.getInstance(getActivityContext());

                        if (parent.getUser() != null) {
                            User userObj = parent.getUser();
                            session.putLongData(SessionVariables.KEY_USER_ID, userObj.getId());
                            session.putStringData(SessionVariables.KEY_FIRST_NAME, userObj.getFirst_name());
                            session.putStringData(SessionVariables.KEY_LAST_NAME, userObj.getLast_name());
                            session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, userObj.getRole_id());
                            session.putStringData(SessionVariables.KEY_EMAIL, userObj.getEmail());
                            session.putStringData(SessionVariables.KEY_CONTACT_NO, userObj.getPhone_number());
                            session.putStringData(SessionVariables.KEY_MODIFIED_DATE, userObj.getModified_at());
                            session.putStringData(SessionVariables.KEY_PROFILE_PIC, userObj.getProfile_image());

                            session.putStringData(SessionVariables.KEY_COVER_PIC, userObj.getCover_image());

                            session.putStringData(SessionVariables.KEY_GUID, userObj.getGuid());

                            // A null home address is stored as an empty string rather than null.
                            String homeAddress = (userObj.getHome_address() == null) ? "" : userObj.getHome_address();
                            session.putStringData(SessionVariables.KEY_ADDRESS, homeAddress);

                            session.putFloatData(SessionVariables.KEY_RATING, userObj.getRating());
                            session.putStringData(SessionVariables.KEY_USER_DESC, userObj.getUser_desc());

                            session.putStringData(SessionVariables.KEY_STORE_NAME, userObj.getStore_name());


                            // A customer goes to the dashboard if an emirate id is already stored
                            // (non-zero), and to the emirate/delivery selection otherwise.
                            // finishAffinity closes this screen and the activities below it in the
                            // task, so Back doesn't return to sign-up.
                            if (userObj.getRole_id() == AppConstants.USER_ROLE_CUSTOMER) {
                                if (session.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID) != 0) {
                                    DashboardActivity.openActivity(getActivityContext());
                                    ActivityCompat.finishAffinity(getActivityContext());
                                } else {
                                    SelectEmirateDeliveryMethod.openActivity(getActivityContext());
                                    ActivityCompat.finishAffinity(getActivityContext());
                                }
                            } else {
                                // Sellers get their verification fields stored. The phone-verified
                                // flag is written as 1 regardless of the response, and a null
                                // verification document becomes "" so the isEmpty check below
                                // can't hit null.
                                session.putIntegerData(SessionVariables.KEY_SELLER_STATUS, userObj.getMarket_status());
                                session.putIntegerData(SessionVariables.KEY_IS_VERIFY, userObj.getIs_verify());
                                session.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL, userObj.getIs_verify_email());
                                session.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, 1);
                                session.putIntegerData(SessionVariables.KEY_CATEGORY_ID, userObj.getCategory_id());
                                session.putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, userObj.getDelivery_method());
                                session.putStringData(SessionVariables.KEY_VERIFICATION_DOC, userObj.getVerification_doc() == null ? "" : userObj.getVerification_doc());

                                // Navigation waits until the user confirms the server's message;
                                // cancelling the dialog does nothing.
                                ViewUtils.showAlertWithSingleButton(getActivityContext(), parent.getMessage(), false, new DialogCallBack() {
                                    @Override
                                    public void onDialogSubmit() {
                                        SignUpFormActivity.this.finish();
                                        // A stored email counts as a stored profile. For example,
                                        // category 3, delivery method 1 and a non-empty document
                                        // lead to the approval screen; any zero or empty one leads
                                        // to the remaining sign-up steps. Without an email the
                                        // user goes to login.
                                        if (session.getStringData(SessionVariables.KEY_EMAIL) != null) {
                                            if (session.getIntegerData(SessionVariables.KEY_CATEGORY_ID) != 0 &&
                                                    session.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD) != 0 &&
                                                    !session.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()) {
                                                ApprovalActivity.openActivityWithClearTop(getActivityContext());
                                            } else {
                                                SignUpStepsActivity.openActivityWithClearTop(getActivityContext());
                                            }
                                        } else {
                                            LoginActivity.openActivity(getActivityContext());
                                        }
                                    }

                                    @Override
                                    public void onDialogCancel() {

                                    }
                                });

                            }
                        } else
                            ViewUtils.showToast(getActivityContext(), parent.getMessage());
                    }
                }
            } catch (Exception e) {
                // Parsing or storage errors are only printed; the user sees no message.
                e.printStackTrace();
            } finally {
                dismissProgressIfIdle();
            }
        }
        dismissProgressIfIdle();
    }

    /**
     * The role travels under "user_type", which both onCreate and formValidation read, defaulting
     * to customer; the transition slides the new screen in from the right.
     */
    public static void openActivity(Activity fromActivity, int userType) {
        Intent i = new Intent(fromActivity, SignUpFormActivity.class);
        i.putExtra("user_type", userType);
        fromActivity.startActivity(i);
        fromActivity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Applies the Arabic font only when a language has been explicitly selected and it is "ar"; in
     * every other case the default typefaces stay.
     */
    private void setupFont() {
        SessionVariables session = SessionVariables.getInstance(getActivityContext());
        boolean isLanguageSelected = session.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String language = session.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (!isLanguageSelected || !language.equals("ar"))
            return;
        Typeface face = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/" + "arbfonts_swissra_medium.ttf");
        btnSignup.setTypeface(face);
        // Setting the typeface on a TextInputLayout styles its floating hint label.
        inputPhoneNumber.setTypeface(face);
        inputFirstName.setTypeface(face);
        inputLastName.setTypeface(face);
        inputEmail.setTypeface(face);
        inputPassword.setTypeface(face);
        inputConfirmPassword.setTypeface(face);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_form);

        // Read before initViews because initViews uses it to show the store-name field.
        userType = getIntent().getIntExtra("user_type", AppConstants.USER_ROLE_CUSTOMER);

        initViews();
        // Fetches the token without progress or chaining, so that a later Sign Up tap can usually
        // go straight to registration.
        callApiGetTempToken(false);

        fetchDeviceToken();

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single alert. On success,
     * the fields that callApiRegistration sends have all been filled.
     */
    public boolean formValidation() {
        firstName = firstNameField.getText().toString().trim();
        // Names, store name and email are trimmed, so input of only spaces counts as empty.
        if (firstName.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_first_name));
            return false;
        }

        lastName = lastNameField.getText().toString().trim();

        if (lastName.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_last_name));
            return false;
        }

        // Re-reads the same intent extra onCreate used, so the seller check matches the layout
        // shown.
        userType = getIntent().getIntExtra("user_type", AppConstants.USER_ROLE_CUSTOMER);

        if (userType == AppConstants.USER_ROLE_SELLER) {
            storeName = storeNameField.getText().toString().trim();
            if (storeName.isEmpty()) {
                ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_store_detail));
                return false;
            }
        }

        email = emailField.getText().toString().trim();

        if (email.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_email_id));
            return false;
        }
        if (!ValidationUtils.isValidEmail(email)) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_valid_email));
            return false;
        }

        phoneNumber = phoneField.getRawText();
        if (phoneNumber.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_phone_number));
            return false;
        }
        if (!ValidationUtils.isValidPhoneNumber(phoneNumber)) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_valid_phone));
            return false;
        }

        // The password is not trimmed, so spaces count toward the length. "abc12" (5 characters)
        // fails the check below and "abc123" passes.
        password = passwordField.getText().toString();
        if (password.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.please_enter_password));

            return false;
        }

        if (password.length() < 6) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.password_validation));

            return false;
        }
        confirmPassword = confirmPasswordField.getText().toString();
        if (confirmPassword.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_cnf_password));

            return false;
        }

        if (!password.equals(confirmPassword)) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.password_cnf_password_not_match));

            return false;
        }

        // The image is encoded before the agreement check, so the encoding is done even when the
        // unchecked box then fails validation.
        if (profileBitmap != null)
            profileImageBase64 = ImageFunctions.getBase64ForImage(profileBitmap);
        else
            profileImageBase64 = "";


        // The agreement box is checked last, so the other field errors are reported first.
        CheckBox agreementCheckbox = (CheckBox) findViewById(R.id.checkboxAgreement);
        if (!agreementCheckbox.isChecked()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.accept_agreement));
            return false;
        }


        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.imgProfilePic:
            case R.id.imgUpload:
                // Both the picture and the upload icon go through the permission check before the
                // source dialog opens.
                checkPermissionsAndPickImage();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnSignup:

                if (formValidation()) {
                    // A stored token shorter than 2 characters, such as an empty one, makes the
                    // token call run first and chain into registration; otherwise registration
                    // uses the stored token directly.
                    String secretKey = SessionVariables.getInstance(getApplicationContext()).getStringData(SessionVariables.KEY_USER_TOKEN);
                    if (secretKey.length() < 2)
                        callApiGetTempToken(true);
                    else
                        callApiRegistration(secretKey);
                }
                break;

            case R.id.actSignUpTermsAndCondition:
                startActivity(new Intent(this, TermsAndConditionActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results crop from the stored imageUri, while gallery results take the URI from
        // the returned data. Equal aspect values give a square crop.
        if (requestCode == AppConstants.REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // imageUri already points at the captured photo
            CropImage.activity(imageUri).setAspectRatio(AppConstants.PROFILE_PIC_SIZE, AppConstants.PROFILE_PIC_SIZE).start(this);
        } else if (requestCode == AppConstants.REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {

            imageUri = Uri.parse(data.getDataString());
            CropImage.activity(imageUri).setAspectRatio(AppConstants.PROFILE_PIC_SIZE, AppConstants.PROFILE_PIC_SIZE).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A crop cancelled by the user matches neither result code below and changes nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // If decoding fails, the error is printed and profileBitmap keeps its previous
                    // value.
                    profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The circular preview loads from a file path; when FileUtility can't resolve one,
                // no preview appears, though the bitmap may still have been set above.
                String actualPath = FileUtility.getPath(getActivityContext(), resultUri);
                if (actualPath != null) {
                    GlideApp.with(this).load(new File(actualPath)).placeholder(R.drawable.icon_profile_placeholder).transform(new CircleCrop()).into(profilePicView);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                ViewUtils.showToast(getActivityContext(), error.getMessage());

            }
        }
    }

    /**
     * Each choice dismisses the dialog before launching its intent; back can cancel it without a
     * choice.
     */
    private void fun_dialogProfilePic() {
        final Dialog dialog = new Dialog(getActivityContext(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.layout_image_selection);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.popup_is_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dispatchTakePictureIntent();
            }
        });

        dialog.findViewById(R.id.popup_is_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The gallery result comes back with REQUEST_PICK_IMAGE and its URI in the data,
                // which onActivityResult reads.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, AppConstants.REQUEST_PICK_IMAGE);
            }
        });
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts grants across all results. For example, with 3 requested and the camera denied, 2
        // ≠ 3 and no dialog opens; the user must tap again to be asked for the missing permission.
        int grantedCount = 0;
        int permissionCount = grantResults.length;
        for (int iCount = 0; iCount < permissionCount; iCount++) {
            if(grantResults[iCount] == PackageManager.PERMISSION_GRANTED)
            grantedCount++;
        }

        if (pendingPermissionCount == grantedCount)
            fun_dialogProfilePic();

    }
}
