/*
 * Lets the user pick an emirate from a server-loaded list and a delivery method, then stores both
 * in the session and opens the dashboard. onCreate sets up views and locale, wires the save button
 * and starts the GET_EMIRATES request. The request's result comes back through onResponse and
 * onResponseGetEmirates, which fill the emirates list and build the adapter. The adapter reports
 * taps through onView, which sets selectedIndex, while the radio group listener sets
 * deliveryMethod. onClick reads these fields when Save is pressed.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.filter.FilterEmirateAdapter;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultCallBack;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.StoreListRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

public class SelectEmirateDeliveryMethod extends AppCompatActivity implements View.OnClickListener, DefaultCallBack, WebserviceWrapper.WebserviceResponse {
    private static String TAG = SelectEmirateDeliveryMethod.class.getName();
    EmirateModel selectedEmirate;
    ProgressBar progressBar;
    RecyclerView recyclerEmirates;
    TextView toolbarTitle, saveView, emirateSelectionLabel;
    /**
     * Counts requests still in flight; it goes up before each call and down in onResponse or when
     * starting the call throws.
     */
    int pendingRequests = 0;
    ArrayList<EmirateModel> emirates = new ArrayList<>();
    /**
     * Starts as "both", so saving without touching the radio group stores that method.
     */
    int deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
    String userLanguage;
    private RadioGroup RGdelivaryMethod;
    private RadioButton radioPickUp;
    private RadioButton radioDelivery;
    private RadioButton radioBoth;
    TextView deliveryMethodLabel;
    /**
     * Defaults to 0, so the first emirate is used if the user never taps a row; onView overwrites
     * it.
     */
    int selectedIndex = 0;


    /**
     * When offline this only shows a toast and sends nothing, so the list stays empty and Save
     * keeps showing its warning.
     */
    private void callApiGetEmirates() {
        if (Utility.isConnected(getApplicationContext())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                StoreListRequest request = new StoreListRequest(this);
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(this, request, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_EMIRATES);
            } catch (Exception e) {
                // Undoes the increment above so a call that never started does not keep the
                // counter raised.
                pendingRequests--;
                dismissProgressIfIdle();
            }
        } else
            ViewUtils.showToast(this, getString(R.string.no_internet));
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.actCustomerHomeFragmentProgressBar);
        recyclerEmirates = (RecyclerView) findViewById(R.id.recyclerSelectEmirate);
        toolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        saveView = (TextView) findViewById(R.id.tvSave);
        RGdelivaryMethod = (RadioGroup) findViewById(R.id.RGdelivaryMethod);
        radioPickUp = (RadioButton) findViewById(R.id.radioPickUp);
        radioDelivery = (RadioButton) findViewById(R.id.radioDelivery);
        radioBoth = (RadioButton) findViewById(R.id.radioBoth);
        deliveryMethodLabel = (TextView) findViewById(R.id.txtDelivaryMethod);
        emirateSelectionLabel = (TextView) findViewById(R.id.txtEmirateSelection);
        userLanguage = SessionVariables.getInstance(this).getUserLanguage();

        // Updating the base context's resource configuration makes the later getString calls, in
        // setupFont and the radio listener, resolve in the session language.
        Locale locale = new Locale(userLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // The rounded backgrounds are mirrored for Arabic so the outer corners stay on the outside
        // when the row is laid out right to left. Any other language keeps the layout's
        // backgrounds.
        if(userLanguage.equals("en")){
                radioBoth.setBackground(getResources().getDrawable(R.drawable.right_rounded));
                radioPickUp.setBackground(getResources().getDrawable(R.drawable.left_rounded));
        } else if(userLanguage.equals("ar")) {
                radioBoth.setBackground(getResources().getDrawable(R.drawable.left_rounded));
                radioPickUp.setBackground(getResources().getDrawable(R.drawable.right_rounded));
            }


        RGdelivaryMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The method is chosen by comparing the button's visible text with the localized
                // strings that setupFont puts on the buttons. Renaming a string resource or label
                // therefore changes the mapping. A label that matches none of them leaves
                // deliveryMethod unchanged.
                RadioButton checked_rb = (RadioButton) group.findViewById(checkedId);
                    if (checked_rb.isChecked()) {

                        String selectedValue = checked_rb.getText().toString();

                        if(userLanguage.equals("en")){
                            if (selectedValue.equals(getString(R.string.cap_pickup))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
                            } else if (selectedValue.equals(getString(R.string.cap_delicary))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                            } else if (selectedValue.equals(getString(R.string.cap_both))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
                            }
                        }else if(userLanguage.equals("ar")){
                            if (selectedValue.equals(getString(R.string.cap_pickup))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
                            } else if (selectedValue.equals(getString(R.string.cap_delicary))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                            } else if (selectedValue.equals(getString(R.string.cap_both))) {
                                deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
                            }
                        }

                }
            }
        });

        setupFont();
    }


    /**
     * Dismisses the shared progress dialog only once every counted request has finished; it does
     * not touch the inline progressBar.
     */
    void dismissProgressIfIdle() {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    /**
     * Only unknown-host and timeout errors get a toast; any other exception is just logged.
     */
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        Log.e(TAG, "api Exception : " + e.toString());
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(this, getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(this, getString(R.string.timeout));
        }
    }

    /**
     * Returns early on a null object, a FAILED status or a null list, so the list shown before
     * stays as it is. An exception, for example from the cast, is printed and otherwise ignored.
     */
    private void onResponseGetEmirates(Object object) {
        if (object == null)
            return;
        try {
            ResponseParent responseParent = (ResponseParent) object;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED)
                return;
            ArrayList<EmirateModel> emirates = responseParent.getEmirates();
            if (emirates == null)
                return;
            this.emirates.clear();
            // An empty list clears the stored items and the selection and builds no adapter. With
            // zero items, Save fails its bounds check.
            if (emirates.size() == 0) {
                selectedEmirate = null;
            } else {
                this.emirates.addAll(emirates);
                // setupFilter reads emirates.get(selectedIndex), so it may only run once the list
                // holds at least one item.
                setupFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the screen with a slide-in animation; the calling activity is left running.
     */
    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, SelectEmirateDeliveryMethod.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    private void setupClickListner() {
        saveView.setOnClickListener(this);
    }


    private void setupFont() {

        SessionVariables sessionVariables = SessionVariables.getInstance(this);
        // Labels and fonts are applied only after a language has been chosen. Otherwise the
        // layout's own texts remain, and the radio listener compares against those.
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String currentLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if(isLanguageSelected){
            if(currentLanguage.equals("ar")){
                Typeface myFont1 = Typeface.createFromAsset(getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                Typeface myFont2 = Typeface.createFromAsset(getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");

                emirateSelectionLabel.setText(getString(R.string.select_your_emirate));
                deliveryMethodLabel.setText(getString(R.string.filter_delivery_method));
                saveView.setText(getString(R.string.save));
                radioPickUp.setText(getString(R.string.cap_pickup));
                radioDelivery.setText(getString(R.string.cap_delicary));
                radioBoth.setText(getString(R.string.cap_both));
                toolbarTitle.setText(getString(R.string.title_select));

                saveView.setTypeface(myFont1);
                radioPickUp.setTypeface(myFont1);
                radioDelivery.setTypeface(myFont1);
                radioBoth.setTypeface(myFont1);
                emirateSelectionLabel.setTypeface(myFont1);
                deliveryMethodLabel.setTypeface(myFont1);
                toolbarTitle.setTypeface(myFont2);
            }else {
                emirateSelectionLabel.setText(getString(R.string.select_your_emirate));
                deliveryMethodLabel.setText(getString(R.string.filter_delivery_method));
                saveView.setText(getString(R.string.save));
                radioPickUp.setText(getString(R.string.cap_pickup));
                radioDelivery.setText(getString(R.string.cap_delicary));
                radioBoth.setText(getString(R.string.cap_both));
                toolbarTitle.setText(getString(R.string.title_select));
            }

        }
    }

    /**
     * Save checks the tapped index against the current list size. For example, with 3 emirates and
     * selectedIndex 2 it stores the third one. With the list not yet loaded (size 0) it shows the
     * toast instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                // the emirate list may still be empty if it has not loaded yet
                if (selectedIndex >= 0 && selectedIndex < emirates.size() && deliveryMethod >= 0) {
                    selectedEmirate = emirates.get(selectedIndex);
                    // Stores the emirate id, its English name and the delivery method as a long in
                    // the session. The dashboard then opens on top of this screen.
                    SessionVariables.getInstance(this).putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, selectedEmirate.getId());
                    SessionVariables.getInstance(this).putStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME, selectedEmirate.getEmirate_name_en());
                    SessionVariables.getInstance(this).putLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID, deliveryMethod);
                    DashboardActivity.openActivity(this);
                } else {
                    Toast.makeText(SelectEmirateDeliveryMethod.this, "Please select emirate", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_emirate_delivery_method);
        initView();
        setupClickListner();
        callApiGetEmirates();
    }

    @Override
    public void onResponse(int requestCode, Object result, Exception error) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (result != null) {
            switch (requestCode) {
                case WebConstants.GET_EMIRATES:
                    onResponseGetEmirates(result);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    @Override
    public void onView(int position) {
        // The adapter reports the clicked position.
        selectedIndex = position;
    }

    /**
     * Builds a new layout manager and adapter on every call. It passes the id of the emirate at
     * selectedIndex, which is 0 unless a tap changed it.
     */
    public void setupFilter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerEmirates.setLayoutManager(layoutManager);
        FilterEmirateAdapter adapter = new FilterEmirateAdapter(this, emirates, this, emirates.get(selectedIndex).getId());
        recyclerEmirates.setAdapter(adapter);
    }
}
