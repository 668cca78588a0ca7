/*
 * Settings screen that shows account and app options and shapes them by sign-in state, language
 * and user role, then sends taps to the matching screens. onCreateView inflates the layout into
 * rootView. onViewCreated then runs initValues, which reads the session, binds the rows, shows or
 * hides the rows for each role, places direction arrows and finally applies fonts. onClick
 * dispatches by view id, and rows that need an account show a login-required alert when the stored
 * user id is 0. The view fields are shared by initValues, setupFont and onClick, so binding must
 * come before setupFont and before any click.
 */
package com.obtevan.reval.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.login.SelectLanguageActivity;
import com.obtevan.reval.login.WelcomeActivity;
import com.obtevan.reval.profile.EditProfileActivity;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private final String TAG = SettingFragment.class.getSimpleName();

    TextView otherTitle, generalTitle;

    TextView editProfileView, changePasswordView, deliveryAddressView, aboutUsView, appLanguageView, manageDeliveryMethodView, manageCategoryView, tradeLicenseView;
    TextView termsView;
    Button logoutButton;
    /**
     * Session user id read in initValues; 0 is treated as a guest, which relabels the logout
     * button and blocks the account rows in onClick.
     */
    long userId;
    /**
     * Language code from the session; only "en" and "ar" set arrow drawables, so any other value
     * leaves the rows without one.
     */
    String userLanguage;

    /**
     * Inflated layout kept from onCreateView so initValues can look up views; it is already set
     * when onViewCreated runs.
     */
    View rootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because both the host activity and the inflated rootView are available at this
        // point.
        initValues();
    }

    private void initValues() {
        // Values are read once per view creation, and onClick uses these cached copies, so a
        // sign-in or language change elsewhere shows here only after the view is rebuilt.
        userId = SessionVariables.getInstance(getActivity()).getSesstionUserId();
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();

        editProfileView = (TextView) rootView.findViewById(R.id.txtEditProfile);
        changePasswordView = (TextView) rootView.findViewById(R.id.txtChangePassword);
        aboutUsView = (TextView) rootView.findViewById(R.id.txtAboutUs);
        termsView = (TextView) rootView.findViewById(R.id.txtTermsConditions);
        appLanguageView = (TextView) rootView.findViewById(R.id.txtAppLanguage);
        logoutButton = (Button) rootView.findViewById(R.id.btnLogout);
        generalTitle = (TextView) rootView.findViewById(R.id.txtGeneral);
        otherTitle = (TextView) rootView.findViewById(R.id.txtOther);


        editProfileView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        appLanguageView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // A guest gets the same button labelled sign in, and onClick then opens the welcome screen
        // instead of the logout prompt.
        if (userId == 0)
            logoutButton.setText(getResources().getString(R.string.sign_in));


        // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom resource ids,
        // with 0 meaning none. English therefore gets its arrow on the right, and Arabic, read
        // right to left, gets a different arrow on the left.
        if (userLanguage.equals("en")) {
            editProfileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            changePasswordView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            aboutUsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            termsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            appLanguageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);

        } else if (userLanguage.equals("ar")) {
            editProfileView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            changePasswordView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            aboutUsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            termsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            appLanguageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
        }


        // Customers get the delivery-address row; every other role gets the category,
        // delivery-method and trade-licence rows and loses the address row.
        int userRoleId = SessionVariables.getInstance(getActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID);
        if (userRoleId == AppConstants.USER_ROLE_CUSTOMER) {
            // These rows are only hidden, not bound, so manageCategoryView,
            // manageDeliveryMethodView and tradeLicenseView stay null for customers; setupFont
            // checks the role before touching them.
            rootView.findViewById(R.id.txtManageCategory).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtManageDeliveryMethod).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtTradeLicense).setVisibility(View.GONE);
            deliveryAddressView = (TextView) rootView.findViewById(R.id.txtDeliveryAddress);
            deliveryAddressView.setVisibility(View.VISIBLE);
            deliveryAddressView.setOnClickListener(this);

            if (userLanguage.equals("en")) {
                deliveryAddressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            } else if (userLanguage.equals("ar")) {
                deliveryAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            }
        } else {
            // deliveryAddressView is bound even though it is hidden here, because setupFont sets
            // its typeface for every role.
            manageDeliveryMethodView = (TextView) rootView.findViewById(R.id.txtManageDeliveryMethod);
            deliveryAddressView = (TextView) rootView.findViewById(R.id.txtDeliveryAddress);
            manageCategoryView = (TextView) rootView.findViewById(R.id.txtManageCategory);
            tradeLicenseView = (TextView) rootView.findViewById(R.id.txtTradeLicense);
            deliveryAddressView.setVisibility(View.GONE);

            manageDeliveryMethodView.setOnClickListener(this);
            manageCategoryView.setOnClickListener(this);
            tradeLicenseView.setOnClickListener(this);

            if (userLanguage.equals("en")) {
                manageDeliveryMethodView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
                deliveryAddressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
                manageCategoryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
                tradeLicenseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_next, 0);
            } else if (userLanguage.equals("ar")) {
                manageDeliveryMethodView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
                deliveryAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
                manageCategoryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
                tradeLicenseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            }
        }

        // Must come after the binding above, since setupFont styles the fields assigned there.
        setupFont();

    }

    /**
     * The arguments bundle is empty; the fragment takes all its state from the session when its
     * view is built.
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean languageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        // Custom fonts apply only when a language has been explicitly selected and it is Arabic;
        // otherwise the layout's default typefaces stay.
        if (languageSelected && userLanguage.equals("ar")) {
            Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface centureGothic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            generalTitle.setTypeface(centureGothic);
            otherTitle.setTypeface(centureGothic);
            editProfileView.setTypeface(bold);
            changePasswordView.setTypeface(bold);
            deliveryAddressView.setTypeface(bold);
            appLanguageView.setTypeface(bold);
            aboutUsView.setTypeface(bold);
            termsView.setTypeface(bold);
            logoutButton.setTypeface(bold);
            int userRoleId = SessionVariables.getInstance(getActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID);
            // Those three rows are bound only for roles other than customer, so skipping them for
            // customers keeps this from dereferencing null fields.
            if (!(userRoleId == AppConstants.USER_ROLE_CUSTOMER)) {
                manageCategoryView.setTypeface(bold);
                manageDeliveryMethodView.setTypeface(bold);
                tradeLicenseView.setTypeface(bold);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtEditProfile:
                // Screens tied to an account are blocked for guests with a login prompt, and the
                // return skips opening them.
                if (userId == 0) {
                    ViewUtils.showLoginRequiredAlert(getActivity());
                    return;
                }

                EditProfileActivity.openActivityForResult(getActivity(), AppConstants.REQUEST_EDIT);
                break;

            case R.id.txtChangePassword:
                if (userId == 0) {
                    ViewUtils.showLoginRequiredAlert(getActivity());
                    return;
                }

                ChangePasswordActivity.openActivityForResult(getActivity(), AppConstants.REQUEST_CHANGE_PASSWORD);
                break;

            case R.id.txtDeliveryAddress:
                if (userId == 0) {
                    ViewUtils.showLoginRequiredAlert(getActivity());
                    return;
                }

                AddressListActivity.openActivity(getActivity());
                break;

            case R.id.txtAboutUs:
                AboutUsActivity.openActivity(getActivity());
                break;

            case R.id.txtTermsConditions:
                TermsAndConditionActivity.openActivity(getActivity());
                break;

            // The three seller rows share one parent screen, which is told by a screen constant
            // which section to show.
            case R.id.txtManageDeliveryMethod:
                SelectSettingsParentActivity.openActivity(getActivity(), AppConstants.SCREEN_DELIVERY_METHOD);
                break;

            case R.id.txtManageCategory:
                SelectSettingsParentActivity.openActivity(getActivity(), AppConstants.SCREEN_CATEGORY);
                break;

            case R.id.txtTradeLicense:
                SelectSettingsParentActivity.openActivity(getActivity(), AppConstants.SCREEN_TRADE_LICENSE);
                break;

            case R.id.txtAppLanguage:
                SelectLanguageActivity.openActivityForResult(getActivity(), AppConstants.INTENT_LANGUAGE);
                break;

            case R.id.btnLogout:
                // A guest goes to the welcome screen, while a signed-in user gets the host's
                // logout confirmation; that cast requires the fragment to be hosted by
                // DashboardActivity.
                if (userId == 0) {
                    WelcomeActivity.openActivity(getActivity());
                } else
                    ((DashboardActivity) getActivity()).logout_alert();
                break;
        }
    }
}
