/*
 * Loads one past order from the server by its id, shows its prices, address and dishes as a
 * checkout screen, and lets the user place the same order again. onCreate reads the id, wires the
 * views and asks for the details. onResponse sends each reply to the detail or place-order handler
 * by its status code. The detail handler copies the order's values into this activity's fields and
 * builds the dish JSON that callApiPlaceOrder later sends, so an order placed before details
 * arrive carries the fields' defaults. Both calls share requestCount so the progress bar stays
 * until every outstanding request has answered.
 */
package com.obtevan.reval.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.RealmHelper;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.myorder.AdapterOrderItemList;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderAgainDetailActivity extends BaseActivity implements View.OnClickListener, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = OrderAgainDetailActivity.class.getSimpleName();
    /**
     * Number of web requests still waiting for a reply: each call raises it, each reply or failed
     * send lowers it, and the progress indicators are hidden only when it is back to zero.
     */
    int requestCount = 0;

    long chefId = 0;
    long emirateId = 0;
    long orderId = 0;
    String emptyString = "";
    /**
     * Kept as strings because the server sends them that way; totalPrice and minOrderAmount are
     * parsed as doubles in formValidation, so they must stay numeric, and the "0" defaults hold
     * until showOrderDetails overwrites them.
     */
    String netPrice = "0";
    String totalPrice = "0";
    String pickupAddress = "", pickupAddressInfo = "";
    String pickupAddressLatitude = "0";
    String pickupAddressLongitude = "0";
    int deliveryMethod, paymentType;
    String minOrderAmount = "0";
    String avgDeliveryTime = "0";
    String userLanguage;
    /**
     * JSON array of dish ids and quantities, filled by showOrderItems; it stays empty if the reply
     * had no dish list.
     */
    String dishJsonArray = "";
    double deliveryFee = 0;
    long deliveryAddressId = 0;

    ImageView imgBack;
    RecyclerView recyclerList;
    TextView txtSubTotalValue, txtDeliveryFeeValue, txtTotalValue, txtMinOrder, txtAverageDeliveryTime,
            txtTitleAddress, txtSubTitleAddress, txtAddress, txtPaymentMethod;
    ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    void initViews() {
        progressBar = findViewById(R.id.actCheckoutProgressBar);

        TextView textView = findViewById(R.id.txtToolbarTitle);
        textView.setText(getString(R.string.checkout));

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        userLanguage = (SessionVariables.getInstance(OrderAgainDetailActivity.this)).getUserLanguage();
        // Only "en" and "ar" change the back icon; any other language code keeps the image set in
        // the layout.
        if (userLanguage.equals("en")) {
            imgBack.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            imgBack.setImageResource(R.drawable.vector_smart_object);
        }

        findViewById(R.id.btnPlaceOrder).setOnClickListener(this);

        recyclerList = findViewById(R.id.recyclerList);
        txtSubTotalValue = findViewById(R.id.txtSubTotalValue);
        txtDeliveryFeeValue = findViewById(R.id.txtDeliveryFeeValue);
        txtTotalValue = findViewById(R.id.txtTotalValue);
        txtMinOrder = findViewById(R.id.txtMinOrder);
        txtAverageDeliveryTime = findViewById(R.id.txtAverageDeliveryTime);
        txtTitleAddress = findViewById(R.id.txtTitleAddress);
        txtSubTitleAddress = findViewById(R.id.txtSubTitleAddress);
        txtAddress = findViewById(R.id.txtAddress);
        txtPaymentMethod = findViewById(R.id.txtPaymentMethod);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivityContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(mLayoutManager);
    }

    Activity getActivityContext() {
        return OrderAgainDetailActivity.this;
    }

    /**
     * Hides both the dialog and the inline bar, but only once no request is outstanding, so one
     * finished call cannot hide progress for another.
     */
    void hideProgressIfIdle() {
        if (requestCount <= 0) {
            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean formValidation() {

        // The minimum applies only to home delivery: a total of 40 against a minimum of 50 shows
        // the alert and sends nothing, while a pickup order skips the check.
        if (deliveryMethod == AppConstants.DELIVERY_METHOD_HOME_DELIVERY && Double.parseDouble(totalPrice) < Double.parseDouble(minOrderAmount)) {
            String msg = String.format(getString(R.string.place_order_min_amount), Utility.formatTwoDecimal(minOrderAmount));
            ViewUtils.showAlertMsg(getActivityContext(), null, msg);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnPlaceOrder:
                if (formValidation()) {
                    callApiPlaceOrder();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Read as an int because openActivityForResult stores it as one; a missing extra leaves 0.
        orderId = getIntent().getIntExtra("order_id", 0);

        initViews();
        // initViews must run first, because the request shows progressBar, which is looked up
        // there.
        callApiGetOrderDetails();
    }

    private void callApiGetOrderDetails() {
        // check internet connection for webservice
        Context ctx = getActivityContext();
        if (Utility.isConnected(ctx)) {
            try {
                // show progress...
                requestCount++;
                progressBar.setVisibility(View.VISIBLE);

                // The session user and the order id are all the detail request needs.
                MyOrderRequest request = new MyOrderRequest(ctx);
                request.setUserId(SessionVariables.getInstance(ctx).getSesstionUserId());
                request.setOrderId(orderId);

                // onResponse tells this reply apart by the same constant that is passed to execute
                // below.
                WebserviceWrapper wrapper = new WebserviceWrapper(ctx, request, this, true);
                // get order detail by id
                wrapper.new WebserviceCaller().execute(WebConstants.GET_ORDER_DETAIL_BY_ID_NEW_PRICE);

            } catch (Exception e) {
                // hide progress...
                if (requestCount > 0) {
                    // Sending failed, so no reply will come; undo the count here or the progress
                    // would never be hidden.
                    --requestCount;
                    hideProgressIfIdle();
                }
            }
        } else {
            // With this activity as the callback, confirming the alert calls onDialogSubmit and
            // leaves the screen.
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.no_internet), false, this);
        }
    }

    private void callApiPlaceOrder() {
        // check internet connection for webservice
        Context ctx = getActivityContext();
        if (Utility.isConnected(ctx)) {
            try {
                // show progress...
                requestCount++;
                progressBar.setVisibility(View.VISIBLE);

                MyOrderRequest request = new MyOrderRequest(ctx);
                request.setUserId(SessionVariables.getInstance(ctx).getSesstionUserId());
                // Every value below was copied from the earlier order in showOrderDetails.
                request.setChefId(chefId);
                request.setEmirate_id(emirateId);
                request.setNet_price(netPrice);
                request.setTotal_price(totalPrice);
                request.setDelivery_method(deliveryMethod);
                request.setPayment_type(paymentType);
                request.setDish_array(dishJsonArray);

                // delivery method 1 is pickup
                if (deliveryMethod == AppConstants.DELIVERY_METHOD_PICKUP) {
                    // Pickup orders send the store address; empty coordinates are sent as "0".
                    request.setPickup_address(pickupAddress);
                    request.setPickup_address_info(pickupAddressInfo);
                    request.setPickup_address_latitude(pickupAddressLatitude.isEmpty() ? "0" : pickupAddressLatitude);
                    request.setPickup_address_longitude(pickupAddressLongitude.isEmpty() ? "0" : pickupAddressLongitude);
                } else {
                    // Any method other than pickup is sent with the delivery fields instead.
                    request.setDelivery_address_id(deliveryAddressId);
                    request.setDelivery_fee(deliveryFee);
                    request.setMin_order_amount(minOrderAmount);
                    request.setAvg_delivery_time(avgDeliveryTime);
                }

                WebserviceWrapper wrapper = new WebserviceWrapper(ctx, request, this, true);
                // place order
                wrapper.new WebserviceCaller().execute(WebConstants.PLACE_CART_ORDER);

            } catch (Exception e) {
                // hide progress...
                if (requestCount > 0) {
                    --requestCount;
                    hideProgressIfIdle();
                }
            }
        } else {
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.no_internet), false, this);
        }
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onDialogSubmit() {
        // Used by the no-internet and error alerts: confirming them closes the screen, since it
        // cannot work without the order data.
        onBackPressed();
    }

    @Override
    public void onResponse(int status, Object object, Exception exception) {
        // Lowered for every reply, good or bad, before the result is handled.
        if (requestCount > 0) {
            --requestCount;
            hideProgressIfIdle();
        }

        // A reply object is handled even if an exception is also set; with neither, only the
        // progress is updated.
        if (object != null) {
            switch (status) {
                case WebConstants.GET_ORDER_DETAIL_BY_ID_NEW_PRICE:
                    onResponseGetOrderDetailById(object);
                    break;
                case WebConstants.PLACE_CART_ORDER:
                    onResponsePlaceOrder(object);
                    break;
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

    private void onErrorResponse(Exception exception) {
        // Hidden at once, whatever requestCount says.
        progressBar.setVisibility(View.GONE);

        // Unknown host means no network and a socket timeout means the server was slow; any other
        // error is shown as an unreadable reply.
        int resId = R.string.data_not_readable;
        if (exception instanceof UnknownHostException) {
            resId = R.string.no_internet;
        } else if (exception instanceof SocketTimeoutException) {
            resId = R.string.timeout;
        }
        ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(resId), false, this);
    }

    private void onResponseGetOrderDetailById(Object object) {
        try {
            if (object == null) {
                return;
            }

            ResponseParent responseParent = (ResponseParent) object;

            // A FAILED status shows nothing here, so the screen stays blank behind the progress.
            if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                // Only the first order is used. An empty list throws into the catch below, which
                // shows that the reply could not be read.
                MyOrder order = responseParent.getOrders().get(0);
                showOrderDetails(order);
                // Runs after showOrderDetails; anything thrown there, such as a delivery fee that
                // is not a number, lands in the catch below and shows the unreadable-data alert.
                showOrderItems(responseParent.getDish());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.data_not_readable), false, this);
        }
    }

    private void onResponsePlaceOrder(Object object) {
        try {
            if (object == null) {
                return;
            }

            ResponseParent responseParent = (ResponseParent) object;
            // On failure the server's message is shown and the screen stays open, so the user can
            // try again.
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                ViewUtils.showAlertMsg(getActivityContext(), null, responseParent.getMessage());
            } else {
                ViewUtils.showAlertWithSingleButton(getActivityContext(), responseParent.getMessage(), false, new DialogCallBack() {
                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onDialogSubmit() {
                        // Tells the calling screen the order went through.
                        setResult(RESULT_OK);
                        finish();
                    }
                });

                // The local cart table is dropped as soon as the success dialog is shown, not when
                // it is confirmed, and the Realm instance is closed right after.
                RealmHelper realmHelper = new RealmHelper(getActivityContext());
                realmHelper.dropTable(CartRealm.class);
                realmHelper.getRealm().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a string such as [{"dishId":5,"dishQty":2}], one object per product in list order; an
     * empty list gives "[]", and any exception leaves "" because the result is only assigned after
     * the whole loop.
     */
    private String getDishJsonArray(ArrayList<Products> listProducts) {
        String dishArray = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (Products products :
                    listProducts) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dishId", products.getDish_id());
                jsonObject.put("dishQty", products.getQuantity());
                jsonArray.put(jsonObject);
            }
            dishArray = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dishArray;
    }

    /**
     * The caller gets the outcome in onActivityResult under requestCode; the screen slides in from
     * the right.
     */
    public static void openActivityForResult(Activity activity, int requestCode, int orderId) {
        Intent intent = new Intent(activity, OrderAgainDetailActivity.class);
        intent.putExtra("order_id", orderId);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    private void showOrderDetails(MyOrder myOrder) {
        // With no order there is nothing to show, so the screen is closed.
        if (myOrder == null) {
            onBackPressed();
            return;
        }

        deliveryMethod = myOrder.getDelivery_method();
        paymentType = myOrder.getPayment_type();
        chefId = myOrder.getChef_id();
        emirateId = myOrder.getEmirate_id();
        // Only netPrice goes through replaceArabicNumbers; totalPrice is kept as the server sent
        // it.
        netPrice = SessionVariables.replaceArabicNumbers(myOrder.getNet_price());
        totalPrice = myOrder.getTotal_price();
        // Parsed here, so a fee that is not a number throws before any view is updated.
        deliveryFee = Double.parseDouble(myOrder.getDelivery_fee());
        minOrderAmount = String.valueOf(myOrder.getMin_order_amount());
        avgDeliveryTime = myOrder.getAvg_delivery_time();
        pickupAddress = myOrder.getPickup_address();
        pickupAddressInfo = myOrder.getPickup_address_info();
        pickupAddressLatitude = myOrder.getPickup_address_latitude();
        pickupAddressLongitude = myOrder.getPickup_address_longitude();

        deliveryAddressId = myOrder.getDelivery_address_id();

        // The content is hidden until details arrive, so a failed load leaves an empty screen.
        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);

        // delivery method 1 is pickup
        if (myOrder.getDelivery_method() == AppConstants.DELIVERY_METHOD_PICKUP) {
            txtDeliveryFeeValue.setVisibility(View.GONE);
            txtMinOrder.setVisibility(View.GONE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.GONE);

            txtTitleAddress.setText(getString(R.string.pickup_address));
            txtSubTitleAddress.setText(myOrder.getStore_name());
        } else {

            txtDeliveryFeeValue.setVisibility(View.VISIBLE);
            txtMinOrder.setVisibility(View.VISIBLE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.VISIBLE);

            txtTitleAddress.setText(getString(R.string.delivery_address));

            txtDeliveryFeeValue.setText(String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(myOrder.getDelivery_fee())));
            txtAverageDeliveryTime.setText(myOrder.getAvg_delivery_time());
        }

        TextView textView = findViewById(R.id.txtSubTotalValue);
        String str = String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(myOrder.getNet_price())));
        textView.setText(str);

        textView = findViewById(R.id.txtTotalValue);
        str = String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(myOrder.getTotal_price())));
        textView.setText(str);

        // The address line is built from the pickup fields for both methods: the address alone
        // when the extra info is empty, otherwise both joined by the format string.
        if (myOrder.getPickup_address_info().isEmpty()) {
            str = myOrder.getPickup_address();
        } else {
            str = String.format(getString(R.string.str_format_address_order), myOrder.getPickup_address(), myOrder.getPickup_address_info());
        }
        txtAddress.setText(str);

        // payment type 1 is cash on delivery
        if (myOrder.getPayment_type() == AppConstants.PAYMENT_METHOD_COD) {
            textView = findViewById(R.id.txtPaymentMethod);
            textView.setText(getString(R.string.cod));
        }
        findViewById(R.id.txtOrderCancelReason).setVisibility(View.GONE);
    }

    private void showOrderItems(ArrayList<Products> listProducts) {
        // A null list leaves the adapter unset and dishJsonArray unchanged.
        if (listProducts == null) {
            return;
        }

        AdapterOrderItemList adapter = new AdapterOrderItemList(getActivityContext(), listProducts);
        recyclerList.setAdapter(adapter);

        dishJsonArray = getDishJsonArray(listProducts);
    }
}
