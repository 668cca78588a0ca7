/*
 * Shows the details of an order before it is placed, then sends the order to the server. A caller
 * starts the screen through openActivityForResult, which packs the product, quantity, delivery
 * mode, payment mode and optional address into extras that onCreate reads back. Tapping the
 * place-order button builds a MyOrderRequest from those values and runs it through
 * WebserviceWrapper, which reports back through onResponse. A pendingRequests counter, raised
 * before each call and lowered on each reply or failed start, decides when the shared progress
 * dialog is dismissed.
 */
package com.obtevan.reval.orderpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Confirms a product order; the place-order request is PLACE_ORDER, and a successful reply returns
 * RESULT_OK once its dialog is submitted.
 */
public class ConfirmOrderPaymentActivity extends BaseActivity implements View.OnClickListener, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = ConfirmOrderPaymentActivity.class.getSimpleName();
    int deliveryMode, paymentMode;
    AddressModel address;
    Products product;
    String orderQty;
    /**
     * Counts requests that have been started but not yet answered. The progress dialog stays up
     * while this is above zero.
     */
    int pendingRequests = 0;

    /**
     * The extra keys here must match the ones onCreate reads. The address extra is left out when
     * it is null, and onCreate detects that with hasExtra.
     */
    public static void openActivityForResult(Activity context, int requestCode, Products product, String orderQty,
                                             int deliveryMode, int paymentMode, AddressModel address) {
        Intent intent = new Intent(context, ConfirmOrderPaymentActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("delivery_mode", deliveryMode);
        intent.putExtra("payment_mode", paymentMode);
        intent.putExtra("order_qty",orderQty);
        if (address != null) {
            intent.putExtra("address", address);
        }
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    void setupViews() {
        TextView txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.confirm_details));
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.btnPlaceOrder).setOnClickListener(this);
    }

    Activity getActivity() {
        return ConfirmOrderPaymentActivity.this;
    }

    /**
     * The check uses <= rather than ==, so the dialog is still dismissed if more replies than
     * requests have been counted.
     */
    void dismissProgressIfIdle() {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    private void callApiPlaceOrder() {
        if (Utility.isConnected(getActivity())) {
            try {
                // Incremented before anything that can throw, so the catch below can undo it and
                // keep the counter balanced.
                pendingRequests++;
                ViewUtils.setProgressDialog(getActivity(), null);
                MyOrderRequest request = new MyOrderRequest(getActivity());
                request.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());
                request.setDishId(product.getId());
                request.setChefId(product.getChef_id());
                request.setDelivery_fee(product.getDelivery_fee());
                // orderQty must parse as an int. A NumberFormatException is caught below, where it
                // only undoes the counter and the progress dialog. Example: quantity 3 and price
                // "12.5" give a total of 37.5, sent both as the string "37.5" and as the payment
                // amount.
                int quantity = Integer.parseInt(orderQty);
                request.setQuantity(quantity);
                double totalPrice = quantity * Double.parseDouble(product.getPrice());
                request.setTotal_price(String.valueOf(totalPrice));
                request.setPayment_amount(totalPrice);
                // The delivery mode from the intent goes straight into the pickup field.
                request.setIs_pickup(deliveryMode);
                request.setPayment_type(paymentMode);
                // A delivery address id is sent only when the caller passed an address.
                if (address != null) {
                    request.setDelivery_address_id(address.getId());
                }
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), request, this, true);
                // PLACE_ORDER must match the case in onResponse, or the reply is dropped.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.PLACE_ORDER);
            } catch (Exception e) {
                pendingRequests--;
                dismissProgressIfIdle();
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void onResponsePlaceOrder(Object result) {
        if (result != null) {
            try {
                ResponseParent parent = ((ResponseParent) result);
                // A FAILED status shows a plain alert, and the screen stays open for another try.
                // Any other status shows a single-button alert whose submit calls onDialogSubmit,
                // which ends the activity with RESULT_OK.
                if (parent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivity(), null, parent.getMessage());
                } else {
                    ViewUtils.showAlertWithSingleButton(getActivity(), parent.getMessage(), false, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an unknown host or a socket timeout produces a toast. Other exceptions show nothing.
     */
    private void onErrorResponse(Exception e) {
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void setOrderAddress() {
        // Pickup shows the seller's address, or a blank when that address is null. Delivery shows
        // the customer's address that the caller passed.
        if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
            ((TextView) findViewById(R.id.txtPaymentModeDesc)).setText(getString(R.string.str_confirm_pickupmode));
            ((TextView) findViewById(R.id.txtPaymentAddressTitle)).setText(getString(R.string.str_title_address_of_seller));
            ((TextView) findViewById(R.id.txtPaymentAddress)).setText(product.getSeller_address() == null ? "" : product.getSeller_address());
        } else {
            ((TextView) findViewById(R.id.txtPaymentModeDesc)).setText(getString(R.string.str_confirm_deliverymode));
            ((TextView) findViewById(R.id.txtPaymentAddressTitle)).setText(getString(R.string.str_title_address_of_customer));
            // Without an address, the title is still set but the address views keep their layout
            // defaults.
            if (address == null) {
                return;
            }
            ((TextView) findViewById(R.id.txtPaymentAddress)).setText(address.getAddress());
            // getAddress_info is trimmed before the check, so an info made only of spaces also
            // hides the info line.
            if (address.getAddress_info().trim().isEmpty()) {
                findViewById(R.id.txtPaymentAddressInfo).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txtPaymentAddressInfo)).setText(String.format(getString(R.string.str_format_address_info), address.getAddress_info()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnPlaceOrder:
                callApiPlaceOrder();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_payment);
        product =(Products) getIntent().getSerializableExtra("data");
        orderQty = getIntent().getStringExtra("order_qty");
        deliveryMode = getIntent().getIntExtra("delivery_mode", -1);
        paymentMode = getIntent().getIntExtra("payment_mode", -1);
        if (getIntent().hasExtra("address")) {
            address = (AddressModel) getIntent().getSerializableExtra("address");
        }
        // setOrderAddress runs after the extras are read, because it depends on deliveryMode,
        // product and address.
        setupViews();
        setOrderAddress();
    }

    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onDialogSubmit() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResponse(int callCode, Object result, Exception error) {
        // Every reply lowers the counter before it is routed, whether it carries a result or an
        // error. When both are set, the result takes precedence.
        pendingRequests--;
        dismissProgressIfIdle();
        if (result != null) {
            switch (callCode) {
                case WebConstants.PLACE_ORDER:
                    onResponsePlaceOrder(result);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

}
