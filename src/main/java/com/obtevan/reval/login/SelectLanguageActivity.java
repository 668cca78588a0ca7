/*
 * Lets the user choose English or Arabic, with each radio button's tag holding the language code
 * to save. On first run, when no language has been marked as selected, the choice is stored
 * locally and WelcomeActivity opens. After that, the choice is sent to the server with
 * UPDATE_USER_LANGUAGE and stored only after a successful reply. Saving then applies the locale,
 * sends a broadcast and finishes, returning RESULT_OK when the language changed. onCreate must
 * call initViews, selectCurrentLanguageRadio and setupFont in that order.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SelectLanguageActivity extends BaseActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {
    private final String TAG = SelectLanguageActivity.class.getSimpleName();
    ProgressBar progressBar;
    int pendingRequests = 0;
    private RadioButton radioBtnEnglish, radioBtnArabic;
    private Button btnSubmit;
    private TextView txtTitle;
    String userLanguage;
    ImageView backImage;

    /**
     * The language code comes from the checked radio's tag. If no radio is checked,
     * findViewById(-1) returns null and the tag lookup throws. The catch then undoes the counter
     * and hides the bar, and no request is sent.
     */
    private void callApiUpdateLanguage() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables instance = SessionVariables.getInstance(getActivity());
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupLanguage);
                View radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                String languageCode = radioButton.getTag().toString();
                ProfileRequest request = new ProfileRequest(getActivity());
                // The server is told the new language for the session's user; the local session
                // value is updated only after a successful reply.
                request.setUserId(instance.getSesstionUserId());
                request.setUser_language(languageCode);
                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.UPDATE_USER_LANGUAGE);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Gives the helpers the activity itself as their context.
     */
    private Activity getActivity() {
        return SelectLanguageActivity.this;
    }

    /**
     * Only unknown-host and timeout errors produce a message; other failures are silent here.
     */
    private void onErrorResponse(Exception e) {
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseUpdateLanguage(Object object) {
        if (object == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            ResponseParent responseParent = (ResponseParent) object;
            // A FAILED status shows the server's message and keeps the screen open with the old
            // language kept.
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
            } else {
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupLanguage);
                View radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                String languageCode = radioButton.getTag().toString();
                // The stored language is read before it is overwritten, so the result reflects a
                // real change. With stored "en" and "ar" picked, RESULT_OK is set. With "en"
                // picked again, no result is set.
                String previousLangCopy = SessionVariables.getInstance(getActivity()).getUserLanguage();
                if (!languageCode.equals(previousLangCopy)) {
                    setResult(Activity.RESULT_OK);
                }

                SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_USER_LANGUAGE, languageCode);

                // resetActivity reads the language back from the session, so it must run after the
                // putStringData above.
                resetActivity();

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Hides the bar on every path, including after an exception.
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
           // Leaving before any language was chosen falls back to English, marks the choice as
           // made and continues to the welcome screen. On later visits back just closes.
           if (!SessionVariables.getInstance(getActivity()).getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED)) {
               SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_USER_LANGUAGE, "en");
               SessionVariables.getInstance(getActivity()).putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);
               WelcomeActivity.openActivity(this);
           }

        finish();

    }

    /**
     * First run stores the choice locally with no network call. Later changes go through the
     * server.
     */
    private void onSaveLanguage() {
            if (!SessionVariables.getInstance(getActivity()).getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED)) {
                RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupLanguage);
                View radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                String languageCode = radioButton.getTag().toString();
                SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_USER_LANGUAGE, languageCode);
                SessionVariables.getInstance(getActivity()).putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);
                resetActivity();
                WelcomeActivity.openActivity(this);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                callApiUpdateLanguage();
            }
    }

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, SelectLanguageActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * The caller gets RESULT_OK in its result callback when a first-run choice is saved or when a
     * server update changed the language.
     */
    public static void openActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectLanguageActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    private void setupFont() {

        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String currentLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        // Only an already-chosen Arabic setting changes fonts. radioBtnArabic is assigned only by
        // selectCurrentLanguageRadio, which is why onCreate runs that first.
        if(isLanguageSelected){
            if(currentLanguage.equals("ar")){
                Typeface myFont1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                Typeface myFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");

                txtTitle.setTypeface(myFont1);
                radioBtnArabic.setTypeface(myFont1);
                btnSubmit.setTypeface(myFont1);
            }

        }
    }

    void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.actSelectLanguageProgressBar);
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The back arrow is hidden while the stored language string is empty; otherwise the click
        // listener is set again on the same view.
        if (SessionVariables.getInstance(getActivity()).getStringData(SessionVariables.KEY_USER_LANGUAGE).equals("")) {
            findViewById(R.id.imgBack).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imgBack).setOnClickListener(this);
        }

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Shadows the field but finds the same view, so the text set below goes to the submit
        // button.
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        if(userLanguage.equals("en")){
            txtTitle.setText(R.string.select_language);
            btnSubmit.setText(R.string.save);
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if(userLanguage.equals("ar")){
            backImage.setImageResource(R.drawable.vector_smart_object);
            txtTitle.setText("اختار اللغة");
            btnSubmit.setText("حفظ");
        }
    }

    /**
     * Checks the radio that matches the session language. Any other value leaves both radios
     * unchecked.
     */
    void selectCurrentLanguageRadio() {
        String currentLang = SessionVariables.getInstance(getActivity()).getUserLanguage();
        if (currentLang.equals("en")) {
            radioBtnEnglish = (RadioButton) findViewById(R.id.radioBtnEnglish);
            radioBtnEnglish.setChecked(true);
        } else if (currentLang.equals("ar")) {
            radioBtnArabic = (RadioButton) findViewById(R.id.radioBtnArabic);
            radioBtnArabic.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSubmit:
                onSaveLanguage();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        initViews();
        selectCurrentLanguageRadio();
        setupFont();

    }

    @Override
    public void onResponse(int requestCode, Object result, Exception error) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            switch (requestCode) {
                case WebConstants.UPDATE_USER_LANGUAGE:
                    onResponseUpdateLanguage(result);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    /**
     * Applies the stored language through LocaleHelper, then sends a "receive_gps" broadcast with
     * language_change set to true so registered receivers can react.
     */
    public void resetActivity() {
        LocaleHelper.setLocale(getActivity(), SessionVariables.getInstance(getActivity()).getUserLanguage());
        Intent broadcastIntent = new Intent("receive_gps");
        broadcastIntent.putExtra("language_change", true);
        sendBroadcast(broadcastIntent);
    }
}
