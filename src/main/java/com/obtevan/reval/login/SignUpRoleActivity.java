/*
 * Lets a new user pick a customer or seller role, then either sends them to the form-based sign-up
 * or, when opened with Facebook profile extras, registers them through the web service. For the
 * Facebook path, onCreate reads the launch extras, starts fetching an FCM token and, if no user
 * token is stored, requests a temporary token in advance. The submit click chooses the role and
 * either calls LOGIN_FB with the stored token at once, or requests a token first and chains the
 * login from the token response. Every web call reports back through onResponse, which dispatches
 * by request code. A successful login copies the returned user into SessionVariables and routes to
 * the dashboard, the remaining sign-up steps or the approval screen.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.LocationUtils;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.RegisterRequest;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.ResponseHandler;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The activity is its own click listener, radio-group listener and web-service callback, so UI
 * events and asynchronous responses all read and write the same instance fields.
 */
public class SignUpRoleActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = SignUpRoleActivity.class.getSimpleName();
    RadioButton radioCustomer;
    RadioButton radioSeller;
    Button btnSubmit;
    ProgressBar progressBar;
    /**
     * Raised when a request starts and lowered in onResponse, or in a catch block when starting a
     * request throws.
     */
    int pendingRequests = 0;
    /**
     * Set from the checked radio button on submit and sent as the request's user role.
     */
    int userRole;

    /**
     * Read from the "isFromFB" extra in onCreate; it decides whether submit registers directly or
     * opens the sign-up form.
     */
    boolean isFromFacebook = false;

    // For Facebook Info
    String firstName = "";
    /**
     * Filled by readFacebookExtras; Bundle.getString returns null for a missing key, so these can
     * hold null instead of the empty default.
     */
    String lastName = "";
    private TextView txtCustomer;
    private TextView txtSeller;
    private TextView txtTitle;
    String facebookId = "";
    String profileImage = "";
    String unusedString = "";
    String email = "";
    String phoneNumber = "";
    /**
     * Written asynchronously by fetchFcmToken, so it may still be empty when a quick submit sends
     * it as the device id.
     */
    String fcmToken = "";

    // temp variables
    boolean loginAfterTokenPending;

    /**
     * This Method get temp token for user
     */
    private void callApiGetTempToken(boolean loginAfterTokenPending) {
        // When offline nothing is sent and no message is shown.
        if (Utility.isConnected(getApplicationContext())) {
            try {
                // Kept in a field because the REFRESH_TOKEN response arrives later, and
                // onResponseTempTokenReceive reads it to decide whether to chain the login call.
                this.loginAfterTokenPending = loginAfterTokenPending;
                if (loginAfterTokenPending)
                    pendingRequests++;
                RequestParent request = new RequestParent(getActivity());
                request.setAccess_key(SessionVariables.getInstance(getActivity()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));

                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
                // Runs asynchronously; the result comes back to onResponse with
                // WebConstants.REFRESH_TOKEN as the code.
                wrapper.new WebserviceCaller().execute(WebConstants.REFRESH_TOKEN);
            } catch (Exception ignored) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a RegisterRequest from the Facebook fields, the chosen role, the FCM token and the
     * stored location, then posts it to LOGIN_FB with the given token as the secret key.
     */
    private void callApiLoginWithFB(String token) {
        if (Utility.isConnected(getApplicationContext())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);
                RegisterRequest request = new RegisterRequest(getActivity());
                request.setUserrole(userRole);
                request.setEmail(email);
                // With an empty email the username becomes the two names joined by a space, e.g.
                // "Ann" and "Lee" give "Ann Lee". A null email throws here and ends in the catch
                // block without sending anything.
                request.setUsername(email.isEmpty() ? (firstName + " " + lastName) : email);
                request.setFirstname(firstName);
                request.setLastname(lastName);
                request.setPhoneno(phoneNumber);
                request.setFacebookid(facebookId);

                // A null token is replaced by an empty string, so the device id is never null.
                if (fcmToken == null)
                    fcmToken = "";
                request.setDeviceid(fcmToken);

                request.setProfile_image(profileImage);
                request.setLatitude(SessionVariables.getInstance(getActivity()).getLocationStringData(SessionVariables.KEY_LATITUDE));
                request.setLongitude(SessionVariables.getInstance(getActivity()).getLocationStringData(SessionVariables.KEY_LONGITUDE));
                // The address is looked up from the stored coordinates parsed as doubles. A
                // missing or non-numeric stored value makes parseDouble throw, and the catch block
                // then hides the progress bar with no request sent.
                request.setAddress(LocationUtils.getAddressFromLatLng(getActivity(),
                        Double.parseDouble(request.getLatitude()), Double.parseDouble(request.getLongitude())));
                request.setSecret_key(token);
                request.setAccess_key(SessionVariables.getInstance(getActivity()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));

                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.LOGIN_FB);
            } catch (Exception ex) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Only unknown-host and timeout errors get a toast; any other exception just hides the
     * progress bar.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);

        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * On success the temporary token is saved under both the user-token key and the secret-key
     * key. onClick and onCreate test the user-token key, so later submits skip the token request.
     */
    private void onResponseTempTokenReceive(Object response) {
        ResponseHandler responseHandler = (ResponseHandler) response;
        if (responseHandler.getStatus() == WebConstants.ResponseStatus.FAILED) {
            ViewUtils.showAlertMsg(getActivity(), null, responseHandler.getError_status());
        } else {
            SessionVariables.getInstance(getApplicationContext())
                    .putStringData(SessionVariables.KEY_USER_TOKEN, responseHandler.getTempToken());

            SessionVariables.getInstance(getApplicationContext())
                    .putStringData(SessionVariables.KEY_SECRET_KEY, responseHandler.getTempToken());

            // True only when the token request came from submit. The request made in onCreate just
            // caches the token for a later submit.
            if (loginAfterTokenPending)
                callApiLoginWithFB(responseHandler.getTempToken());
        }
    }

    /**
     * Handles the LOGIN_FB result: a failure is either routed to the approval screen or shown as
     * an alert, and a success with a user saves the session and picks the next screen.
     */
    private void onResponseRegistrationSuccess(Object response) {
        try {
            if (response != null) {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    // A failure whose message contains this approval text opens ApprovalActivity
                    // instead of showing an alert.
                    if (responseParent.getMessage().contains("Your account is waiting for approval.")) {
                        ApprovalActivity.openActivity(getActivity());
                        ActivityCompat.finishAffinity(getActivity());
                    } else {
                        ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
                    }
                } else {
                    SessionVariables instance = SessionVariables.getInstance(getActivity());
                    // A success without a user object only shows the server message and leaves the
                    // user on this screen.
                    if (responseParent.getUser() == null) {
                        ViewUtils.showToast(getActivity(), responseParent.getMessage());
                    } else {
                        User user = responseParent.getUser();
                        // Copies the returned profile into SessionVariables so the following
                        // screens can read it from there.
                        instance.putLongData(SessionVariables.KEY_USER_ID, user.getId());
                        instance.putStringData(SessionVariables.KEY_FIRST_NAME, user.getFirst_name());
                        instance.putStringData(SessionVariables.KEY_LAST_NAME, user.getLast_name());
                        instance.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.getRole_id());
                        instance.putStringData(SessionVariables.KEY_EMAIL, user.getEmail());
                        instance.putStringData(SessionVariables.KEY_CONTACT_NO, user.getPhone_number());
                        instance.putStringData(SessionVariables.KEY_MODIFIED_DATE, user.getModified_at());
                        instance.putStringData(SessionVariables.KEY_PROFILE_PIC, user.getProfile_image());
                        instance.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                        instance.putStringData(SessionVariables.KEY_GUID, user.getGuid());
                        instance.putStringData(SessionVariables.KEY_ADDRESS,
                                user.getHome_address() == null ? "" : user.getHome_address());
                        instance.putIntegerData(SessionVariables.KEY_SELLER_STATUS, user.getMarket_status());
                        instance.putFloatData(SessionVariables.KEY_RATING, user.getRating());
                        instance.putStringData(SessionVariables.KEY_USER_DESC, user.getUser_desc());
                        instance.putIntegerData(SessionVariables.KEY_IS_VERIFY, user.getIs_verify());
                        instance.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL, user.getIs_verify_email());
                        instance.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, user.getIs_verify_phone());
                        instance.putIntegerData(SessionVariables.KEY_CATEGORY_ID, user.getCategory_id());
                        instance.putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, user.getDelivery_method());
                        instance.putStringData(SessionVariables.KEY_VERIFICATION_DOC,
                                user.getVerification_doc() == null ? "" : user.getVerification_doc());
                        instance.putStringData(SessionVariables.KEY_STORE_NAME, user.getStore_name());
                        // Customers and sellers with is_verify equal to 1 go to the dashboard.
                        // Other users go to the steps screen if category, delivery method or
                        // verification document is still missing, and otherwise to approval.
                        // Example: category 3 with delivery method 0 opens SignUpStepsActivity,
                        // which then starts on step 2.
                        if (user.getRole_id() == AppConstants.USER_ROLE_CUSTOMER) {
                            DashboardActivity.openActivity(getActivity());
                        } else if (user.getIs_verify() == 1) {
                            DashboardActivity.openActivity(getActivity());
                        } else {
                            // These are the same three checks SignUpStepsActivity.showCurrentStep
                            // uses to choose its starting page, so the two must change together.
                            if ((instance.getIntegerData(SessionVariables.KEY_CATEGORY_ID) == 0) ||
                                    (instance.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD) == 0) ||
                                    instance.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()) {
                                SignUpStepsActivity.openActivity(getActivity());
                            } else {
                                ApprovalActivity.openActivity(getActivity());
                            }
                        }
                        // finishAffinity finishes this activity and the ones below it in the task,
                        // so Back cannot return to the sign-up screens.
                        ActivityCompat.finishAffinity(getActivity());
                        ActivityCompat.finishAffinity(getActivity());
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a failed cast or a null message, is only logged; finally
            // hides the spinner either way.
            ex.printStackTrace();
        } finally {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Entry without extras, so isFromFacebook stays false and submit opens SignUpFormActivity.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUpRoleActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    /**
     * Entry for the Facebook path. The extra keys must match the ones read in onCreate and
     * readFacebookExtras.
     */
    public static void openActivity(Activity activity, String facebookId, String firstname, String lastname, String profile_pic,
                                    String email, String phone_number) {
        Intent intent = new Intent(activity, SignUpRoleActivity.class);
        intent.putExtra("isFromFB", true);
        intent.putExtra("facebook_id", facebookId);
        intent.putExtra("firstname", firstname);
        intent.putExtra("lastname", lastname);
        intent.putExtra("profile_pic", profile_pic);
        intent.putExtra("email", email);
        intent.putExtra("phone_number", phone_number);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Swaps in the asset fonts only when a language has been selected and its code is "ar";
     * otherwise the layout fonts stay. It needs the views assigned in initViews first.
     */
    private void setupFont() {
        SessionVariables variables = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = variables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String languageCode = variables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (isLanguageSelected && languageCode.equals("ar")) {

            Typeface font_titllium1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface font_titllium2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtTitle.setTypeface(font_titllium2);

            txtCustomer.setTypeface(font_titllium1);
            txtSeller.setTypeface(font_titllium1);
            btnSubmit.setTypeface(font_titllium1);
        }
    }

    /**
     * Expects the bundle to be non-null, as it is when the activity is started through the
     * Facebook openActivity.
     */
    void readFacebookExtras(Bundle bundle) {
        facebookId = bundle.getString("facebook_id");
        firstName = bundle.getString("firstname");
        lastName = bundle.getString("lastname");
        profileImage = bundle.getString("profile_pic");
        email = bundle.getString("email");
        phoneNumber = bundle.getString("phone_number");
    }

    /**
     * Wraps the base context with LocaleHelper, so strings and layouts resolve in the stored
     * language before any view is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Submit starts hidden and onCheckedChanged reveals it, so a role is always checked by the
     * time submit can be clicked.
     */
    void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.actSignUpRoleProgressBar);
        radioCustomer = (RadioButton) findViewById(R.id.btnCustomer);
        radioSeller = (RadioButton) findViewById(R.id.btnSeller);
        btnSubmit = (Button) findViewById(R.id.btnSubmitRole);
        txtCustomer=(TextView)findViewById(R.id.txtCustomer);
        txtSeller=(TextView)findViewById(R.id.txtSeller);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.layoutRadioGroup)).setOnCheckedChangeListener(this);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setVisibility(View.GONE);
        setupFont();
    }

    Activity getActivity() {
        return this;
    }

    /**
     * Completes asynchronously; on failure the warning is logged and fcmToken keeps its previous
     * value.
     */
    void fetchFcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                fcmToken = task.getResult().getToken();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the bottom-to-top entry animation used by the plain openActivity.
        overridePendingTransition(R.anim.translate, R.anim.translate_top_to_bottom);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any selection reveals submit; the label names the chosen role.
        btnSubmit.setVisibility(View.VISIBLE);
        if (checkedId == R.id.btnCustomer)
            btnSubmit.setText(R.string.btnSignUpCustomer);
        else
            btnSubmit.setText(R.string.btnSignUpSeller);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSubmitRole: {
                // Any state other than a checked customer button maps to the seller role.
                if (radioCustomer.isChecked())
                    userRole = AppConstants.USER_ROLE_CUSTOMER;
                else
                    userRole = AppConstants.USER_ROLE_SELLER;

                if (isFromFacebook) {
                    String stringAccessToken = SessionVariables.getInstance(getApplicationContext())
                            .getStringData(SessionVariables.KEY_USER_TOKEN);

                    // A stored token shorter than 2 characters counts as absent: a token is
                    // requested first and the login is chained from its response.
                    if (stringAccessToken.length() < 2)
                        callApiGetTempToken(true);
                    else
                        callApiLoginWithFB(stringAccessToken);
                } else {
                    SignUpFormActivity.openActivity(getActivity(), userRole);
                }

            }
            break;

            case R.id.imgBack: {
                // onBackPressed finishes the activity with the reverse slide animation.
                onBackPressed();
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_role);
        // Read before initViews so that the flag is set before any click can arrive.
        isFromFacebook = getIntent().getBooleanExtra("isFromFB", false);
        // Must run before anything below, because the token request touches progressBar in its
        // catch block.
        initViews();

        if (isFromFacebook) {
            fetchFcmToken();
            readFacebookExtras(getIntent().getExtras());
            // Check if user token has data or not
            String stringAccessToken = SessionVariables.getInstance(getApplicationContext())
                    .getStringData(SessionVariables.KEY_USER_TOKEN);
            // Fetches the token in advance without logging in, so a later submit can go straight
            // to LOGIN_FB.
            if (stringAccessToken.length() < 2)
                callApiGetTempToken(false);
        }
    }

    @Override
    public void onResponse(int wsCode, Object resultObj, Exception error) {
        // Every response, success or error, lowers the counter and hides the spinner before
        // dispatching.
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        // A non-null result is dispatched by request code even when an error is also present; the
        // error path runs only when there is no result.
        if (resultObj != null) {
            switch (wsCode) {
                case WebConstants.REFRESH_TOKEN: {
                    onResponseTempTokenReceive(resultObj);
                }
                break;

                case WebConstants.LOGIN_FB: {
                    onResponseRegistrationSuccess(resultObj);
                }
                break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

}
