/*
 * Lets a user ask for a password reset by email. The reset button runs formValidation, which
 * stores the typed email. It then sends a LoginRequest carrying that email to the FORGOT_PASSWORD
 * endpoint through WebserviceWrapper, which answers later through onResponse. That callback hides
 * the progress bar and routes the result by request code to the reset handler or the temp-token
 * handler, or to onErrorResponse when only an error came back. A successful reset toasts the
 * server message and closes the screen, while a failed one shows it in an alert and stays.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ValidationUtils;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.LoginRequest;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.LoginResponse;
import com.obtevan.reval.ws.responses.ResponseHandler;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {
    private final String TAG = ForgotPasswordActivity.class.getSimpleName();
    ProgressBar progressBar;
    EditText emailInput;
    /**
     * Filled by formValidation and read when the reset request is built, so validation has to run
     * before every send.
     */
    String email;
    /**
     * Set only by callApiGetTempToken; when true the spinner is already showing, and a successful
     * token response goes straight on to the reset call.
     */
    boolean showProgress;
    ImageView backImage;
    /**
     * Raised when a request goes out, lowered in onResponse and when starting a request throws.
     */
    int pendingRequests = 0;
    String language;

    /**
     * Starts this screen on top of the calling activity, using the translate_right_to_left enter
     * animation; the caller stays on the back stack.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity resolve against the context LocaleHelper returns, so this has
        // to happen before setContentView loads any strings or layouts.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Needs setContentView to have run first, since every view is looked up by id here.
     */
    void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.actForgotPasswordProgressBar);
        emailInput = findViewById(R.id.edtEmail);
        language = SessionVariables.getInstance(getActivityContext()).getUserLanguage();
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        // Expects a non-null language code; only "en" and "ar" change the back icon, and any other
        // code keeps the layout's default icon.
        if (language.equals("en"))
            backImage.setImageResource(R.drawable.icon_back_orange);
        else if (language.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
            // For Arabic the email field also takes its text gravity from SessionVariables.
            emailInput.setGravity(SessionVariables.getGravity(this));
        }
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }

    Activity getActivityContext() {
        return this;
    }

    /**
     * Sends the reset request only when a connection is available; otherwise it toasts no_internet
     * and sends nothing. The spinner is shown here unless showProgress says a token refresh
     * already turned it on. If building or starting the call throws, the counter and spinner are
     * rolled back, because no callback will arrive to do it.
     */
    private void callApiForgotPassword(String secret_key) {
        if (Utility.isConnected(getApplicationContext())) {
            pendingRequests++;
            try {
                if (!showProgress) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                LoginRequest request = new LoginRequest(getActivityContext());
                request.setEmail(email);
                WebserviceWrapper mWebserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                // The constant passed to execute is the same one onResponse switches on, which is
                // how the reply gets back to onResponseForgotPassword.
                mWebserviceWrapper.new WebserviceCaller().execute(WebConstants.FORGOT_PASSWORD);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }

    }

    /**
     * Asks REFRESH_TOKEN for a temporary token using the stored access key. The flag is kept in
     * showProgress so the token handler knows whether to chain into the reset call. Only when it
     * is true is the spinner shown and the counter raised. Without a connection nothing is sent
     * and no message appears.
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
        }
    }

    @Override
    public void onResponse(int requestCode, Object serviceResponse, Exception error) {
        // Runs once for each finished request and hides the spinner first, whatever the outcome. A
        // non-null response goes to the handler for its code, and other codes are ignored. A null
        // response with an error goes to onErrorResponse; when both are null nothing further
        // happens.
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (serviceResponse != null)
            switch (requestCode) {
                case WebConstants.REFRESH_TOKEN:
                    onResponseTempTokenReceive(serviceResponse);
                    break;
                case WebConstants.FORGOT_PASSWORD:
                    onResponseForgotPassword(serviceResponse);
                    break;
            }
        else if (error != null)
            onErrorResponse(error);
    }

    private void onResponseForgotPassword(Object serviceResponse) {
        if (serviceResponse != null) {
            try {
                LoginResponse response = (LoginResponse) serviceResponse;
                // A FAILED status keeps the user here with the message in an alert; any other
                // status toasts it and finishes, returning to the previous screen. A response that
                // is not a LoginResponse fails the cast and is only printed.
                if (response.getStatus() == WebConstants.ResponseStatus.FAILED)
                    ViewUtils.showAlertMsg(getActivityContext(), null, response.getMessage());
                else {
                    ViewUtils.showToast(getActivityContext(), response.getMessage());
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private void onResponseTempTokenReceive(Object serviceResponse) {
        ResponseHandler responseHandler = (ResponseHandler) serviceResponse;
        // A FAILED status shows error_status in an alert and stops the chain. Otherwise the same
        // temp token is saved under both KEY_USER_TOKEN and KEY_SECRET_KEY before any follow-up
        // call.
        if (responseHandler.getStatus() == WebConstants.ResponseStatus.FAILED) {
            ViewUtils.showAlertMsg(getActivityContext(), null, responseHandler.getError_status());
        } else {
            //Save secret_key
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_USER_TOKEN, responseHandler.getTempToken());
            SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_SECRET_KEY, responseHandler.getTempToken());

            if (showProgress) {
                callApiForgotPassword(responseHandler.getTempToken());
            }
        }
    }

    /**
     * Only unknown-host and socket-timeout errors get a toast; any other exception only hides the
     * spinner.
     */
    public void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        else if (error instanceof SocketTimeoutException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
    }

    /**
     * Returns true only for a non-empty address that ValidationUtils accepts. An empty field shows
     * enter_email_id and never reaches isValidEmail, while a rejected address shows
     * enter_valid_email.
     */
    public boolean formValidation() {
        email = emailInput.getText().toString();
        if (email.isEmpty())
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_email_id));
        else if (ValidationUtils.isValidEmail(email))
            return true;
        else
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_valid_email));
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnResetPassword:
                // The reset request goes out only after formValidation has stored a valid email.
                if (formValidation()) {
                    String secretKey = SessionVariables.getInstance(getApplicationContext()).getStringData(SessionVariables.KEY_USER_TOKEN);
                    callApiForgotPassword(secretKey);
                }
                break;
            case R.id.imgBack:
               // The back icon behaves like the system back button.
               onBackPressed();
                break;
        }
    }
}
