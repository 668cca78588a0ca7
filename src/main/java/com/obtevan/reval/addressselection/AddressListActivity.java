package com.obtevan.reval.addressselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.model.Products;

/*
Purpose:
    This is the controller of the activity which will give the address list.
    */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = AddressListActivity.class.getSimpleName();

    ImageView backButton;
    private TextView txtToolbarTitle;
    String language;
    boolean isPaymentMode = false;
    int paymentMode; // Value will be used in case of payment mode is true.
    AddressListFragment fragment;


    /**
     * @void loadAddressListFragment
     * Purpose:
     * This method will load the address list fragment.
     */
    private void loadAddressListFragment() {
        // A negative paymentMode is passed on unchanged, and the fragment then treats it as not
        // being in payment mode.
        if (isPaymentMode)
            fragment = AddressListFragment.newInstance(paymentMode);
        else
            fragment = AddressListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameView, fragment);
        fragmentTransaction.commit();
    }


    /**
     * @void openActivity
     * @param activity : This parameter will be used to open the activity.
     *                 Purpose:
     * This method will open the activity.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        activity.startActivity(intent);
        // The transition must be overridden right after startActivity so it applies to this
        // launch.
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * @void openActivityForResult
     * @param activity : This parameter will be used to open the activity.
     *                 Purpose:
     * This method will open the activity for a result, passing the payment mode.
     */
    public static void openActivityForResult(Activity activity, int REQUEST_CODE_FOR_ADDRESS, int paymentMode) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        // Sending the payment mode extra is what puts this screen into address-selection mode.
        intent.putExtra("payment_mode", paymentMode);
        activity.startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * @void openActivityForResult
     * @param activity : This parameter will be used to open the activity.
     *                 Purpose:
     * This method will open the activity for a result, passing the product and order details.
     */

    public static void openActivityForResult(Activity activity, int REQUEST_CODE_FOR_ADDRESS, Products product, String quantity,
                                             int orderType, int paymentMode) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("delivery_mode", orderType);
        intent.putExtra("payment_mode", paymentMode);
        intent.putExtra("order_qty", quantity);
        activity.startActivityForResult(intent, REQUEST_CODE_FOR_ADDRESS);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * @void initView
     * Purpose:
     * This method will initialise the elements of activity.
     */
    void initViews() {
        language = SessionVariables.getInstance(getThisActivity()).getUserLanguage();
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);

        if (isPaymentMode)
            txtToolbarTitle.setText(getString(R.string.select_address));
        else
            txtToolbarTitle.setText(getString(R.string.saved_address));

        findViewById(R.id.imgAddToolbar).setVisibility(View.VISIBLE);
        findViewById(R.id.imgAddToolbar).setOnClickListener(this);

        // Only "en" and "ar" change the back icon; any other language keeps the image from the
        // layout.
        if (language.equals("en")) {
            backButton.setImageResource(R.drawable.icon_back_orange);
        } else if (language.equals("ar")) {
            backButton.setImageResource(R.drawable.vector_smart_object);
        }
        setupFont();
    }

    /**
     * @void setupFont
     * Purpose:
     * This method will apply arabic font to the elements.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String selLanguageCode = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The Arabic toolbar font is applied only when a language was explicitly chosen and it is
        // "ar".
        if (isLanguageSelected && selLanguageCode.equals("ar")) {
            Typeface toolbarTypeFace = Typeface.createFromAsset(getThisActivity().getAssets(),
                    "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(toolbarTypeFace);
        }
    }

    Activity getThisActivity() {
        return this;
    }

    /**
     * @void onCreate
     * @param savedInstanceState : Bundle will store the previous data of the activity.
     *                           Purpose:
     * This will execute when the activity initially start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);


        // Payment mode depends on whether the extra is present, not on its value. This must run
        // before initViews and loadAddressListFragment, because both read isPaymentMode.
        if (getIntent().hasExtra("payment_mode")) {
            isPaymentMode = true;
            paymentMode = getIntent().getIntExtra("payment_mode", -1);
        } else
            isPaymentMode = false;

        initViews();
        loadAddressListFragment();
    }

    /**
     * @void onActivityResult
     * @param requestCode : when we start the activity by passing request code then this request code will be used to
     *                    check which activity returned the results.
     * @param resultCode  : result code is set when the previous activity finish.
     * @param data        : Intent contains the data that will be send by the previous activity.
     *                    Purpose
     * This method will be invoked when any activity return the results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 comes from the checkout opened by the fragment. A successful checkout is passed back
        // to this screen's caller, and this screen closes.
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == AppConstants.REQUEST_ADD_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                // fragment is set only once loadAddressListFragment has run.
                if (fragment != null) {
                    fragment.callApiGetUserAddress();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This activity's resources are resolved through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgAddToolbar:
                // 444 is the request code that onActivityResult handles by refreshing the list.
                SelectLocationActivity.openActivityForResult(getThisActivity(), AppConstants.REQUEST_ADD_ADDRESS);
                break;
        }
    }
}
