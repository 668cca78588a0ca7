/*
 * Hosts one of three settings fragments in a single frame, chosen by the "selected_screen" int
 * extra: category management, delivery method, or trade license documents. onCreate reads the
 * extra and requests finish when it is missing (read as 0). openRequestedFragment then sets the
 * toolbar title, the Arabic title font and the fragment for that choice. Results arriving in
 * onActivityResult are passed to the delivery fragment, but only when it is the fragment shown.
 */
package com.obtevan.reval.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.login.SelectCategoryFragment;
import com.obtevan.reval.login.SelectDeliveryMethodFragment;
import com.obtevan.reval.login.SelectVerificationDocFragment;
import com.obtevan.reval.ws.request.AddressRequest;

import java.util.ArrayList;

public class SelectSettingsParentActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = SelectSettingsParentActivity.class.getSimpleName();
    private TextView txtToolbarTitle;
    ImageView backImage;
    String userLanguage;
    int selectedScreen;//1 for category management, 2 for delivery management, 3 for trade licence
    /**
     * Set only by openRequestedFragment; it stays null when no fragment is chosen, which skips
     * both the transaction and result forwarding.
     */
    Fragment currentFragment = null;

    /**
     * The screen id travels as the "selected_screen" extra; only values matching one of the
     * AppConstants SCREEN_ cases put a fragment in the frame.
     */
    public static void openActivity(Activity activity, int selectedScreen) {
        Intent intent = new Intent(activity, SelectSettingsParentActivity.class);
        intent.putExtra("selected_screen", selectedScreen);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    Activity getActivity() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so that titles read through getString come out
        // in the stored language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_settings_parent);

        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);

        // Only "en" and "ar" change the arrow; any other language keeps the layout's drawable.
        if (userLanguage.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }

        // A missing extra reads as 0. finish is requested, but onCreate keeps going, and
        // openRequestedFragment then matches no case and adds nothing.
        selectedScreen = getIntent().getIntExtra("selected_screen", 0);
        if (selectedScreen == 0)
            finish();

        openRequestedFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * The category and delivery screens require a connection. When offline, only a toast appears,
     * the title stays unset and currentFragment stays null, so the frame is left empty. The trade
     * license case builds its fragment without that check. Every fragment is created with
     * newInstance(true).
     */
    private void openRequestedFragment() {
        switch (selectedScreen) {
            case AppConstants.SCREEN_CATEGORY:
                if (Utility.isConnected(getActivity())) {
                    txtToolbarTitle.setText(getString(R.string.manage_category));

                    SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                    boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                    String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
                    // The condensed bold Arabic face goes only on the toolbar title, and only when
                    // a language was chosen and it is "ar".
                    if (isLanguageSelected && lang.equals("ar")) {
                        Typeface tf, tf2;
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                        txtToolbarTitle.setTypeface(tf2);
                    }

                    currentFragment = SelectCategoryFragment.newInstance(true);
                } else {
                    ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
                }
                break;
            case AppConstants.SCREEN_DELIVERY_METHOD:
                if (Utility.isConnected(getActivity())) {
                    txtToolbarTitle.setText(getString(R.string.delivery_method));

                    SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                    boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                    String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
                    if (isLanguageSelected && lang.equals("ar")) {
                        Typeface tf, tf2;
                        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                        txtToolbarTitle.setTypeface(tf2);
                    }

                    currentFragment = SelectDeliveryMethodFragment.newInstance(true);
                } else {
                    ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
                }
                break;
            case AppConstants.SCREEN_TRADE_LICENSE:
                txtToolbarTitle.setText(getString(R.string.trade_license));

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
                if (isLanguageSelected && lang.equals("ar")) {
                    Typeface tf, tf2;
                    tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                    tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                    txtToolbarTitle.setTypeface(tf2);
                }

                currentFragment = SelectVerificationDocFragment.newInstance(true);
                break;
        }

        // replace is used instead of add, so the frame holds at most one fragment from this
        // activity.
        if (currentFragment != null) {
            FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction1.replace(R.id.frameView, currentFragment);
            fragmentTransaction1.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555: emirate selection result, 444: pickup address result
        if (requestCode == 555) {
            // For request 555, "delivery_mode" true (also the default when the extra is absent)
            // passes one emirate id and name to the pickup setter. false passes an emirate list
            // and its count, which defaults to 0 when absent, to the delivery setter.
            if (resultCode == RESULT_OK) {
                if (currentFragment instanceof SelectDeliveryMethodFragment) {
                    boolean isPickUp = data.getBooleanExtra("delivery_mode", true);
                    if (isPickUp) {
                        String pickUpID = data.getStringExtra("emirate_id");
                        String pickUpEmirateName = data.getStringExtra("emirate_name");
                        ((SelectDeliveryMethodFragment) currentFragment).setPickupEmirate(pickUpID, pickUpEmirateName);
                    } else {
                        ArrayList emiratesNameArray = data.getParcelableArrayListExtra("emirate_array");
                        int emiratesCount = data.getIntExtra("emirate_count", 0);
                        ((SelectDeliveryMethodFragment) currentFragment).setDeliveryEmirate(emiratesNameArray, emiratesCount);
                    }
                }
            }
        } else if (requestCode == AppConstants.REQUEST_ADD_ADDRESS) {
            // The address is not read from data but from the static AddressRequest.addressRequest,
            // so whatever returns RESULT_OK must set that field first; data only has to be
            // non-null.
            if (resultCode == RESULT_OK && data != null) {
                if (currentFragment instanceof SelectDeliveryMethodFragment) {
                    ((SelectDeliveryMethodFragment) currentFragment).setPickupAddress(AddressRequest.addressRequest);
                }
            }
        }
    }
}
