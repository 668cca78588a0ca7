/*
 * Verifies the phone number of the signed-in user. On creation it fills the phone field from the
 * session and asks the server to send an SMS code. The user can then resend the code, edit and
 * save a new number, or submit the code they received. Every server call is a ProfileRequest
 * carrying the session user id, handed to WebserviceWrapper with this activity as listener.
 * Replies arrive in onResponse, which routes them by request code to one handler per call. Saving
 * a number stores it and requests a fresh code; a successful verification marks the phone verified
 * and moves on by role.
 */
package com.obtevan.reval;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.customcontrols.phoneinput.PhoneNumberEditText;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ValidationUtils;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.login.ApprovalActivity;
import com.obtevan.reval.login.LoginActivity;
import com.obtevan.reval.login.SignUpStepsActivity;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class PhoneNumberVerification extends AppCompatActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {
    /**
     * smsCode and phoneNumber are filled only by the validate methods just before the matching API
     * call, so each request method sends whatever the last validation stored.
     */
    String smsCode,phoneNumber,userLanguage;
    EditText verificationCodeInput;
    PhoneNumberEditText phoneNumberInput;
    Button verifyButton;
    TextView editContactNumberButton,toolbarTitle,resendSmsButton, saveButton, cancelButton;
    ImageView backImage;
    ProgressBar progressBar;

    private final String TAG = PhoneNumberVerification.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_verification);
        progressBar = findViewById(R.id.actPhoneNumberVerificationProgressBar);
        // The session language picks the back arrow drawable; any language other than en or ar
        // keeps whatever image the layout already sets.
        userLanguage = SessionVariables.getInstance(PhoneNumberVerification.this).getUserLanguage();
        backImage = findViewById(R.id.imgBack);
        if (userLanguage.equals("en")){
            backImage.setImageResource(R.drawable.icon_back_orange);
        }else if (userLanguage.equals("ar")){
            backImage.setImageResource(R.drawable.vector_smart_object);
        }
        toolbarTitle = findViewById(R.id.txtToolbarTitle);
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        verificationCodeInput = findViewById(R.id.actEnterVerificationCode);
        phoneNumberInput = findViewById(R.id.actEditContactNumber);
        editContactNumberButton = findViewById(R.id.actEditContactNumberBtn);
        resendSmsButton = findViewById(R.id.actResendSMSCode);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);
        editContactNumberButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resendSmsButton.setOnClickListener(this);
        verifyButton = findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(this);
        toolbarTitle.setText(getResources().getString(R.string.verification));

        // The contact number saved in the session prefills the phone field, which stays for
        // display until the edit button enables it; the SMS request that follows sends only the
        // user id and language, not this number.
        phoneNumberInput.setText(SessionVariables.getInstance(getActivityContext()).getStringData(SessionVariables.KEY_CONTACT_NO));
        // A code is requested on every creation of the activity, including a recreation by the
        // system, so each creation triggers a new SMS.
        callApiSendVerificationPhoneNumber();
    }

    // Request codes: 52 = send SMS code, 53 = verify SMS code, 54 = edit phone number
    private void callApiEditPhoneMNumber() {
        // When offline only a toast is shown and the progress bar never appears; if building or
        // starting the call throws, the bar is hidden here because no response will come back to
        // hide it.
        if (Utility.isConnected(getActivityContext())) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                ProfileRequest request = new ProfileRequest(getActivityContext());
                request.setUserId(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
                request.setPhone_number(phoneNumber);
                WebserviceWrapper wrapper = new WebserviceWrapper(getActivityContext(),
                        request, this, true);
                // The call runs asynchronously, and the constant passed to execute is the request
                // code onResponse later matches on to reach onResponseEditPhoneNumber.
                wrapper.new WebserviceCaller().execute(WebConstants.GET_EDIT_PHONE);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * The server message is shown whatever the status; only a non-failed status saves the new
     * number and requests a code, so a rejected number leaves the stored contact unchanged. The
     * bar is hidden in finally and once more after, which also covers a null response.
     */
    private void onResponseEditPhoneNumber(Object response) {
        if (response != null) {
            try {
                ResponseParent resParent = (ResponseParent) response;

                ViewUtils.showAlertMsg(getActivityContext(), null, resParent.getMessage());

                if (resParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    User failureUserData = resParent.getUser();

                } else {
                    // Saving before the send request means the next creation of this screen
                    // prefills the new number.
                    SessionVariables.getInstance(getActivityContext()).putStringData(SessionVariables.KEY_CONTACT_NO, phoneNumber);
                    callApiSendVerificationPhoneNumber();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }




    /**
     * Asks the server to send a verification SMS for the session user; reached from onCreate, from
     * the resend button and after a number change succeeds.
     */
    private void callApiSendVerificationPhoneNumber() {
        if (Utility.isConnected(getActivityContext())) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                ProfileRequest request = new ProfileRequest(getActivityContext());
                request.setUserId(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
                request.setUser_language(SessionVariables.getInstance(getActivityContext()).getUserLanguage());
                WebserviceWrapper wrapper = new WebserviceWrapper(getActivityContext(),
                        request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.SEND_SMS_CODE);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * Shows the server message so the user sees either confirmation or the error; the code the
     * user types is checked later through callApiSendVerifyCode.
     */
    private void onResponseSendVerificationPhoneNumber(Object response) {
        if (response != null) {
            try {
                ResponseParent resParent = (ResponseParent) response;

                ViewUtils.showAlertMsg(getActivityContext(), null, resParent.getMessage());

                if (resParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    User failureUserData = resParent.getUser();
                    if (failureUserData != null) {
                        String smsCode = failureUserData.getSms_code();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }



    /**
     * Submits the code that validateVerificationCode stored in smsCode, together with the session
     * user id and language.
     */
    private void callApiSendVerifyCode() {
        if (Utility.isConnected(getActivityContext())) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                ProfileRequest request = new ProfileRequest(getActivityContext());
                request.setUserId(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
                request.setUser_language(SessionVariables.getInstance(getActivityContext()).getUserLanguage());
                request.setSms_code(smsCode);
                WebserviceWrapper wrapper = new WebserviceWrapper(getActivityContext(),
                        request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.GET_VERIFY_CODE);
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * A failed status only shows the message; success reads the returned user and branches on role
     * id, and for any role other than seller or customer neither branch runs, so the user stays
     * here.
     */
    private void onResponseVerifyCode(Object response) {
        if (response != null) {
            try {
                ResponseParent resParent = (ResponseParent) response;
                if (resParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivityContext(), null, resParent.getMessage());
                } else {
                    User user = resParent.getUser();
                    // Sellers are marked phone-verified, then go to the sign-up steps if category
                    // id or delivery method is still 0 or no verification document is stored,
                    // otherwise to approval; for example category 3, delivery method 1 and a saved
                    // document lead to ApprovalActivity.
                    if (user.getRole_id()== AppConstants.USER_ROLE_SELLER){
                        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                        sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, 1);
                        if (sessionVariables.getIntegerData(SessionVariables.KEY_CATEGORY_ID)==0 || sessionVariables.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD)==0 || sessionVariables.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()){
                            SignUpStepsActivity.openActivityWithClearTop(PhoneNumberVerification.this);
                        }else {
                            ApprovalActivity.openActivityWithClearTop(getActivityContext());
                        }
                    }else  if (user.getRole_id()==AppConstants.USER_ROLE_CUSTOMER){
                        // Customers are marked verified, the dashboard opens, and finishAffinity
                        // finishes this activity and those beneath it with the same affinity so
                        // back does not return here.
                        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                        sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, 1);
                        DashboardActivity.openActivity(getActivityContext());
                        ActivityCompat.finishAffinity(getActivityContext());
                    }
                }
            } catch (Exception e2) {
                // Any exception while reading the reply, including a null user on success, is
                // printed and the user stays on this screen.
                e2.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }


    Activity getActivityContext() {
        return this;
    }
    /**
     * Reads getRawText from the phone control into phoneNumber and rejects empty or
     * ValidationUtils-invalid input with an alert; the save button calls the edit API only when
     * this returns true.
     */
    boolean validatePhoneNumber() {
        phoneNumber = phoneNumberInput.getRawText();
        if (phoneNumber.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_phone_number));
            return false;
        } else if (!ValidationUtils.isValidPhoneNumber(phoneNumber)) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_valid_phone));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here, so the length and format of the code are judged by the
     * server.
     */
    boolean validateVerificationCode() {
        smsCode = verificationCodeInput.getText().toString();
        if (smsCode.isEmpty()) {
            ViewUtils.showAlertMsg(getActivityContext(), null, getString(R.string.enter_verification_code));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back opens the login screen and clears the affinity stack instead of just finishing,
            // so this screen cannot be reached again with back.
            case R.id.imgBack:
                LoginActivity.openActivity(getActivityContext());
                ActivityCompat.finishAffinity(getActivityContext());
                break;
            case R.id.actResendSMSCode:
                callApiSendVerificationPhoneNumber();
                break;
            case R.id.btnSave:
                if (validatePhoneNumber()) {
                    callApiEditPhoneMNumber();
                }
                break;
            // Edit and cancel only toggle the field's enabled state and the save and cancel
            // buttons; cancel does not restore the earlier text, so an unsaved edit stays in the
            // field.
            case R.id.actEditContactNumberBtn:
                phoneNumberInput.setEnabled(true);
                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                editContactNumberButton.setVisibility(View.GONE);
                break;
            case R.id.btnCancel:
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                phoneNumberInput.setEnabled(false);
                editContactNumberButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btnVerify:
                if (validateVerificationCode()) {
                    callApiSendVerifyCode();
                }
                break;
        }
    }

    /**
     * Only unknown-host and timeout errors produce a toast; any other exception just hides the
     * progress bar.
     */
    public void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
        }
    }

    /**
     * The bar is hidden before dispatch; a non-null response wins over the exception, and an
     * unknown request code is ignored.
     */
    @Override
    public void onResponse(int requestCode, Object response, Exception exception) {
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            switch (requestCode) {
                case WebConstants.SEND_SMS_CODE:
                    onResponseSendVerificationPhoneNumber(response);
                    break;
                case WebConstants.GET_VERIFY_CODE:
                    onResponseVerifyCode(response);
                    break;
                case WebConstants.GET_EDIT_PHONE:
                    onResponseEditPhoneNumber(response);
                    break;
                default:
                    break;
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

}
