/*
 * Hosts the cart screen. It sets up a toolbar with a title and a back icon chosen by language,
 * then places CartDetailFragment into frameView. The screen is opened for a result: when the
 * payment-method screen launched from the fragment returns RESULT_OK, this activity passes
 * RESULT_OK to its caller and closes. Back navigation returns RESULT_CANCELED.
 */
package com.obtevan.reval.cart;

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

public class CartDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = CartDetailActivity.class.getSimpleName();
    ImageView imgBack;
    String userLanguage;
    private TextView txtToolbarTitle;

    /**
     * Uses startActivityForResult so the caller learns through requestCode whether checkout
     * finished, and plays a right-to-left slide in.
     */
    public static void openActivityForResult(Activity context, int requestCode) {
        Intent oIntent = new Intent(context, CartDetailActivity.class);
        context.startActivityForResult(oIntent, requestCode);
        context.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * The condensed bold Arabic face goes on the toolbar title only when a language has been
     * chosen and it is "ar"; otherwise the layout's font stays.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());
        boolean isUserLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String strUserLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isUserLanguageSelected && strUserLanguage.equals("ar")) {
            Typeface typeFaceSwissRAMedium = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface typeFaceSwissRACond = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface typeFaceAbdoMaster = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");
            txtToolbarTitle.setTypeface(typeFaceSwissRACond);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper before the activity uses it, as App does
        // for the application.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Must run after setContentView because it looks views up, and setupFont needs txtToolbarTitle
     * to be bound first. For a language other than "en" or "ar", the back icon from the layout is
     * kept.
     */
    void setupViews() {
        userLanguage = SessionVariables.getInstance(getThisActivity()).getUserLanguage();
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.your_cart));
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        if (userLanguage.equals("en")) {
            imgBack.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            imgBack.setImageResource(R.drawable.vector_smart_object);
        }
        setupFont();
    }

    /**
     * Uses replace rather than add, so a second call swaps in a fresh fragment instead of stacking
     * another one.
     */
    void showCartFragment() {
        CartDetailFragment fragment = CartDetailFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameView, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    Activity getThisActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment-method result closes the cart with RESULT_OK; other request
        // codes or a cancel leave the cart open.
        if (requestCode == AppConstants.INTENT_PAYMENT_METHOD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back button and the toolbar back icon, through onClick, end here, so
        // the caller sees RESULT_CANCELED either way.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_detail);
        setupViews();
        showCartFragment();
    }

}
