/*
 * Signs a user in with email and password, then sends them to the screen that fits their stored
 * profile. On creation it quietly fetches a temporary token and asks Firebase for the device
 * token. Pressing login validates the input, then either logs in at once with the stored user
 * token or, when that token is shorter than two characters, refreshes it first and logs in from
 * the token callback. WebserviceWrapper replies through onResponse, which dispatches by request
 * code. A successful login copies the user profile into SessionVariables and then opens the
 * dashboard, emirate selection, welcome, sign-up steps or approval screen, chosen by role,
 * verification flag and the saved fields.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ValidationUtils;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.LoginRequest;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.ResponseHandler;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {
    private final String TAG = LoginActivity.class.getSimpleName();
    private TextInputLayout inputEmail, inputPassword;
    private Button btnLogin;
    /**
     * Filled by validateInput and read by callApiGetLogin, so a login is only sent after
     * validation has set both.
     */
    String email, password;
    EditText emailInput, passwordInput;
    /**
     * False for the silent refresh started in onCreate, true when the login button needs a fresh
     * token first; the token handler reads it to decide whether to log in.
     */
    boolean showProgress;
    private TextView txtTitle;
    ProgressBar progressBar;
    int pendingRequests = 0;
    /**
     * deviceToken is filled by the Firebase callback at some later point and may still be null
     * when a login is sent.
     */
    String deviceToken, language;

    /**
     * Starts this screen on top of the caller, using the translate_bottom_to_top enter animation.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        // The bundled Arabic font is applied only when a language was explicitly selected and the
        // stored KEY_USER_LANGUAGE is "ar"; otherwise the fonts from the layout stay.
        if(sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED) && sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE).equals("ar")) {
            Typeface customFont = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            inputEmail.setTypeface(customFont);
            inputPassword.setTypeface(customFont);
            txtTitle.setTypeface(customFont);
            btnLogin.setTypeface(customFont);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve against the context LocaleHelper returns, so this has to happen before
        // any layout is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Must run after setContentView, since each view is found by id, and setupFont at the end
     * relies on the views found here.
     */
    void initViews() {
        language = SessionVariables.getInstance(this).getUserLanguage();
        emailInput = (EditText) findViewById(R.id.edtEmail);
        passwordInput = (EditText) findViewById(R.id.edtPassword);
        inputEmail = (TextInputLayout) findViewById(R.id.inputEmail);
        inputPassword = (TextInputLayout) findViewById(R.id.inputPassword);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        // The input type asks the keyboard for a visible-password field without suggestions, while
        // the transformation method set above still masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        progressBar = findViewById(R.id.actLoginProgressBar);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.txtForgotPassword).setOnClickListener(this);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        //For Arabic input
        if (language.equals("ar")) {
            // For Arabic both fields take their text gravity from SessionVariables.
            emailInput.setGravity(SessionVariables.getGravity(this));
            passwordInput.setGravity(SessionVariables.getGravity(this));
        }
        setupFont();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // The silent refresh runs at start so that a token is usually stored before the user taps
        // login; its callback saves the token but does not log in.
        callApiGetTempToken(false);
        fetchDeviceToken();
    }

    Activity getActivityContext() {
        return this;
    }

    /**
     * Asks Firebase for the instance id token and stores it when the task completes. A failed task
     * is only logged and leaves deviceToken null, which callApiGetLogin turns into an empty
     * string.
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

    /**
     * Checks in order that the email is present, that it is valid and that a password is present,
     * and stops at the first failure with its own alert. The password is read only once the email
     * passes. Returns true only when all three checks hold.
     */
    boolean validateInput() {
        email = emailInput.getText().toString();
        if (email.isEmpty())
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_email_id));
        else if (!ValidationUtils.isValidEmail(email))
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_valid_email));
        else {
            password = passwordInput.getText().toString();
            if (password.isEmpty())
                ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.please_enter_password));
            else
                return true;
        }
        return false;
    }

    /**
     * Builds the login request from the validated email and password, the given secret key, the
     * stored access key and the device token, then sends it to LOGIN. Without a connection it only
     * toasts no_internet. The spinner is shown unless showProgress says the token refresh already
     * showed it. A throw while building or sending rolls back the counter and hides the spinner.
     */
    private void callApiGetLogin(String secret_key) {
        if (Utility.isConnected(getApplicationContext())) {
            pendingRequests++;
            try {
                if (!showProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                LoginRequest request = new LoginRequest(getActivityContext());
                request.setEmail(email);
                request.setPassword(password);
                request.setSecret_key(secret_key);
                request.setAccess_key(SessionVariables.getInstance(getActivityContext()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                // A device token that has not arrived yet is sent as an empty string rather than
                // null.
                if (deviceToken == null)
                    deviceToken = "";
                request.setDeviceid(deviceToken);
                WebserviceWrapper mWebserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                // The LOGIN constant given to execute is the request code that onResponse later
                // switches on.
                mWebserviceWrapper.new WebserviceCaller().execute(WebConstants.LOGIN);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }

    }

    /**
     * Fetches a temporary token from REFRESH_TOKEN using the stored access key, and keeps the flag
     * in showProgress for the response handler. Only the call from the login button (true) shows
     * the spinner, counts as pending and reports a missing connection. The silent call from
     * onCreate stays invisible even when it cannot be sent.
     */
    private void callApiGetTempToken(boolean showProgress) {
        if (Utility.isConnected(getApplicationContext())) {
            try {
                this.showProgress = showProgress;
                if (showProgress) {
                    pendingRequests++;
                    progressBar.setVisibility(View.VISIBLE);
                }
                RequestParent tokenRequest = new RequestParent(getActivityContext());
                tokenRequest.setAccess_key(SessionVariables.getInstance(getActivityContext()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), tokenRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.REFRESH_TOKEN);
            } catch (Exception e) {
            }
        } else if (showProgress)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
    }

    @Override
    public void onResponse(int requestCode, Object serviceResponse, Exception error) {
        // Runs once for each finished request and hides the spinner first. A non-null response
        // goes to the handler for its code, and other codes are ignored. A null response with an
        // error goes to onErrorResponse.
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (serviceResponse != null)
            switch (requestCode) {
                case WebConstants.REFRESH_TOKEN:
                    onResponseTempTokenReceive(serviceResponse);
                    break;
                case WebConstants.LOGIN:
                    onResponseLoginSuccess(serviceResponse);
                    break;
            }
        else if (error != null)
            onErrorResponse(error);
    }

    /**
     * Only unknown-host and socket-timeout errors get a toast; any other exception only hides the
     * spinner.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        else if (error instanceof SocketTimeoutException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
    }

    /**
     * A FAILED status shows the server message in an alert and stays on this screen. On success
     * with a user object, every profile field is written to SessionVariables before routing,
     * because the routing below reads the stored values rather than the response. A null home
     * address or verification document is stored as "" so the isEmpty check further down can run
     * on it.
     */
    private void onResponseLoginSuccess(Object serviceResponse) {
        if (serviceResponse != null) {
            try {
                ResponseParent response = (ResponseParent) serviceResponse;
                if (response.getStatus() == WebConstants.ResponseStatus.FAILED)
                    ViewUtils.showAlertMsg(getActivityContext(), null, response.getMessage());
                else {
                    if (response.getUser() != null) {
                        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                        if (response.getUser() != null) {
                            User user = response.getUser();
                            sessionVariables.putLongData(SessionVariables.KEY_USER_ID, user.getId());
                            sessionVariables.putStringData(SessionVariables.KEY_FIRST_NAME, user.getFirst_name());
                            sessionVariables.putStringData(SessionVariables.KEY_LAST_NAME, user.getLast_name());
                            sessionVariables.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.getRole_id());
                            sessionVariables.putStringData(SessionVariables.KEY_EMAIL, user.getEmail());
                            sessionVariables.putStringData(SessionVariables.KEY_CONTACT_NO, user.getPhone_number());
                            sessionVariables.putStringData(SessionVariables.KEY_MODIFIED_DATE, user.getModified_at());
                            sessionVariables.putStringData(SessionVariables.KEY_PROFILE_PIC, user.getProfile_image());
                            sessionVariables.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                            sessionVariables.putStringData(SessionVariables.KEY_GUID, user.getGuid());
                            sessionVariables.putStringData(SessionVariables.KEY_ADDRESS, user.getHome_address() == null ? "" : user.getHome_address());
                            sessionVariables.putIntegerData(SessionVariables.KEY_SELLER_STATUS, user.getMarket_status());
                            sessionVariables.putFloatData(SessionVariables.KEY_RATING, user.getRating());
                            sessionVariables.putStringData(SessionVariables.KEY_USER_DESC, user.getUser_desc());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY, user.getIs_verify());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL, user.getIs_verify_email());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, user.getIs_verify_phone());
                            sessionVariables.putIntegerData(SessionVariables.KEY_CATEGORY_ID, user.getCategory_id());
                            sessionVariables.putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, user.getDelivery_method());
                            sessionVariables.putStringData(SessionVariables.KEY_VERIFICATION_DOC, user.getVerification_doc() == null ? "" : user.getVerification_doc());
                            sessionVariables.putStringData(SessionVariables.KEY_STORE_NAME, user.getStore_name());

                            // Customers with a stored email go to the dashboard when a non-zero
                            // emirate id is saved, and to emirate and delivery selection when it
                            // is 0. Both paths call finishAffinity so that back does not return to
                            // login.
                            if (user.getRole_id() == AppConstants.USER_ROLE_CUSTOMER) {
                                if (sessionVariables.getStringData(SessionVariables.KEY_EMAIL) != null) {
                                    if (sessionVariables.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID) != 0) {
                                        DashboardActivity.openActivity(getActivityContext());
                                        ActivityCompat.finishAffinity(getActivityContext());
                                    } else {
                                        SelectEmirateDeliveryMethod.openActivity(getActivityContext());
                                        ActivityCompat.finishAffinity(getActivityContext());
                                    }

                                } else
                                    WelcomeActivity.openActivity(getActivityContext());
                            } else {
                                // For other roles, is_verify 1 leads to the dashboard, or to the
                                // welcome screen when no email is stored. An unverified user goes
                                // to the sign-up steps while the category, delivery method or
                                // document is still missing, and to approval otherwise. For
                                // example, category 3, delivery 1 and document "" lead to the
                                // sign-up steps.
                                if (user.getIs_verify() == 1) {
                                    if (sessionVariables.getStringData(SessionVariables.KEY_EMAIL) != null) {
                                        DashboardActivity.openActivity(getActivityContext());
                                        ActivityCompat.finishAffinity(getActivityContext());
                                    } else
                                        WelcomeActivity.openActivity(getActivityContext());
                                } else {
                                    if (sessionVariables.getIntegerData(SessionVariables.KEY_CATEGORY_ID) == 0
                                            || sessionVariables.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD) == 0
                                            || sessionVariables.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()) {
                                        SignUpStepsActivity.openActivity(getActivityContext());
                                        ActivityCompat.finishAffinity(getActivityContext());
                                    } else {
                                        ApprovalActivity.openActivity(getActivityContext());
                                        ActivityCompat.finishAffinity(getActivityContext());
                                    }
                                }
                            }
                        } else
                            ViewUtils.showAlertMsg(getActivityContext(), null, response.getMessage());
                    }
                }
            } catch (Exception ex) {
                // A failed cast or any exception while saving or routing is only printed; the
                // finally block still hides the spinner.
                ex.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and plays the translate_top_to_bottom exit animation, the counterpart
        // of the entrance used in openActivity.
        super.onBackPressed();
        Utility.hideKeyboard(getActivityContext());
        overridePendingTransition(R.anim.translate, R.anim.translate_top_to_bottom);
    }

    private void onResponseTempTokenReceive(Object serviceResponse) {
        ResponseHandler responseHandler = (ResponseHandler) serviceResponse;
        // A FAILED status shows error_status in an alert and ends the chain. Otherwise the same
        // token is saved under both keys, and KEY_USER_TOKEN is what onClick later reads as the
        // secret key.
        if (responseHandler.getStatus() == WebConstants.ResponseStatus.FAILED) {
            ViewUtils.showAlertMsg(getActivityContext(), null, responseHandler.getError_status());
        } else {
            //Save secret_key
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_USER_TOKEN, responseHandler.getTempToken());
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_SECRET_KEY, responseHandler.getTempToken());

            // Only a refresh started from the login button continues straight into login with the
            // new token; the silent one from onCreate just stores it.
            if (showProgress) {
                callApiGetLogin(responseHandler.getTempToken());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // The back icon opens the welcome screen instead of popping this one, so this
                // activity stays in the stack beneath it.
                WelcomeActivity.openActivity(getActivityContext());
                overridePendingTransition(R.anim.translate, R.anim.translate_top_to_bottom);

                break;
            case R.id.btnLogin:
                if (validateInput()) {
                    // Clears any emirate id saved earlier before logging in; the customer routing
                    // in onResponseLoginSuccess reads this key and treats 0 as not chosen.
                    SessionVariables.getInstance(getActivityContext()).putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, 0L);
                    String secretKey = SessionVariables.getInstance(getApplicationContext()).getStringData(SessionVariables.KEY_USER_TOKEN);
                    // A stored token shorter than two characters counts as missing. For example,
                    // "" or "x" triggers a refresh and the login follows from its callback, while
                    // a longer value logs in at once.
                    if (secretKey.length() < 2)
                        callApiGetTempToken(true);
                    else
                        callApiGetLogin(secretKey);
                }
                break;
            case R.id.txtForgotPassword:
                ForgotPasswordActivity.openActivity(getActivityContext());
                break;

        }
    }

}
