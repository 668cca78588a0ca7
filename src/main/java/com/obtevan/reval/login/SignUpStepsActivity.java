/*
 * Runs a three-step seller sign-up (category, delivery method, verification document) inside a
 * ViewPager that cannot be swiped. On create it starts on the first step whose session value is
 * still missing, and each step header row is restyled by one of three setupStep methods. The
 * public open methods move the pager forward or hand off to the approval screen. Results from
 * started activities go to the delivery-method fragment when that is the page shown. Going back
 * clears the session, except the stored location, and opens WelcomeActivity.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.customcontrols.NonSwipableViewPager;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.ws.request.AddressRequest;

import java.util.ArrayList;

public class SignUpStepsActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = SignUpStepsActivity.class.getSimpleName();
    NonSwipableViewPager viewPager;
    SignUpStepsPagerAdapter pagerAdapter;

    /**
     * Plain forward navigation, used after login when steps remain.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUpStepsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so this
     * screen becomes the task's root.
     */
    public static void openActivityWithClearTop(Activity activity) {
        Intent intent = new Intent(activity, SignUpStepsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Wipes the whole session, then writes the saved latitude and longitude back, so location
     * survives a restart of sign-up.
     */
    private void removeAllPreferences() {
        SessionVariables instance = SessionVariables.getInstance(getActivity());
        String latitude = instance.getLocationStringData(SessionVariables.KEY_LATITUDE);
        String longitude = instance.getLocationStringData(SessionVariables.KEY_LONGITUDE);
        instance.clearSAllSession();
        instance.putStringData(SessionVariables.KEY_LATITUDE, latitude);
        instance.putStringData(SessionVariables.KEY_LONGITUDE, longitude);
    }

    /**
     * Step 1 is current: it gets the orange bordered style, and steps 2 and 3 and both dividers
     * are grey.
     */
    private void setupStep1UI() {
        TextView txtStep = (TextView) findViewById(R.id.txtStep1);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered);
        findViewById(R.id.dividerStep1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));

        txtStep = (TextView) findViewById(R.id.txtStep2);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered_grey);
        findViewById(R.id.dividerStep2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));

        txtStep = (TextView) findViewById(R.id.txtStep3);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered_grey);
    }

    /**
     * Step 1 is shown as done (solid, white text, orange divider) and step 2 is current.
     */
    private void setupStep2UI() {
        TextView txtStep = (TextView) findViewById(R.id.txtStep1);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_solid1);
        findViewById(R.id.dividerStep1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));

        txtStep = (TextView) findViewById(R.id.txtStep2);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered);
        findViewById(R.id.dividerStep2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));

        txtStep = (TextView) findViewById(R.id.txtStep3);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered_grey);
    }

    /**
     * Steps 1 and 2 are done and step 3 is current.
     */
    private void setupStep3UI() {
        TextView txtStep = (TextView) findViewById(R.id.txtStep1);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_solid1);
        findViewById(R.id.dividerStep1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));

        txtStep = (TextView) findViewById(R.id.txtStep2);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_solid1);
        findViewById(R.id.dividerStep2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));

        txtStep = (TextView) findViewById(R.id.txtStep3);
        txtStep.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorOrange));
        txtStep.setBackgroundResource(R.drawable.bg_btn_round_bordered);
    }

    void setupViews() {
        ImageView imageView = (ImageView) findViewById(R.id.imgBack);
        imageView.setImageResource(R.drawable.icon_back_orange);

        viewPager = (NonSwipableViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.imgBack).setOnClickListener(this);
        // The adapter must be attached before showCurrentStep calls setCurrentItem.
        pagerAdapter = new SignUpStepsPagerAdapter(getActivity(), getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    Activity getActivity() {
        return this;
    }

    /**
     * The first missing value picks the page: category 0 gives page 0, otherwise delivery method 0
     * gives page 1, otherwise an empty document gives page 2. Example: category 5, delivery 2 and
     * an empty document give page 2. When all three are set, nothing is restyled and the pager
     * stays on page 0.
     */
    void showCurrentStep() {
        SessionVariables instance = SessionVariables.getInstance(getActivity());

        if (instance.getIntegerData(SessionVariables.KEY_CATEGORY_ID) == 0) {
            setupStep1UI();
            viewPager.setCurrentItem(0);
        } else if (instance.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD) == 0) {
            setupStep2UI();
            viewPager.setCurrentItem(1);
        } else {
            if (instance.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()) {
                setupStep3UI();
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                // instantiateItem returns the fragment already added for the current position, so
                // the result reaches the page on screen rather than a new fragment.
                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment instanceof SelectDeliveryMethodFragment) {
                    // A true "delivery_mode" (the default) carries one pickup emirate id and name;
                    // false carries a list of emirates and their count.
                    boolean isSingleSelect = data.getBooleanExtra("delivery_mode", true);
                    if (isSingleSelect) {
                        String emirateId = data.getStringExtra("emirate_id");
                        String emirateName = data.getStringExtra("emirate_name");
                        ((SelectDeliveryMethodFragment) fragment).setPickupEmirate(emirateId, emirateName);
                    } else {
                        ArrayList emiratesArray = data.getParcelableArrayListExtra("emirate_array");
                        int emirateCount = data.getIntExtra("emirate_count", 0);
                        ((SelectDeliveryMethodFragment) fragment).setDeliveryEmirate(emiratesArray, emirateCount);
                    }
                }
            }
        } else if (requestCode == AppConstants.REQUEST_ADD_ADDRESS) {

            if (resultCode == RESULT_OK && data != null) {
                // The address is taken from the static AddressRequest.addressRequest, not from the
                // result intent, which is only checked for being non-null.
                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment instanceof SelectDeliveryMethodFragment) {
                    ((SelectDeliveryMethodFragment) fragment).setPickupAddress(AddressRequest.addressRequest);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then the session is cleared and the welcome screen
        // opened.
        super.onBackPressed();
        removeAllPreferences();
        WelcomeActivity.openActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_steps);
        setupViews();
        showCurrentStep();
    }

    public void openDeliveryMethodSelection() {
        setupStep2UI();
        // Restyles the header for step 2 and scrolls the pager to page 1 with animation.
        viewPager.setCurrentItem(1, true);
    }

    public void openVerificationDocSelection() {
        setupStep3UI();
        // Restyles the header for step 3 and scrolls the pager to page 2 with animation.
        viewPager.setCurrentItem(2, true);
    }

    public void openWaitingForApproval() {
        ApprovalActivity.openActivity(getActivity());
        // Finishes this screen so Back from the approval screen does not return to the steps.
        finish();
    }
}
