package com.obtevan.reval.addressselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.AddressRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/*
Purpose:
    To get extra information for address.
     */
public class ConfirmAddressActivity extends BaseActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = ConfirmAddressActivity.class.getSimpleName();

    ImageView backButton;
    private TextView txtToolbarTitle;
    EditText addressInfo;
    String language;
    private Button btnSubmit;
    private TextView txtLocationTitle;
    ProgressBar progressBar;
    TextView mapAddress;
    AddressRequest request;
    int pendingCalls = 0, locationRequired = -1;

    /**
     * @void callApiAddUserAddress
     * @param request : This parameter will contain Model containing the address of user.
     * Purpose:
     * To add address in server database.
     */
    private void callApiAddUserAddress(AddressRequest request) {
        if (Utility.isConnected(getThisActivity())) {
            try {
                pendingCalls++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());
                request.setUserId(sessionVariables.getSesstionUserId());
                // On this path the info text is sent exactly as typed, without trimming.
                request.setAddress_info(addressInfo.getText().toString());
                new WebserviceWrapper(getThisActivity(), request, this, true).
                        new WebserviceCaller().execute(WebConstants.ADD_NEW_ADDRESS);
            } catch (Exception e) {
                // If starting the call throws, no response will follow, so the counter and
                // progress bar are rolled back.
                pendingCalls--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getThisActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * @void onErrorResponse
     * @param error : This parameter will contain the error value returned by the service call.
     *              Purpose:
     * This method is called by response method when any excetion is occured.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getThisActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getThisActivity(), getString(R.string.timeout));
        }
    }

    /**
     * @void onResponseAddAddress
     * @param responseData : This parameter will containes the response data of the Add address service call.
     * Purpose:
     * This method will manage the response of the Add address service call.
     */
    private void onResponseAddAddress(Object responseData) {
        try {
            if (responseData != null) {
                ResponseParent responseObject = (ResponseParent) responseData;
                WebConstants.ResponseStatus status = responseObject.getStatus();
                // On failure the server message is shown and the screen stays open. On success the
                // caller gets RESULT_OK and this screen closes. A null response does nothing.
                if (status == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertWithSingleButton(getThisActivity(), responseObject.getMessage(), true, null);
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @void openActivityForResult
     * @param activity : Calling activity.
     * @param CODE_FOR_NEW_ADDRESS : Request code for the started activity.
     * @param addressRequest : Address model containing the information of the user address.
     * @param locationRequired : passed on to the activity when it is not -1.
     *
     * Purpose:
     * This activity will be opened when we want to add the address.
     */
    public static void openActivityForResult(Activity activity, int CODE_FOR_NEW_ADDRESS, AddressRequest addressRequest, int locationRequired) {
        // The request is handed over through a static field, not the intent, and onCreate reads it
        // back from there.
        AddressRequest.addressRequest = (addressRequest);
        Intent intent = new Intent(activity, ConfirmAddressActivity.class);
        // -1 means "not given", so the extra is left out and the activity keeps its default of -1.
        if (locationRequired != -1)
            intent.putExtra("location_required", locationRequired);
        activity.startActivityForResult(intent, CODE_FOR_NEW_ADDRESS);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * @void setupFont
     * Purpose:
     * This method will set the Arabic font to the elements.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String selLanguageCode = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // Both Arabic fonts are applied only when a language was explicitly chosen and it is "ar".
        if (isLanguageSelected && selLanguageCode.equals("ar")) {
            Typeface typeface = Typeface.createFromAsset(getThisActivity().getAssets(),
                    "fonts/arbfonts_swissra_medium.ttf");
            Typeface toolbarTypeFace = Typeface.createFromAsset(getThisActivity().getAssets(),
                    "fonts/arbfonts_swissra_condensed_bold.ttf");
            btnSubmit.setTypeface(typeface);
            txtLocationTitle.setTypeface(typeface);
            txtToolbarTitle.setTypeface(toolbarTypeFace);
        }
    }

    /**
     * @void showAddress
     * @param address : address of the user.
     * Purpose:
     * This method will show the address that user selected.
     */
    void showAddress(AddressRequest address) {
        mapAddress.setText(address.getAddress());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * @void initView
     * Purpose:
     * This method will initialise the elements of activity.
     */
    void initViews() {
        progressBar = findViewById(R.id.actConfirmAddressProgressBar);
        language = SessionVariables.getInstance(getThisActivity()).getUserLanguage();
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.add_info));
        mapAddress = findViewById(R.id.txtMapAddress);
        addressInfo = findViewById(R.id.edtAddressInfo);
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        findViewById(R.id.txtEdit).setOnClickListener(this);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtLocationTitle = findViewById(R.id.txtLocationTitle);
        btnSubmit.setOnClickListener(this);

        // Only "en" and "ar" change the back icon; other values keep the image from the layout.
        if (language.equals("en")) {
            backButton.setImageResource(R.drawable.icon_back_orange);
        } else if (language.equals("ar")) {
            backButton.setImageResource(R.drawable.vector_smart_object);
        }
    }

    Activity getThisActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            // Edit goes back to the previous screen, the same as the back button.
            case R.id.txtEdit:
                onBackPressed();
                break;

            case R.id.btnSubmit:
                // When locationRequired is 1, nothing is sent to the server. The trimmed info is
                // written onto the request and RESULT_OK is returned with an empty intent. Any
                // other value saves the address through the add call.
                if (locationRequired == 1) {
                    request.setAddress_info(addressInfo.getText().toString().trim());
                    Intent intent = new Intent();
                    request = AddressRequest.addressRequest;
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    callApiAddUserAddress(request);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        // This must be read before showAddress, which displays this request's address. After the
        // process was killed the static field is empty, so the saved copy is put back there.
        if (savedInstanceState != null)
            AddressRequest.addressRequest = (AddressRequest) savedInstanceState.getSerializable("address_request");
        request = AddressRequest.addressRequest;
        if (getIntent().hasExtra("location_required"))
            locationRequired = getIntent().getIntExtra("location_required", -1);
        initViews();
        showAddress(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("address_request", request);
    }

    /**
     * @void onResponse
     * @param requestCode  : This parameter will be used to check which service call invoke this response method.
     * @param responseData : This object will contains service response data.
     * @param error        : Exception class object containing the exception happened.
     */
    @Override
    public void onResponse(int requestCode, Object responseData, Exception error) {
        pendingCalls--;
        progressBar.setVisibility(View.GONE);
        if (responseData != null) {
            // Only the add call (32) is started here, so it is the only code handled.
            switch (requestCode) {
                case WebConstants.ADD_NEW_ADDRESS:
                    onResponseAddAddress(responseData);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }
}
