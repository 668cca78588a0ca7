/*
 * Lets a signed-in user change their password. Three masked fields are checked locally, then a
 * ProfileRequest carrying the session user id and the old and new passwords goes through
 * WebserviceWrapper, whose callback arrives in onResponse. validateInputs copies the typed values
 * into the oldPassword and newPassword fields, and callApiChangePassword sends those copies, so it
 * must run only after validation passes. The screen always ends through onBackPressed, which
 * returns RESULT_OK with an "isactive" flag; the flag turns false when the server reports the
 * account inactive.
 */
package com.obtevan.reval.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = ChangePasswordActivity.class.getSimpleName();
    ImageView backImage;
    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private TextView txtToolbarTitle;
    ProgressBar progressBar;
    String userLanguage;

    String oldPassword, newPassword, confirmPassword;
    private Button btnSubmit;
    int requestCount = 0;

    /**
     * Started for a result so that the opener receives the "isactive" extra set in onBackPressed;
     * requestCode is passed through unchanged.
     */
    public static void openActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Gives the three input layouts and the submit button a medium Arabic face, and the title a
     * condensed bold face, only when a language was chosen and it is "ar". It is called at the end
     * of bindViews, after all these views are found.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isLanguageSelected && lang.equals("ar")) {
            Typeface tf, tf2;
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(tf2);
            oldPasswordLayout.setTypeface(tf);
            newPasswordLayout.setTypeface(tf);
            confirmPasswordLayout.setTypeface(tf);
            btnSubmit.setTypeface(tf);
        }
    }

    Activity getActivity() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        bindViews();

    }

    @Override
    public void onBackPressed() {
        // The back arrow, a successful change and the logout dialog all end here, and this
        // override does not call super. The result is therefore RESULT_OK whatever the outcome,
        // and the caller must read "isactive" to detect an inactive account.
        setResult(RESULT_OK, new Intent().putExtra("isactive", active));
        finish();
    }

    void bindViews() {

        progressBar = findViewById(R.id.actChangePasswordProgressBar);

        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();

        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.change_password));

        oldPasswordField = findViewById(R.id.edtOldPassword);
        newPasswordField = findViewById(R.id.edtPassword);
        confirmPasswordField = findViewById(R.id.edtConfirmPassword);
        oldPasswordLayout = findViewById(R.id.inputOldPassword);
        newPasswordLayout = findViewById(R.id.inputPassword);
        confirmPasswordLayout = findViewById(R.id.inputConfirmPassword);

        // Each field gets its own transformation instance so that typed characters show as dots.
        oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        // For Arabic the back arrow is swapped and the three fields take the gravity that
        // SessionVariables.getGravity returns for this context; for English only the arrow
        // changes.
        if (userLanguage.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
            newPasswordField.setGravity(SessionVariables.getGravity(ChangePasswordActivity.this));
            confirmPasswordField.setGravity(SessionVariables.getGravity(ChangePasswordActivity.this));
            oldPasswordField.setGravity(SessionVariables.getGravity(ChangePasswordActivity.this));
        }

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        setupFont();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                Utility.hideKeyboard(ChangePasswordActivity.this);
                break;
            case R.id.btnSubmit:
                // Nothing is sent unless every check in validateInputs passes.
                if (validateInputs()) {
                    callApiChangePassword();
                }
                break;
        }
    }

    /**
     * Stops at the first failed check and shows one alert. The checks, in order: the old password
     * is present; the new password is present, has at least 6 characters and differs from the old
     * one; the confirmation is present and equals the new password. Example: old "abc123" and new
     * "abc12" fails on length before the match test; old "abc123" and new "abc123" fails as
     * unchanged. Strings are compared exactly, without trimming, so spaces count as characters.
     */
    boolean validateInputs() {
        oldPassword = oldPasswordField.getText().toString();
        if (oldPassword.isEmpty()) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.enter_old_password));
            return false;
        }

        newPassword = newPasswordField.getText().toString();
        if (newPassword.isEmpty()) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.enter_new_password));
            return false;
        } else if (newPassword.length() < 6) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.password_validation));
            return false;
        } else if (oldPassword.equals(newPassword)) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.old_new_password_matched));
            return false;
        }

        confirmPassword = confirmPasswordField.getText().toString();
        if (confirmPassword.isEmpty()) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.enter_cnf_password));
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.new_confirm_not_matched));
            return false;
        }

        return true;
    }

    /**
     * With no connection, only a toast appears and no request or spinner starts. With a
     * connection, requestCount and the spinner are raised before the call. If building or starting
     * the call throws, both are rolled back here; otherwise onResponse lowers them when the
     * callback arrives.
     */
    private void callApiChangePassword() {
        if (Utility.isConnected(getActivity())) {
            try {
                requestCount++;
                progressBar.setVisibility(View.VISIBLE);

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());

                ProfileRequest request = new ProfileRequest(getActivity());
                request.setUserId(sessionVariables.getSesstionUserId());
                request.setOldpassword(oldPassword);
                request.setNewpassword(newPassword);

                // This activity is the response listener, so the result returns through
                // onResponse, tagged with the API id passed to execute.
                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, ChangePasswordActivity.this, true);
                // 26 is the change-password API id
                wrapper.new WebserviceCaller().execute(WebConstants.CHANGE_PASSWORD);
            } catch (Exception e) {
                requestCount--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    @Override
    public void onDialogCancel() {
    }

    /**
     * Called from the single-button auto-logout alert in onResponseChangePassword; closing the
     * screen here returns isactive as false.
     */
    @Override
    public void onDialogSubmit() {
        onBackPressed();
    }

    /**
     * Starts true and is cleared only when the server reports the user inactive; onBackPressed
     * sends it back as the "isactive" extra.
     */
    boolean active = true;

    @Override
    public void onResponse(int apiId, Object response, Exception exception) {
        // The counter and spinner are reset before any dispatch, so they clear even when both
        // response and exception are null. A response takes precedence over an exception, and only
        // the change-password id is handled.
        requestCount--;
        progressBar.setVisibility(View.GONE);

        if (response != null) {
            if (apiId == WebConstants.CHANGE_PASSWORD) {
                onResponseChangePassword(response);
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

    private void onResponseChangePassword(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                // A FAILED status shows the server message and keeps the screen open for another
                // try; any other status goes on to check whether the account is still active.
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
                } else {
                    // An is_user_active value of 0 clears active and shows a single-button alert
                    // with this activity as its callback; submitting that alert closes the screen.
                    // Any other value toasts the server message and closes the screen at once.
                    if (responseParent.getIs_user_active() == 0) {
                        active = false;
                        ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.auto_logout_message), false, this);
                    } else {
                        ViewUtils.showToast(getActivity(), responseParent.getMessage());
                        onBackPressed();
                    }

                }
            } catch (Exception e) {
                // A cast or other failure is only printed; the user sees no message.
                e.printStackTrace();
            } finally {
                progressBar.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only an unknown host or a socket timeout produces a toast; any other exception ends with
     * just the spinner hidden.
     */
    private void onErrorResponse(Exception exception) {
        progressBar.setVisibility(View.GONE);

        if (exception instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (exception instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }
}
