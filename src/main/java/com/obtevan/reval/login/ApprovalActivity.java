/*
 * Shows a single thank-you button. On creation it applies an Arabic font to that button when
 * Arabic was chosen, then wipes the stored session apart from the location. Pressing the button
 * closes this screen and opens the login screen. The two static launchers start it either on top
 * of the current stack or as the root of a fresh task.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;

public class ApprovalActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnThankYou;

    private final String TAG = SignUpFormActivity.class.getSimpleName();

    public static void openActivity(Activity activity){
        Intent intent = new Intent(activity, ApprovalActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    public static void openActivityWithClearTop(Activity activity){
        Intent intent = new Intent(activity, ApprovalActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so back cannot
        // return to the screens that led here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    // clears the session but keeps the stored location
    private void removeAllPreferences() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        String latitude = sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE);
        String longitude = sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE);
        sessionVariables.clearSAllSession();
        sessionVariables.putStringData(SessionVariables.KEY_LATITUDE, latitude);
        sessionVariables.putStringData(SessionVariables.KEY_LONGITUDE, longitude);
    }
    private void setupFont() {
        String language_code = null;
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLangSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        language_code = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The font changes only when a language was chosen and its code is "ar". Otherwise the
        // layout's default typeface stays.
        if(isLangSelected && language_code.equals("ar")){
            Typeface tf = Typeface.
                    createFromAsset(getActivity().getAssets(),"fonts/arbfonts_swissra_medium.ttf");
            btnThankYou.setTypeface(tf);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    void initViews() {
        btnThankYou = findViewById(R.id.btnThankYou);
        btnThankYou.setOnClickListener(this);
    }

    Activity getActivity(){
        return this;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnThankYou){
            // Finishing first means back from the login screen does not return here.
            finish();
            LoginActivity.openActivity(getActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);
        initViews();
        // setupFont must run after initViews, which assigns btnThankYou. It must also run before
        // removeAllPreferences, which clears the language keys it reads.
        setupFont();
        removeAllPreferences();
    }
}
