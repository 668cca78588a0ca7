/*
 * Shows a screen where the user enters a license number during sign-up, or, in edit mode, shows
 * the stored number read-only. A factory method stores the "edit" flag in the arguments, and
 * onViewCreated reads it before initValues sets up the field and the save button. In sign-up mode,
 * a save click validates the input and then sends it to the server. onResponse lowers the request
 * counter, closes the progress dialog and passes the result to a handler. On success, that handler
 * saves the returned document in the session and asks the host activity to open the
 * waiting-for-approval step.
 */
package com.obtevan.reval.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.DeliveryMethodRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SelectVerificationDocFragment extends Fragment implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {
    private final String TAG = SelectVerificationDocFragment.class.getSimpleName();
    View rootView;
    /**
     * Counts requests still in flight. Each increment in callApiSaveTradeLicense is matched by a
     * decrement in onResponse or in its catch block, so hideProgress closes the dialog only once
     * nothing is pending.
     */
    int pendingRequests = 0;
    /**
     * Set by formValidation and read by callApiSaveTradeLicense, so validation must run before the
     * call.
     */
    String verificationDoc = "";
    EditText licenseNumberInput;
    boolean isEditMode;

    /**
     * When offline, only a toast is shown, and the counter and dialog are left untouched.
     */
    private void callApiSaveTradeLicense() {
        if (Utility.isConnected(getActivity())) {
          try{
              pendingRequests++;
              ViewUtils.setProgressDialog(getActivity(), null);
              DeliveryMethodRequest req = new DeliveryMethodRequest(getActivity());
              req.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());
              req.setVerification_doc(verificationDoc);
              WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), req, this, true);
              // 38 is the request code for saving the verification document
              webserviceWrapper.new WebserviceCaller().execute(WebConstants.UPDATE_SELLER_TRADE_LICENSE);
          }catch (Exception e){
              // If building or starting the request throws, the increment is undone so
              // hideProgress can close the dialog opened just above.
              pendingRequests--;
              hideProgress();
          }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private boolean formValidation() {
         // For example, " AB12 " becomes "AB12", and input that is only spaces becomes empty and
         // is rejected.
         verificationDoc = licenseNumberInput.getText().toString().trim();
        if(verificationDoc.isEmpty()){
            ViewUtils.showAlertMsg(getActivity(),null,getString(R.string.enter_license_number));
            return false;
        }
        return true;
    }

    private void initValues(){
        licenseNumberInput = (EditText) rootView.findViewById(R.id.edtLicenseNumber);
        // In edit mode the field is disabled and filled from the session, and the save button is
        // hidden with no listener attached.
        if(isEditMode){
            licenseNumberInput.setEnabled(false);
            licenseNumberInput.setText(SessionVariables.getInstance(getActivity()).getStringData(SessionVariables.KEY_VERIFICATION_DOC));
            ((TextView)rootView.findViewById(R.id.txtVerificationTitle)).setText(getString(R.string.str_verification_text_setting));
            rootView.findViewById(R.id.btnSave).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.btnSave).setOnClickListener(this);
        }
    }

    /**
     * Puts no "edit" key in the arguments, so onViewCreated falls back to false and the screen
     * opens in sign-up mode.
     */
    public static SelectVerificationDocFragment newInstance() {
        Bundle bundle = new Bundle();
        SelectVerificationDocFragment frag= new SelectVerificationDocFragment();
        frag.setArguments(bundle);
        return frag;
    }

    public static SelectVerificationDocFragment newInstance(boolean isEdit) {
        Bundle bundle = new Bundle();
        SelectVerificationDocFragment frag= new SelectVerificationDocFragment();
        bundle.putBoolean("edit",isEdit);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Only unknown-host and timeout errors produce a message; any other exception type shows
     * nothing.
     */
    private void onErrorResponse(Exception error) {
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * A FAILED status leaves the screen as it is. A null document from the server is stored as an
     * empty string, and any exception, including a failed cast of the host activity, is only
     * printed.
     */
    private void onResponseSaveTradeLicense(Object res) {
        try {
            if (res != null){
                ResponseParent response = (ResponseParent) res;
                if (response.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    User user = response.getUser();
                    SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_VERIFICATION_DOC, user.getVerification_doc() == null ? "" : user.getVerification_doc());
                    ((SignUpStepsActivity)getActivity()).openWaitingForApproval();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                if(isEditMode){
                    getActivity().onBackPressed();
                }else{
                    if (formValidation()) {
                        callApiSaveTradeLicense();
                    }
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_verification_doc, container, false);
        return rootView;
    }

    @Override
    public void onResponse(int requestCode, Object response, Exception errorException) {
        // The counter is lowered before the result is checked, so the dialog closes for success,
        // for errors and for other request codes alike.
        pendingRequests--;
        hideProgress();
        // The response takes priority, and the exception is examined only when no response
        // arrived.
        if (response != null) {
            if (requestCode == WebConstants.UPDATE_SELLER_TRADE_LICENSE) {
                onResponseSaveTradeLicense(response);
            }
        } else if (errorException != null) {
            onErrorResponse(errorException);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before initValues, which uses it to choose between the editable and
        // read-only layouts.
        isEditMode = getArguments().getBoolean("edit",false);
        initValues();
    }

    void hideProgress() {
        // Uses <= 0 rather than == 0, so the dialog still closes if the counter drops below zero.
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }
}
