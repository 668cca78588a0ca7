/*
 * Lets a seller set their store to open, busy or closed. When the view is created, initValues
 * reads the stored status from SessionVariables and pre-checks the matching radio button. Submit
 * maps the checked button to a status code and sends it with callApiChangeSellerStatus. onResponse
 * passes the reply to onResponseSellerStatus, which shows the server message and, on success,
 * saves the submitted status to the session so the next visit pre-checks it. The marketStatus
 * field carries the value from the click through the request to that save.
 */
package com.obtevan.reval.seller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SellerStatusFragment extends Fragment implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = SellerStatusFragment.class.getSimpleName();
    /**
     * Set from the session in initValues and again on each submit. The value saved on success is
     * whatever this field holds when the reply arrives.
     */
    int marketStatus;
    View rootView;
    private Button btnSubmit;
    private RadioButton btnStatusOpen, btnStatusBusy, btnStatusClosed;
    /**
     * Lowered in onResponse. hideProgress dismisses the dialog only when this count is zero or
     * below.
     */
    int pendingRequests = 0;

    /**
     * Sends the current user id and marketStatus. When offline, it shows a toast and sends
     * nothing.
     */
    private void callApiChangeSellerStatus() {
        if (Utility.isConnected(getActivity())) {
            try {
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                ProfileRequest request = new ProfileRequest(getActivity());
                request.setUserId(sessionVariables.getSesstionUserId());
                request.setMarket_status(marketStatus);
                // CHANGE_SELLER_STATUS is what onResponse matches to route the reply to
                // onResponseSellerStatus.
                new WebserviceWrapper(getActivity(), request, this, true)
                        .new WebserviceCaller()
                        .execute(WebConstants.CHANGE_SELLER_STATUS);
            } catch (Exception e) {

            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * A stored status that matches none of the three constants leaves no button checked. The
     * buttons must be found before setupFont sets their typefaces.
     */
    private void initValues() {
        marketStatus = SessionVariables.getInstance(getActivity()).getIntegerData(SessionVariables.KEY_SELLER_STATUS);
        btnStatusOpen = rootView.findViewById(R.id.btnStatusOpen);
        btnStatusBusy = rootView.findViewById(R.id.btnStatusBusy);
        btnStatusClosed = rootView.findViewById(R.id.btnStatusClosed);

        if (marketStatus == AppConstants.SELLER_STATUS_OPEN) {
            btnStatusOpen.setChecked(true);
        } else if (marketStatus == AppConstants.SELLER_STATUS_BUSY) {
            btnStatusBusy.setChecked(true);
        } else if (marketStatus == AppConstants.SELLER_STATUS_CLOSED) {
            btnStatusClosed.setChecked(true);
        }

        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        setupFont();
    }

    /**
     * Arguments are an empty bundle, because the fragment reads everything it needs from the
     * session.
     */
    public static SellerStatusFragment newInstance() {
        Bundle args = new Bundle();
        SellerStatusFragment fragment = new SellerStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onErrorResponse(Exception e) {
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * The server message is shown for both success and failure. Only SUCCESS writes the new status
     * to the session.
     */
    private void onResponseSellerStatus(Object response) {
        if (response != null) {
            try {
                ResponseParent fromWebResponse = (ResponseParent) response;
                ViewUtils.showAlertWithSingleButton(getActivity(), fromWebResponse.getMessage(), true, null);

                if (fromWebResponse.getStatus() == WebConstants.ResponseStatus.SUCCESS) {
                    SessionVariables sessionVariables = SessionVariables.getInstance(getContext());
                    sessionVariables.putIntegerData(SessionVariables.KEY_SELLER_STATUS, marketStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the Arabic medium font for the three status buttons and submit only when the selected
     * language is "ar".
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean langSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (langSelected && lang.equals("ar")) {
            Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");

            btnStatusOpen.setTypeface(tf1);
            btnStatusBusy.setTypeface(tf1);
            btnStatusClosed.setTypeface(tf1);
            btnSubmit.setTypeface(tf1);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            RadioGroup radioGroup = rootView.findViewById(R.id.radioGroupStatus);
            int id = radioGroup.getCheckedRadioButtonId();
            // Resetting to 0 first means that with no button checked the status stays 0. That
            // shows a prompt and sends no request.
            marketStatus = 0;//0 - unknown
            if (id == R.id.btnStatusOpen) {
                marketStatus = AppConstants.SELLER_STATUS_OPEN;//1 - open
            } else if (id == R.id.btnStatusBusy) {
                marketStatus = AppConstants.SELLER_STATUS_BUSY;//2 - busy
            } else if (id == R.id.btnStatusClosed) {
                marketStatus = AppConstants.SELLER_STATUS_CLOSED;//3 - closed
            }

            if (marketStatus == 0) {
                ViewUtils.showAlertWithSingleButton(getActivity(), "Please Select Status", true, null);
            } else {
                callApiChangeSellerStatus();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as a field because initValues and onClick look up views through it.
        rootView = inflater.inflate(R.layout.fragment_seller_status, container, false);
        return rootView;
    }

    /**
     * Dismisses the progress dialog before handling the reply. Only CHANGE_SELLER_STATUS replies
     * are processed, and errors show a message only for unknown-host or timeout.
     */
    @Override
    public void onResponse(int requestId, Object response, Exception error) {
        pendingRequests--;
        hideProgress();
        if (response != null) {
            if (requestId == WebConstants.CHANGE_SELLER_STATUS) {
                onResponseSellerStatus(response);
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView, so that rootView is already set when the buttons
        // are looked up.
        initValues();
    }

    void hideProgress() {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }
}
