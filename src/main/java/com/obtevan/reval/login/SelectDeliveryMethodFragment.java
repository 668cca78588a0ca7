/*
 * Lets a seller choose pickup, home delivery or both, fill in the details for that choice, and
 * save them to the server. The outer radio group picks the method and sets which detail panels the
 * view flipper and the inner radio group show. Picker activities opened from the click handlers
 * hand their results back through the public setters. On Next, formValidation checks the form and
 * also stores deliveryMethod, the emirate JSON and the minimum order in fields that
 * callApiSaveDeliveryMethod then reads, so the two must run in that order. In edit mode the saved
 * profile is fetched first to prefill the form, and both server calls report back through
 * onResponse.
 */
package com.obtevan.reval.login;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.WheelView;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.AddressRequest;
import com.obtevan.reval.ws.request.DeliveryMethodRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener, the checked-change listener for both radio groups and the web
 * service listener, so each callback tells its sources apart by view id, group id or web service
 * id.
 */
public class SelectDeliveryMethodFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = SelectDeliveryMethodFragment.class.getSimpleName();

    View rootView;
    private Button btnNext;


    RadioGroup detailOptionGroup;
    View bottomIndicatorLayout, indicator1View, indicator2View;

    RadioButton pickupDetailRadio, deliveryDetailRadio;

    TextView pickupDetailText, pickupEmirateText, pickupAddressText, deliveryEmirateText, avgDeliveryTimeText;

    RadioButton pickupRadio, deliveryRadio, bothRadio;
    EditText minOrderEdit;

    TextView deliveryMethodInfoText, optionTitleText;

    RadioGroup deliveryOptionsGroup;

    ViewFlipper viewFlipper;
    ProgressBar progressBar;
    /**
     * Raised before each request and lowered in onResponse or when starting a request throws.
     */
    int pendingRequests = 0;

    String userLanguage;


    /**
     * Starts as "" rather than null so the trim().isEmpty() check in formValidation is safe before
     * any emirate is picked.
     */
    String pickupEmirateId = "";
    /**
     * Latitude and longitude stay null until setPickupAddress runs; the address strings start
     * empty so validation fails until an address is chosen.
     */
    String pickupLatitude, pickupLongitude, pickupAddress = "", pickupAddressInfo = "";
    /**
     * deliveryEmirateArray and minOrderAmount are filled by formValidation; avgDeliveryTime is
     * filled by the time picker's Done button or by the loaded profile.
     */
    String deliveryEmirateArray = "", minOrderAmount, avgDeliveryTime = "";
    /**
     * -1 matches none of the three method constants until formValidation or the profile response
     * sets it.
     */
    int deliveryMethod = -1;
    boolean editMode = false;
    /**
     * Null until the delivery emirate picker returns or the profile supplies a list;
     * getSelectedEmirateString treats null like an empty list.
     */
    ArrayList<EmirateModel> deliveryEmirates;

    /**
     * Built once on first use and then reused, so the wheels are preselected only at creation
     * time.
     */
    private Dialog dialogAvgDeliveryTime;
    private ArrayList<String> listDays, listHours;
    private WheelView wvDays, wvHours;

    /**
     * Without an "edit" argument, onViewCreated reads editMode as false, so the form starts empty
     * and the button keeps its default text.
     */
    public static SelectDeliveryMethodFragment newInstance() {
        Bundle bundle = new Bundle();

        SelectDeliveryMethodFragment fragment = new SelectDeliveryMethodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * With isEdit true the button reads Save and the current profile is loaded to prefill the
     * form.
     */
    public static SelectDeliveryMethodFragment newInstance(boolean isEdit) {
        Bundle bundle = new Bundle();

        SelectDeliveryMethodFragment fragment = new SelectDeliveryMethodFragment();
        bundle.putBoolean("edit", isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_delivery_method, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() is read here, so the fragment must be made with one of the newInstance
        // factories.
        editMode = getArguments().getBoolean("edit", false);
        // Views must be bound before callApiGetProfile, because its response writes into these
        // views.
        initValues();

        if (editMode)
            callApiGetProfile();
    }

    private void initValues() {

        deliveryOptionsGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupDeliveryOptions);
        detailOptionGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupDetailOption);
        pickupDetailRadio = (RadioButton) rootView.findViewById(R.id.radioButtonPickupDetail);
        deliveryDetailRadio = (RadioButton) rootView.findViewById(R.id.radioButtonDeliveryDetail);
        progressBar = (ProgressBar) rootView.findViewById(R.id.actSelectDeliveryMethodProgressBar);

        bottomIndicatorLayout = rootView.findViewById(R.id.layoutBottomIndicator);
        indicator1View = rootView.findViewById(R.id.indicator1);
        indicator2View = rootView.findViewById(R.id.indicator2);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);


        pickupDetailText = (TextView) rootView.findViewById(R.id.txtMethodDetailPickup);
        deliveryMethodInfoText = (TextView) rootView.findViewById(R.id.txtDeliveryMethodInfo);
        optionTitleText = (TextView) rootView.findViewById(R.id.txtOptionTitle);

        pickupRadio = (RadioButton) rootView.findViewById(R.id.radioButtonPickup);
        deliveryRadio = (RadioButton) rootView.findViewById(R.id.radioButtonDelivery);
        bothRadio = (RadioButton) rootView.findViewById(R.id.radioButtonBoth);

        pickupEmirateText = (TextView) rootView.findViewById(R.id.edtEmiratePickup);
        pickupAddressText = (TextView) rootView.findViewById(R.id.edtAddressPickup);

        deliveryEmirateText = (TextView) rootView.findViewById(R.id.edtEmirateDelivery);
        minOrderEdit = (EditText) rootView.findViewById(R.id.edtMinOrderValue);
        // Set gravity and click listener are applied below only after the language check, so this
        // view must be bound first.
        avgDeliveryTimeText = rootView.findViewById(R.id.edtAvgDeliveryTime);


        btnNext = (Button) rootView.findViewById(R.id.btnNext);

        if (editMode) {
            btnNext.setText(getString(R.string.save));

        }


        pickupEmirateText.setOnClickListener(this);

        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();
        // For Arabic the arrow drawable goes into the left compound slot, and the delivery time
        // text takes the gravity the session supplies for the user's language.
        if (userLanguage.equals("ar")) {
            deliveryEmirateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            pickupEmirateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.next, 0, 0, 0);
            avgDeliveryTimeText.setGravity(SessionVariables.getGravity(getContext()));
        }
        deliveryEmirateText.setOnClickListener(this);
        pickupAddressText.setOnClickListener(this);

        btnNext.setOnClickListener(this);

        // Both groups share onCheckedChanged, which tells them apart by group id.
        deliveryOptionsGroup.setOnCheckedChangeListener(this);
        detailOptionGroup.setOnCheckedChangeListener(this);

        // The same view as avgDeliveryTimeText; the click opens the days and hours picker.
        rootView.findViewById(R.id.edtAvgDeliveryTime).setOnClickListener(this);

        setupFont();
    }

    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The Arabic fonts apply only when a language has been chosen and it is "ar"; otherwise
        // the layout's fonts stay.
        if (isLanguageSelected && userLanguage.equals("ar")) {
            Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface mediumBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface boldText = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

            btnNext.setTypeface(boldFont);

            optionTitleText.setTypeface(boldFont);
            pickupRadio.setTypeface(boldFont);
            deliveryRadio.setTypeface(boldFont);
            bothRadio.setTypeface(boldFont);

            pickupDetailText.setTypeface(boldFont);
            pickupDetailRadio.setTypeface(boldFont);
            deliveryDetailRadio.setTypeface(boldFont);

            pickupEmirateText.setTypeface(boldFont);
            deliveryEmirateText.setTypeface(boldFont);
            pickupAddressText.setTypeface(boldFont);

            deliveryMethodInfoText.setTypeface(mediumBoldFont);
        }
    }

    /**
     * Returns false after showing the first failing message, so only one problem is reported per
     * tap. It also writes deliveryMethod, deliveryEmirateArray and minOrderAmount, which the save
     * request reads.
     */
    private boolean formValidation() {
        int selectedId = deliveryOptionsGroup.getCheckedRadioButtonId();
        if (selectedId == -1) {
            ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_delivery_method));
            return false;
        }

        // An id matching none of the three buttons leaves deliveryMethod at its previous value.
        if (selectedId == R.id.radioButtonPickup) {
            deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
        } else if (selectedId == R.id.radioButtonDelivery) {
            deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
        } else if (selectedId == R.id.radioButtonBoth) {
            deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
        }


        // BOTH runs this block and the delivery block below, so a BOTH seller must fill both
        // panels. Pickup checks the emirate first, then the address.
        if (deliveryMethod == AppConstants.DELIVERY_METHOD_PICKUP || deliveryMethod == AppConstants.DELIVERY_METHOD_BOTH) {
            //pickup emirate section validation
            if (pickupEmirateId.trim().isEmpty()) {
                ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.str_select_pickup_emirate));
                return false;
            }

            if (pickupAddress == null || pickupAddress.trim().isEmpty()) {
                ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_address_pickup));
                return false;
            }
        }

        if (deliveryMethod == AppConstants.DELIVERY_METHOD_HOME_DELIVERY || deliveryMethod == AppConstants.DELIVERY_METHOD_BOTH) {
            //delivery section validation
            deliveryEmirateArray = getSelectedEmirateString();
            if (deliveryEmirateArray.isEmpty()) {
                ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_emirate_delivery));
                return false;
            }


            minOrderAmount = minOrderEdit.getText().toString().trim();
            if (minOrderAmount.isEmpty()) {
                ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_min_order_val));
                return false;
            } else if (avgDeliveryTime.isEmpty()) {
                ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_avg_delivery_time));
                return false;
            } else return true;

        }

        return true;
    }

    /**
     * Shows the step indicator and both detail tabs. The flipper child is set directly because
     * setChecked fires the group listener only when the checked button changes, so re-picking BOTH
     * while pickup is already checked would otherwise leave the flipper unchanged.
     */
    private void setupUIBothMethod() {
        viewFlipper.setVisibility(View.VISIBLE);
        bottomIndicatorLayout.setVisibility(View.VISIBLE);
        detailOptionGroup.setVisibility(View.VISIBLE);
        pickupDetailRadio.setVisibility(View.VISIBLE);
        deliveryDetailRadio.setVisibility(View.VISIBLE);

        pickupDetailRadio.setChecked(true);
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Flipper child 0 holds the pickup fields and child 1 the delivery fields; the two indicator
     * dots swap their solid and grey backgrounds to mark the active one.
     */
    private void setupUIPickupDetails() {
        viewFlipper.setDisplayedChild(0);
        indicator1View.setBackgroundResource(R.drawable.bg_btn_round_solid);
        indicator2View.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
    }

    private void setupUIDeliveryDetails() {
        viewFlipper.setDisplayedChild(1);
        indicator1View.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
        indicator2View.setBackgroundResource(R.drawable.bg_btn_round_solid);
    }

    /**
     * With one method the step indicator is hidden and only that method's detail tab stays
     * visible.
     */
    private void setupUIOnlyPickupMethod() {
        viewFlipper.setVisibility(View.VISIBLE);
        bottomIndicatorLayout.setVisibility(View.GONE);
        detailOptionGroup.setVisibility(View.VISIBLE);
        pickupDetailRadio.setVisibility(View.VISIBLE);
        deliveryDetailRadio.setVisibility(View.GONE);

        pickupDetailRadio.setChecked(true);
        viewFlipper.setDisplayedChild(0);

    }

    private void setupUIOnlyDeliveryMethod() {
        viewFlipper.setVisibility(View.VISIBLE);
        bottomIndicatorLayout.setVisibility(View.GONE);
        detailOptionGroup.setVisibility(View.VISIBLE);
        pickupDetailRadio.setVisibility(View.GONE);
        deliveryDetailRadio.setVisibility(View.VISIBLE);

        deliveryDetailRadio.setChecked(true);
        viewFlipper.setDisplayedChild(1);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Checks in the outer group rebuild the panel layout. The setChecked calls inside those
        // setups can then fire this method again for the inner group, which switches the flipper
        // and indicators.
        if (radioGroup.getId() == R.id.radioGroupDeliveryOptions) {
            if (checkId == R.id.radioButtonPickup) {
                setupUIOnlyPickupMethod();
            } else if (checkId == R.id.radioButtonDelivery) {
                setupUIOnlyDeliveryMethod();
            } else if (checkId == R.id.radioButtonBoth) {
                setupUIBothMethod();
            }
        } else if (radioGroup.getId() == R.id.radioGroupDetailOption) {
            if (checkId == R.id.radioButtonPickupDetail) {
                setupUIPickupDetails();
            } else if (checkId == R.id.radioButtonDeliveryDetail) {
                setupUIDeliveryDetails();
            }
        }
    }


    /**
     * Called by the host after the emirate picker returns, and by the profile loader; the id is
     * kept for validation and the request, the name only for display.
     */
    public void setPickupEmirate(String id, String emirateName) {
        pickupEmirateId = id;
        pickupEmirateText.setText(emirateName);
    }

    /**
     * Stores the request in a static field of AddressRequest, so it outlives this fragment and is
     * visible to any code that reads that field. The four address parts are then copied into this
     * fragment's fields.
     */
    public void setPickupAddress(AddressRequest addressRequest) {
        AddressRequest.addressRequest = addressRequest;
        pickupLatitude = AddressRequest.addressRequest.getLatitude();
        pickupLongitude = AddressRequest.addressRequest.getLongitude();
        pickupAddress = AddressRequest.addressRequest.getAddress();
        pickupAddressInfo = AddressRequest.addressRequest.getAddress_info();
        pickupAddressText.setText(pickupAddress);
    }

    /**
     * With size 3 the text is the selected_emirate_format string formatted with 3; with size 0 the
     * field is cleared so it reads as empty.
     */
    public void setDeliveryEmirate(ArrayList<EmirateModel> emirates, int size) {
        this.deliveryEmirates = emirates;
        deliveryEmirateText.setText(size == 0 ? "" : String.format(getString(R.string.selected_emirate_format), size));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Saving runs only when validation passes, since the request reads fields that
                // validation fills.
                if (formValidation()) {
                    callApiSaveDeliveryMethod();
                }
                break;


            case R.id.edtEmiratePickup:
                // The pickup picker gets the current emirate id, and the delivery picker below
                // gets the current list, so each can show what is already chosen.
                EmirateSelectionActivity.openActivityForResultPickup(SelectDeliveryMethodFragment.this.getActivity(), 555, pickupEmirateId);
                break;

            case R.id.edtEmirateDelivery:
                EmirateSelectionActivity.openActivityForResultDelivery(SelectDeliveryMethodFragment.this.getActivity(), 555, deliveryEmirates);
                break;

            case R.id.edtAddressPickup:
                SelectLocationActivity.openActivityForResult(SelectDeliveryMethodFragment.this.getActivity(), AppConstants.REQUEST_ADD_ADDRESS, 1);
                break;

            case R.id.edtAvgDeliveryTime:
                // The picker dialog is built lazily on first tap, after any profile data has
                // arrived, so edit mode can preselect from avgDeliveryTime.
                if (dialogAvgDeliveryTime == null)
                    initDeliveryTimePicker();

                dialogAvgDeliveryTime.show();
                break;

            // The cancel and done ids belong to the picker layout; they reach this handler because
            // initDeliveryTimePicker registers this fragment on them.
            case R.id.lps_txtCancel:
                dialogAvgDeliveryTime.dismiss();
                break;

            case R.id.lps_txtDone:

                // Index 0 on both wheels means zero days and zero hours; that is refused with a
                // toast and the dialog stays open.
                if (wvDays.getSeletedIndex() == 0 && wvHours.getSeletedIndex() == 0)
                    ViewUtils.showToast(getActivity(), getString(R.string.str_validation_avg_delivery_time));
                else {

                    // Only the non-zero parts are kept. Days index 0 with hours index 5 gives the
                    // hours label for 5 alone; days 2 with hours 0 gives the days label for 2
                    // alone; days 1 with hours 3 gives both labels joined by a space.
                    avgDeliveryTime = wvDays.getSeletedIndex() == 0 && wvHours.getSeletedIndex() > 0 ? listHours.get(wvHours.getSeletedIndex()) :
                            wvDays.getSeletedIndex() > 0 && wvHours.getSeletedIndex() == 0 ? listDays.get(wvDays.getSeletedIndex()) :
                                    listDays.get(wvDays.getSeletedIndex()) + " " + listHours.get(wvHours.getSeletedIndex());

                    dialogAvgDeliveryTime.dismiss();
                    avgDeliveryTimeText.setText(avgDeliveryTime);

                }
                break;
        }
    }

    /**
     * Offline, only a toast is shown and no request starts. Otherwise the counter and spinner are
     * raised first and undone if building or starting the request throws.
     */
    private void callApiGetProfile() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                DeliveryMethodRequest request = new DeliveryMethodRequest(getActivity());
                request.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());

                // The fragment is passed as the listener; results come back through onResponse
                // under the web service id given to execute.
                new WebserviceWrapper(getActivity(), request, SelectDeliveryMethodFragment.this, true).new WebserviceCaller().execute(WebConstants.GET_USER_PROFILE);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    /**
     * Sends only the fields for the chosen method. A pickup-only save leaves minimum order,
     * delivery time and emirate array unset, and a delivery-only save leaves the pickup emirate
     * and address unset.
     */
    private void callApiSaveDeliveryMethod() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                DeliveryMethodRequest request = new DeliveryMethodRequest(getActivity());
                request.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());
                request.setDelivery_method(deliveryMethod);

                if (deliveryMethod == AppConstants.DELIVERY_METHOD_PICKUP || deliveryMethod == AppConstants.DELIVERY_METHOD_BOTH) {
                    request.setEmirate_id(pickupEmirateId);

                    request.setAddress(pickupAddress);
                    request.setAddress_info(pickupAddressInfo);
                    request.setAddress_latitude(pickupLatitude);
                    request.setAddress_longitude(pickupLongitude);
                }


                if (deliveryMethod == AppConstants.DELIVERY_METHOD_HOME_DELIVERY || deliveryMethod == AppConstants.DELIVERY_METHOD_BOTH) {
                    request.setMin_order_amount(minOrderAmount);
                    request.setAvg_delivery_time(avgDeliveryTime);
                    request.setEmirate_array(deliveryEmirateArray);
                }

                new WebserviceWrapper(getActivity(), request, SelectDeliveryMethodFragment.this, true).new WebserviceCaller().execute(WebConstants.UPDATE_SELLER_ORDER_METHOD);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    @Override
    public void onResponse(int webserviceId, Object result, Exception e) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);

        if (result != null) {
            switch (webserviceId) {
                case WebConstants.GET_USER_PROFILE:
                    onResponseGetProfile(result);
                    break;

                case WebConstants.UPDATE_SELLER_ORDER_METHOD:
                    onResponseUpdateDeliveryMethod(result);
                    break;
            }
        } else if (e != null)
            onErrorResponse(e);
    }

    private void onResponseGetProfile(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;

                // Any status other than FAILED counts as success here; a FAILED profile load
                // changes nothing and shows no message.
                if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    User user = responseParent.getUser();
                    // The method is cached in the session before the form is prefilled.
                    SessionVariables.getInstance(getActivity()).putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, user.getDelivery_method());

                    //update UI
                    deliveryMethod = user.getDelivery_method();
                    // Checking the radio fires onCheckedChanged, which lays out the panels for the
                    // loaded method just as a user tap would.
                    if (deliveryMethod == AppConstants.DELIVERY_METHOD_PICKUP) {
                        RadioButton radioButtonPickup = (RadioButton) rootView.findViewById(R.id.radioButtonPickup);
                        radioButtonPickup.setChecked(true);
                    } else if (deliveryMethod == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
                        RadioButton radioButtonDelivery = (RadioButton) rootView.findViewById(R.id.radioButtonDelivery);
                        radioButtonDelivery.setChecked(true);
                    } else if (deliveryMethod == AppConstants.DELIVERY_METHOD_BOTH) {
                        RadioButton radioButtonBoth = (RadioButton) rootView.findViewById(R.id.radioButtonBoth);
                        radioButtonBoth.setChecked(true);
                    }


                    // The pickup address is set before the emirate, and both go through the same
                    // setters the pickers use, so the fields match a manual selection. The English
                    // emirate name is what gets shown.
                    if (responseParent.getPickup_emirate() != null) {
                        EmirateModel selectedEmirate = responseParent.getPickup_emirate();
                        AddressRequest addressRequest = new AddressRequest(getActivity());
                        addressRequest.setAddress(selectedEmirate.getAddress());
                        addressRequest.setAddress_info(selectedEmirate.getAddress_info());
                        addressRequest.setLatitude(selectedEmirate.getAddress_latitude());
                        addressRequest.setLongitude(selectedEmirate.getAddress_longitude());
                        setPickupAddress(addressRequest);
                        setPickupEmirate(String.valueOf(selectedEmirate.getEmirate_id()), selectedEmirate.getEmirate_name_en());
                    }

                    // Minimum order and average time are restored only when delivery emirates are
                    // present, so a pickup-only profile leaves them empty.
                    if (responseParent.getDelivery_emirate() != null) {
                        deliveryEmirates = responseParent.getDelivery_emirate();
                        setDeliveryEmirate(deliveryEmirates, deliveryEmirates.size());
                        minOrderEdit.setText(user.getMin_order_amount());
                        avgDeliveryTime = user.getAvg_delivery_time();
                        avgDeliveryTimeText.setText(avgDeliveryTime);
                    }

                }
            } catch (Exception e) {
                // Any failure, such as a missing user object, is only printed, which can leave the
                // form partly filled.
                e.printStackTrace();
            }
        }
    }

    private void onResponseUpdateDeliveryMethod(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                // On FAILED the server's message is shown and the user stays on this screen to
                // retry.
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED)
                    ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
                else {
                    User user = responseParent.getUser();
                    SessionVariables.getInstance(getActivity()).putIntegerData(SessionVariables.KEY_DELIVERY_METHOD, user.getDelivery_method());


                    // During sign-up the host activity moves to the verification document step.
                    // Elsewhere, in edit mode, a toast shows the server message and the screen
                    // closes through the back action.
                    if (getActivity() instanceof SignUpStepsActivity)
                        ((SignUpStepsActivity) getActivity()).openVerificationDocSelection();
                    else {
                        ViewUtils.showToast(getActivity(), responseParent.getMessage());
                        getActivity().onBackPressed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onErrorResponse(Exception e) {
        try {
            // Only unknown-host and timeout errors produce a toast; any other exception is dropped
            // without a message.
            if (e instanceof UnknownHostException) {
                ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
            } else if (e instanceof SocketTimeoutException) {
                ViewUtils.showToast(getActivity(), getString(R.string.timeout));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSON array of {"emirate_id", "delivery_fee"} objects for the save request. A null
     * or empty list, or an emirate without a fee, gives "", which formValidation refuses.
     */
    private String getSelectedEmirateString() {

        if (deliveryEmirates == null || deliveryEmirates.isEmpty())
            return "";

        // array of {"emirate_id", "delivery_fee"} objects
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;

        try {
            for (EmirateModel emirateModel : deliveryEmirates) {
                // A new object is made for each emirate, so entries never share fields; an emirate
                // with ids 4 and fee "10" becomes {"emirate_id":4,"delivery_fee":"10"}.
                jsonObject = new JSONObject();
                jsonObject.put("emirate_id", emirateModel.getId());


                // An emirate with a blank fee shows a toast naming it, and no array is sent.
                if (emirateModel.getDelivery_fee().trim().isEmpty()) {
                    ViewUtils.showToast(getActivity(), String.format(getString(R.string.str_emirate_delivery_selection), emirateModel.getEmirate_name_en()));
                    return "";
                }

                jsonObject.put("delivery_fee", emirateModel.getDelivery_fee());

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // If a put throws, the error is only printed and the array built so far is still
            // returned.
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * Builds both wheel lists from plural resources, index i meaning i days or i hours, so a wheel
     * index can be read straight back as a count.
     */
    private void initDeliveryTimePicker() {
        listDays = new ArrayList<String>();
        // The bound is inclusive, so the days list has MAX_DAYS + 1 items, with index 0 standing
        // for zero days; the hours list below follows the same rule.
        for (int i = 0; i <= AppConstants.MAX_DAYS; i++) {
            listDays.add(getResources().getQuantityString(R.plurals.day_picker_text, i, String.valueOf(i)));
        }

        listHours = new ArrayList<String>();
        for (int i = 0; i <= AppConstants.MAX_HOURS; i++) {
            listHours.add(getResources().getQuantityString(R.plurals.hour_picker_text, i, String.valueOf(i)));
        }

        dialogAvgDeliveryTime = new Dialog(getActivity(), R.style.CustomDialogTheme);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_picker, null);
        wvDays = view.findViewById(R.id.lps_wheel1);
        wvDays.setOffset(1);
        wvDays.setItems(listDays);

        wvHours = view.findViewById(R.id.lps_wheel2);
        wvHours.setOffset(1);
        wvHours.setItems(listHours);


        // preselect the wheels from the stored value, either "N unit" or "N days M hours"
        if (editMode) {
            // Splits the stored text on spaces. An empty value gives one token and no
            // preselection. A token in the first or third place that is not a number makes
            // Integer.parseInt throw out of this method.
            String[] arr = avgDeliveryTime.split(" ");

            int days = 0, hours = 0;
            // Two tokens mean a single part, for example "3 unit". If the unit contains the
            // days_week string, 3 is a day index; otherwise it is an hour index. Each index is
            // range-checked against its list first.
            if (arr.length == 2) {
                days = Integer.parseInt(arr[0]);

                if (arr[1].toLowerCase().contains(getString(R.string.days_week))) {
                    if (days >= 0 && days < listDays.size())
                        wvDays.setSeletion(days);
                } else {
                    if (days >= 0 && days < listHours.size())
                        wvHours.setSeletion(days);
                }
            } else if (arr.length == 4) {
                days = Integer.parseInt(arr[0]);
                if (days >= 0 && days < listDays.size())
                    wvDays.setSeletion(days);


                hours = Integer.parseInt(arr[2]);
                if (hours >= 0 && hours < listHours.size())
                    wvHours.setSeletion(hours);
            }


        }

        // Both picker buttons route to onClick, which tells them apart by id.
        view.findViewById(R.id.lps_txtDone).setOnClickListener(this);
        view.findViewById(R.id.lps_txtCancel).setOnClickListener(this);

        // The dialog is kept in a field, so later taps reshow this view with the last wheel
        // positions.
        dialogAvgDeliveryTime.setContentView(view);
    }

}
