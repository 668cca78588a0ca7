/*
 * Shows the terms and conditions as a PDF that an embedded online document viewer renders inside a
 * WebView, choosing the English or Arabic file from the session language. onCreate sets the
 * toolbar title, a back icon for the reading direction and the Arabic font, while initViews and
 * loadDocument bind the web view and start the load. onResume repeats those two steps. The
 * progress bar is shown when a load starts and hidden by the WebViewClient when a page finishes.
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

public class TermsAndConditionActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = AboutUsActivity.class.getSimpleName();
    /**
     * Starts the screen and applies a slide transition; overridePendingTransition has to follow
     * startActivity directly to affect this launch.
     */
    public static void openActivity(Activity activity){
        activity.startActivity(new Intent(activity,TermsAndConditionActivity.class));
        activity.overridePendingTransition(R.anim.translate_right_to_left,R.anim.translate);
    }

    private TextView txtToolbarTitle;
    ImageView backImage;
    WebView webView;
    ProgressBar progressBar;
    String userLanguage;
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(asActivity());
        boolean languageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (languageSelected && userLanguage.equals("ar")) {
            Typeface centureGothic = Typeface.createFromAsset(asActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(centureGothic);

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext is the earliest hook, so the context from LocaleHelper is in place
        // before resources and layouts are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        userLanguage = SessionVariables.getInstance(asActivity()).getUserLanguage();
        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.terms_and_conditions));
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        // Only "en" and "ar" choose a back icon; for other values the layout's own image stays.
        if (userLanguage.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }

        initViews();

        loadDocument();

        setupFont();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds and reloads each time the activity comes to the front, so returning to it
        // restarts the document load and shows the progress bar again.
        initViews();
        loadDocument();
    }

    void initViews(){
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    void loadDocument(){
        // JavaScript is enabled before loading so the viewer page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar.setVisibility(View.VISIBLE);
        if (userLanguage.equals("en")) {
            // The document address is built from HOST_URL with its RevalApi/ segment replaced by
            // AppApi/, then appended to the viewer query.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + BuildConfig.HOST_URL.replace("RevalApi/", "AppApi/") + "Terms/Doc_en.pdf");
        } else if (userLanguage.equals("ar")) {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + BuildConfig.HOST_URL.replace("RevalApi/", "AppApi/") + "Terms/Doc_ar.pdf");
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Hides the progress bar once any page in this web view finishes, including pages
                // reached through links.
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load in this same WebView, and returning true tells the framework the URL
                // is handled, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Returns this activity for the session and asset lookups that take an Activity.
     */
    Activity asActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }
}
