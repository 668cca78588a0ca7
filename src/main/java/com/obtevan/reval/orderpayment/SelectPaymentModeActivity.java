/*
 * Lets the user pick pickup or home delivery and a payment option, then opens the next checkout
 * step and passes its success back to the caller. Either static launcher starts it, and the
 * delivery-mode extra decides which delivery radio buttons initViews shows and which one it
 * pre-checks. Tapping Next runs isSelectionValid, which fills deliveryMode and paymentMode from
 * the radio groups. Pickup then opens CheckoutActivity and any other mode opens
 * AddressListActivity, both with request code 555. When that screen returns RESULT_OK, this one
 * sets RESULT_OK and finishes.
 */
package com.obtevan.reval.orderpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.cart.CheckoutActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.Products;

public class SelectPaymentModeActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = SelectPaymentModeActivity.class.getSimpleName();
    Products product;
    String orderQty;
    ImageView backImage;
    private TextView txtToolbarTitle;
    private TextView txtTitleDeliveryMode;
    private TextView txtTitlePaymentMode;
    private RadioButton radioButtonDelivery;
    private RadioButton radioButtonPickup;
    private RadioButton radioButtonCod;
    private Button btnNext;
    int deliveryMode;
    int paymentMode;
    String userLanguage;

    /**
     * Launcher that passes only the delivery mode; the caller gets the result back under
     * requestCode.
     */
    public static void openActivityForResult(Activity activity, int deliveryMode, int requestCode) {
        Intent intent = new Intent(activity, SelectPaymentModeActivity.class);
        intent.putExtra("delivery_mode", deliveryMode);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left,
                R.anim.translate);
    }

    /**
     * Launcher that passes a product and quantity but no delivery mode, so onCreate reads
     * deliveryMode as -1 and initViews leaves the delivery radio buttons as the layout defines
     * them.
     */
    public static void openActivityForResult(Activity activity, int requestCode, Products product, String orderQty) {
        Intent intent = new Intent(activity, SelectPaymentModeActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("order_qty", orderQty);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left,
                R.anim.translate);
    }


    /**
     * Applies bundled Arabic fonts only when a language was explicitly chosen and it is "ar";
     * otherwise the views keep their layout fonts. It must run after initViews has found every
     * view, because it uses them. Titles get the condensed bold face, and the radio buttons and
     * Next get the medium face.
     */
    private void setupFont() {
        boolean isUserLanguageSelected = SessionVariables.getInstance(getActivity()).getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String language = SessionVariables.getInstance(getActivity()).getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The selection flag is tested first, so language.equals runs only when the flag is set.
        if (isUserLanguageSelected && language.equals("ar")) {
            Typeface typeFaceSwissRAMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface typeFaceSwissRACond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface typeFaceAbdoMaster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");
            txtToolbarTitle.setTypeface(typeFaceSwissRACond);
            txtTitleDeliveryMode.setTypeface(typeFaceSwissRACond);
            txtTitlePaymentMode.setTypeface(typeFaceSwissRACond);
            radioButtonPickup.setTypeface(typeFaceSwissRAMedium);
            radioButtonDelivery.setTypeface(typeFaceSwissRAMedium);
            radioButtonCod.setTypeface(typeFaceSwissRAMedium);
            btnNext.setTypeface(typeFaceSwissRAMedium);
        }
    }

    /**
     * Wraps the base context through LocaleHelper so that strings such as R.string.payment_details
     * resolve in the stored locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Branches on deliveryMode, so onCreate must set that field before calling this.
     */
    void initViews() {
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtTitleDeliveryMode = findViewById(R.id.txtTitleDeliveryMode);
        txtTitlePaymentMode = findViewById(R.id.txtTitlePaymentMode);
        txtToolbarTitle.setText(getString(R.string.payment_details));
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        radioButtonDelivery = findViewById(R.id.radioButtonDelivery);
        radioButtonPickup = findViewById(R.id.radioButtonPickup);
        radioButtonCod = findViewById(R.id.radioButtonCod);
        // With DELIVERY_METHOD_BOTH, both options are shown and pickup is pre-checked; with a
        // single mode, the other option is hidden and the remaining one is checked.
        if (deliveryMode == AppConstants.DELIVERY_METHOD_BOTH) {
            radioButtonPickup.setVisibility(View.VISIBLE);
            radioButtonDelivery.setVisibility(View.VISIBLE);
            radioButtonPickup.setChecked(true);
        } else if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
            radioButtonPickup.setVisibility(View.VISIBLE);
            radioButtonDelivery.setVisibility(View.GONE);
            radioButtonPickup.setChecked(true);
        } else if (deliveryMode == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
            radioButtonPickup.setVisibility(View.GONE);
            radioButtonDelivery.setVisibility(View.VISIBLE);
            radioButtonDelivery.setChecked(true);
        }
        // Picks the back-arrow drawable for the language; any other language value keeps the image
        // from the layout.
        if (userLanguage.equals("en")){
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")){
            backImage.setImageResource(R.drawable.vector_smart_object);
        }
        setupFont();
    }

    /**
     * Turns the checked radio buttons into deliveryMode and paymentMode, which onClick passes on.
     * If no delivery option is checked, it shows an alert and returns false before reading the
     * payment group.
     */
    boolean isSelectionValid() {
        RadioGroup deliveryRadioGroup = findViewById(R.id.radioGroupDeliveryMode);
        if (deliveryRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonPickup) {
            deliveryMode = AppConstants.DELIVERY_METHOD_PICKUP;
        } else if (deliveryRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonDelivery) {
            deliveryMode = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.select_delivery_method_cart), true, null);
            return false;
        }

        RadioGroup paymentRadioGroup = findViewById(R.id.radioGroupPaymentMode);
        if (paymentRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonCod) {
            paymentMode = AppConstants.PAYMENT_METHOD_COD;
            return true;
        } else if (paymentRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonPayNow) {
            paymentMode = AppConstants.PAYMENT_METHOD_PAY_NOW;
        }
        return false;
    }

    /**
     * Returns this activity, so helper calls that need an Activity or a Context use one form.
     */
    Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code onClick uses for both CheckoutActivity and AddressListActivity,
        // so success from either ends this screen with RESULT_OK. A cancel leaves the user here to
        // change the choice.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnNext:
                if (isSelectionValid()) {
                    // Pickup needs no address, so it goes straight to checkout with both modes;
                    // home delivery goes first to address selection, carrying only the payment
                    // mode.
                    if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
                        CheckoutActivity.openActivityForResultPickup(getActivity(), 555, deliveryMode, paymentMode);
                    } else {
                        AddressListActivity.openActivityForResult(getActivity(), 555, paymentMode);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_mode);
        // The product and quantity are present only when the second launcher was used.
        if (getIntent().hasExtra("data")) {
            product = (Products) getIntent().getSerializableExtra("data");
            orderQty = getIntent().getStringExtra("order_qty");
        }
        // Defaults to -1 when the extra is absent, which matches none of the delivery constants
        // tested in initViews.
        deliveryMode = getIntent().getIntExtra("delivery_mode", -1);
        // Runs after setContentView and after deliveryMode is read, because initViews looks up
        // views and branches on deliveryMode.
        initViews();
    }
}
