package com.obtevan.reval.addressselection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.cart.CheckoutActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.AddressRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/*

Shows the list of the user's addresses; when a payment mode is passed, lets the user select one for the order.

 */
public class AddressListFragment extends Fragment implements View.OnClickListener, DefaultListCallBack, WebserviceWrapper.WebserviceResponse {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    AdapterAddressList adapter;
    /**
     * The adapter holds this same list instance. Responses therefore change it in place with
     * clear, addAll and remove instead of replacing it.
     */
    ArrayList<AddressModel> addressList;

    View rootView;
    private final String TAG = AddressListFragment.class.getSimpleName();
    int pendingCalls = 0;
    int paymentMode;
    TextView emptyView;
    boolean isPaymentMode = false;
    /**
     * Set when a delete is requested, and read when its response arrives to know which row to
     * remove.
     */
    int deletePosition = -1; // If this variable hold value greater than -1 then it means delete is called.

    /**
     * @AddressListFragment newInstance
     * Purpose
     * To create the new instance of the fragment.
     */
    public static AddressListFragment newInstance() {
        Bundle args = new Bundle();
        AddressListFragment fragment = new AddressListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @AddressListFragment newInstance
     * @param paymentMode
     * Purpose
     * To create the new instance of the fragment.
     */
    public static AddressListFragment newInstance(int paymentMode) {
        Bundle args = new Bundle();
        AddressListFragment fragment = new AddressListFragment();
        args.putInt("payment_mode", paymentMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @AddressListFragment newInstance
     * Purpose
     * To create the new instance of the fragment.
     */
    public static AddressListFragment newInstance(Products product, String quantity,
                                                  int orderType, int paymentMode) {
        Bundle args = new Bundle();
        AddressListFragment fragment = new AddressListFragment();
        args.putSerializable("data", product);
        args.putInt("delivery_mode", orderType);
        args.putInt("payment_mode", paymentMode);
        args.putString("order_qty", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @void bindAddressList
     * Purpose:
     * This will bind the data to the recyclerView.
     */
    private void bindAddressList() {
        // Updates the empty message first. The adapter is created once per view (initViews drops
        // it with the old list) and only refreshed afterwards.
        showEmptyView();
        if (adapter == null) {
            adapter = new AdapterAddressList(getActivity(), addressList, this, isPaymentMode);
            recyclerView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
    }

    /**
     * @void callApiAddUserAddress
     * @param request : address to add.
     * Purpose:
     * To add the new address of the user in server.
     */
    private void callApiAddUserAddress(AddressRequest request) {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingCalls++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                // The user id from the session is written into the caller's request before
                // sending.
                request.setUserId(sessionVariables.getSesstionUserId());
                new WebserviceWrapper(getActivity(), request, this, true)
                        .new WebserviceCaller().execute(WebConstants.ADD_NEW_ADDRESS);
            } catch (Exception e) {
                // If starting the call throws, no response will arrive, so the counter and
                // progress bar are rolled back.
                pendingCalls--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * @void callApiDeleteUserAddress
     * @param addressId
     * Purpose:
     * To delete the address from server.
     */
    private void callApiDeleteUserAddress(long addressId) {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingCalls++;
                progressBar.setVisibility(View.VISIBLE);
                AddressRequest request = new AddressRequest(getActivity());
                request.setAddr_id(addressId);
                new WebserviceWrapper(getActivity(), request, this, true)
                        .new WebserviceCaller().execute(WebConstants.DELETE_NEW_ADDRESS);
            } catch (Exception e) {
                pendingCalls--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (isPaymentMode == true) {
                    // Submit does nothing while the list is empty.
                    if (addressList != null && addressList.size() > 0) {
                        // Started from the host activity, so the 555 result reaches
                        // AddressListActivity.onActivityResult. The address at the adapter's
                        // selected position is the one sent.
                        CheckoutActivity.openActivityForResultDelivery(getActivity(), 555,
                                AppConstants.DELIVERY_METHOD_HOME_DELIVERY, paymentMode, addressList.get(adapter.getSelectedItemPosition()));
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
        return rootView;
    }

    /**
     * @void onDelete
     * @param addressModel : Model containing the address of user.
     * @param position     : position of model.
     *                     Purpose:
     * To delete the address from server.
     */
    @Override
    public void onDelete(Object addressModel, final int position) {
        deletePosition = position;
        callApiDeleteUserAddress(addressList.get(position).getId());
    }

    @Override
    public void onView(Object model, int position) {

    }

    /**
     * Purpose:
     * This will be used to set the data to the fragments UI.
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This is reset first because only a non-negative payment_mode argument turns selection
        // mode on. newInstance() with no arguments leaves it off.
        isPaymentMode = false;
        Bundle data = getArguments();
        if (data != null) {
            if (data.getInt("payment_mode", -1) > -1) {
                isPaymentMode = true;
                paymentMode = data.getInt("payment_mode", -1);
            }
        }

        // Order matters. initViews reads isPaymentMode and creates addressList. bindAddressList
        // needs that list for the empty check and passes isPaymentMode to the adapter. Only then
        // is the server list requested.
        initViews();
        bindAddressList();
        callApiGetUserAddress();
    }

    /**
     * @void initViews
     * Purpose:
     * This will be used to initialise the UI components.
     */
    void initViews() {
        progressBar = rootView.findViewById(R.id.actAddressListProgressBar);
        recyclerView = rootView.findViewById(R.id.recyclerList);
        emptyView = rootView.findViewById(R.id.txtEmptyMsg);

        if (isPaymentMode)
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        else
            rootView.findViewById(R.id.btnSubmit).setVisibility(View.GONE);

        addressList = new ArrayList<>();
        adapter = null;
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
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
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
                if (status != WebConstants.ResponseStatus.FAILED) {
                    // After a successful add, the list is fetched again instead of the new address
                    // being inserted locally.
                    callApiGetUserAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindAddressList();
        }
    }

    /**
     * @void onResponseDeleteAddress
     * @param responseData : This parameter will containes the response data of the delete address service call.
     * Purpose:
     * This method will manage the response of the delete address service call.
     */
    private void onResponseDeleteAddress(Object responseData) {
        try {
            if (responseData != null) {
                ResponseParent responseObject = (ResponseParent) responseData;
                WebConstants.ResponseStatus status = responseObject.getStatus();
                if (status == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertWithSingleButton(getActivity(), responseObject.getMessage(), true, null);
                } else {
                    // Keeps the selection on the same address after a removal, e.g. selected 3 and
                    // deleted 1 gives selected 2. If the selected row itself is removed, the
                    // selection falls back to the first row.
                    addressList.remove(deletePosition);
                    if (adapter.getSelectedItemPosition() == deletePosition)
                        adapter.setSelectedItemPosition(0);
                    else if (adapter.getSelectedItemPosition() > deletePosition)
                        adapter.setSelectedItemPosition(adapter.getSelectedItemPosition() - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whatever the outcome, so the empty message appears once the last address is
            // deleted.
            bindAddressList();
        }

    }

    /**
     * @void showEmptyView
     * Purpose:
     * This method will show the empty view in case of no address is retrieved from the server.
     */
    private void showEmptyView() {
        // An empty list hides the recycler and shows the empty message instead.
        if (addressList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * @void callApiGetUserAddress
     * Purpose:
     * This method will call the get user address service.
     */
    public void callApiGetUserAddress() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingCalls++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                AddressRequest request = new AddressRequest(getActivity());
                request.setUserId(sessionVariables.getSesstionUserId());
                new WebserviceWrapper(getActivity(), request, this, true)
                        .new WebserviceCaller().execute(WebConstants.GET_ADDRESS_LIST);
            } catch (Exception e) {
                pendingCalls--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * @void onResponse
     * @param requestCode   : This parameter will be used to check which service call invoke this response method.
     * @param responseData  : This object will contains service response data.
     * @param error         : Exception class object containing the exception happened.
     */
    @Override
    public void onResponse(int requestCode, Object responseData, Exception error) {
        // Every response, success or error, closes one pending call and hides the progress bar.
        pendingCalls--;
        progressBar.setVisibility(View.GONE);
        // Request codes 31, 32 and 33 are the get, add and delete calls started with execute in
        // this class.
        if (responseData != null) {
            switch (requestCode) {

                case WebConstants.GET_ADDRESS_LIST:
                    onResponseGetAddress(responseData);
                    break;

                case WebConstants.ADD_NEW_ADDRESS:
                    onResponseAddAddress(responseData);
                    break;

                case WebConstants.DELETE_NEW_ADDRESS:
                    onResponseDeleteAddress(responseData);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    /**
     * @void onResponseGetAddress
     * @param responseData : This parameter will containes the response data of the get address service call.
     * Purpose:
     * This method will manage the response of the get address service call.
     */
    private void onResponseGetAddress(Object responseData) {
        try {
            if (responseData != null) {
                ResponseParent responseObject = (ResponseParent) responseData;
                WebConstants.ResponseStatus status = responseObject.getStatus();
                if (status != WebConstants.ResponseStatus.FAILED) {
                    // The list is cleared only on a non-failed status, so a failed response keeps
                    // the addresses already shown.
                    addressList.clear();
                    ArrayList<AddressModel> addResponse = responseObject.getDelivery_Address();
                    if (addResponse != null && addResponse.size() > 0) {
                        addressList.addAll(addResponse);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindAddressList();
        }

    }
}
