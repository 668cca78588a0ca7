/*
 * Shows an about-page PDF inside a WebView, loaded through the Google Docs viewer from a path
 * under BuildConfig.HOST_URL, below a toolbar with a back arrow. onCreate sets up the toolbar
 * title and back button. It then calls bindViews before loadAboutPage, because loadAboutPage uses
 * the webView and progressBar fields that bindViews fills. onResume repeats both calls, so the
 * page loads again each time the screen comes back to the foreground. The locale is applied in
 * attachBaseContext, and the Arabic title font is set after the views exist.
 */
package com.obtevan.reval.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.BuildConfig;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {


    private final String TAG = AboutUsActivity.class.getSimpleName();
    private TextView txtToolbarTitle;
    ImageView backImage;
    WebView webView;
    ProgressBar progressBar;
    String userLanguage;

    /**
     * Starts this screen from the given activity with a right-to-left slide;
     * overridePendingTransition must follow startActivity so that it applies to this transition.
     */
    public static void openActivity(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Puts a bundled Arabic bold face on the toolbar title only when a language has been chosen
     * and it is "ar"; otherwise the layout's font stays. It reads txtToolbarTitle, so it must run
     * after that view is looked up.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isLanguageSelected && lang.equals("ar")) {
            Typeface tf;
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(tf);
        }
    }

    Activity getActivity() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so that getString and layout inflation resolve
        // in the stored language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Read once here; every call to loadAboutPage reads it to pick the back-arrow drawable.
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();

        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.about_us));


        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        bindViews();

        loadAboutPage();

        setupFont();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindViews();
        loadAboutPage();
    }

    void bindViews() {
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);

    }

    void loadAboutPage() {

        // Only "en" and "ar" change the arrow; any other language keeps the drawable from the
        // layout.
        if (userLanguage.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // The spinner is shown before each load and hidden only by onPageFinished below, so it
        // stays visible until a page finishes.
        progressBar.setVisibility(View.VISIBLE);

        // The PDF address is appended as is, without URL encoding, as the viewer's url query
        // parameter, so HOST_URL must end with a path separator for "Terms/About.pdf" to join
        // correctly.
        String url = "https://docs.google.com/gview?embedded=true&url=" + BuildConfig.HOST_URL + "Terms/About.pdf";
        webView.loadUrl(url);

        // A new client is installed on each call. Its shouldOverrideUrlLoading loads every
        // followed link in this same WebView and returns true, so links stay inside the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onLoadResource(WebView view, String url) {


            }

        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener; any other id falls through with no
        // action.
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }
}
