/*
 * Shows one order's summary and item list on a screen that reuses the checkout layout. onCreate
 * reads the order id that openActivity stored, hides the content and the checkout-only controls in
 * initViews, then requests the order from the server. WebserviceWrapper reports back through
 * onResponse, which hides the progress bar while apiCallCount is above zero and passes the result
 * either to the detail handler or to the error alerts. The detail handler fills the summary from
 * the first returned order and the list from the returned dishes, which makes the hidden content
 * visible. Every alert passes this activity as its DialogCallBack, so pressing its single button
 * leaves the screen.
 */
package com.obtevan.reval.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.cart.CheckoutActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,
        DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = CheckoutActivity.class.getSimpleName();
    ProgressBar progressBar;
    private TextView txtToolbarTitle;
    private TextView txtOrderDetailTitle;
    private TextView txtTitleAverageDeliveryTime;
    private TextView txtTitleAddress;
    private TextView txtPaymentMethod;
    private TextView txtTotal;
    private Button btnPlaceOrder;
    /**
     * Stays 0 when the intent carries no "order_id" extra, and is then sent to the server
     * unchanged.
     */
    long orderId = 0;
    ImageView backImage;
    String userLanguage;
    /**
     * Counts detail requests in flight. It is raised before each request and lowered in onResponse
     * or when starting the request throws. The progress bar is hidden only while the count is
     * above zero, so a late callback cannot push it below zero.
     */
    int apiCallCount = 0;

    /**
     * The request code must match the case in onResponse. When offline, the alert's submit button
     * closes this screen through onDialogSubmit.
     */
    private void callApiGetOrderById() {
        if (Utility.isConnected(getActivityContext())) {
            try {
                // The count is raised before the request starts so that the guard in onResponse
                // sees it, even if the answer arrives quickly.
                apiCallCount++;
                progressBar.setVisibility(View.VISIBLE);

                MyOrderRequest orderRequest = new MyOrderRequest(getActivityContext());
                orderRequest.setUserId(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
                orderRequest.setOrderId(orderId);
                // The result comes back later through onResponse, tagged with
                // GET_ORDER_DETAIL_BY_ID.
                new WebserviceWrapper(getActivityContext(), orderRequest, this, true).new
                        WebserviceCaller().execute(WebConstants.GET_ORDER_DETAIL_BY_ID);
            } catch (Exception e1) {
                // When building or starting the request throws, the count and the progress bar are
                // undone. No alert is shown, so the screen stays empty.
                if (apiCallCount > 0) {
                    apiCallCount--;
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.no_internet), false, this);
        }
    }

    /**
     * Picks the alert text from the exception type: an unknown host counts as no connection, a
     * socket timeout gets its own message, and any other error is reported as unreadable data.
     * Each alert's button closes the screen through onDialogSubmit.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);

        if (error instanceof UnknownHostException)
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.no_internet), false, this);
        else if (error instanceof SocketTimeoutException)
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.timeout), false, this);
        else
            ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.data_not_readable), false, this);
    }

    /**
     * A FAILED status shows the server message in an alert. Otherwise only the first
     * order in the list is shown. Any exception here is only logged, so the details stay hidden.
     */
    private void onResponseGetOrderDetailById(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertWithSingleButton(getActivityContext(), responseParent.getMessage(), false, this);
                } else {
                    // An empty or null order list throws here, which goes to the catch below and
                    // leaves the content hidden.
                    MyOrder myOrder = responseParent.getOrders().get(0);
                    showOrderDetails(myOrder);
                    // Runs after showOrderDetails. If the dish list is null, the summary still
                    // shows but no adapter is set.
                    showOrderItems(responseParent.getDish());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the id under "order_id", the same key onCreate reads, and plays the right-to-left
     * slide for entry.
     */
    public static void openActivity(Activity activity, long orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Swaps in the bundled Arabic fonts only when a language was explicitly chosen and it is "ar".
     * In every other case the layout's fonts stay. The chosen-language flag is tested first, so
     * the language string is compared only once that flag is true.
     */
    private void setupFont() {
        SessionVariables var = SessionVariables.getInstance(getActivityContext());
        boolean isUserLanguageSelected = var.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = var.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (isUserLanguageSelected && userLanguage.equals("ar")) {
            Typeface customFont = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface customFontHeading = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(customFontHeading);
            txtOrderDetailTitle.setTypeface(customFont);
            txtTitleAverageDeliveryTime.setTypeface(customFont);
            txtTitleAddress.setTypeface(customFont);
            txtPaymentMethod.setTypeface(customFont);
            txtTotal.setTypeface(customFont);
            btnPlaceOrder.setTypeface(customFont);
        }
    }

    /**
     * A null order closes the screen instead of showing a partial summary. Otherwise the scroll
     * content and status bar become visible, and the delivery-specific views are set to an
     * explicit state in both branches.
     */
    private void showOrderDetails(MyOrder order) {
        if (order == null) {
            onBackPressed();
            return;
        }

        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutOrderStatus).setVisibility(View.VISIBLE);

        TextView txtDeliveryFee = findViewById(R.id.txtDeliveryFeeValue);
        // Looks up the same view that the field of the same name holds, and hides that field
        // inside this method.
        TextView txtTitleAddress = findViewById(R.id.txtTitleAddress);
        TextView txtSubTitleAddress = findViewById(R.id.txtSubTitleAddress);

        TextView txtAverageDeliveryTime = findViewById(R.id.txtAverageDeliveryTime);
        TextView txtAddress = findViewById(R.id.txtAddress);

        //Pickup: show the store instead of delivery details
        if (order.getDelivery_method() == AppConstants.DELIVERY_METHOD_PICKUP) {
            txtDeliveryFee.setVisibility(View.GONE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.GONE);
            txtTitleAddress.setText(getString(R.string.pickup_address));
            txtSubTitleAddress.setText(order.getStore_name());
        }
        //If seller set delivery Fee
        else {
            // Explicitly shows the fee row and delivery layout, so this branch does not rely on
            // the layout's default visibility.
            txtDeliveryFee.setVisibility(View.VISIBLE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.VISIBLE);
            txtTitleAddress.setText(getString(R.string.delivery_address));
            // The fee goes into the product_price format with Arabic digits replaced. Unlike the
            // subtotal and total below, it is not passed through formatTwoDecimal.
            txtDeliveryFee.setText(String.format(getString(R.string.product_price),
                    SessionVariables.replaceArabicNumbers(order.getDelivery_fee())));
            txtAverageDeliveryTime.setText(order.getAvg_delivery_time());
        }

        ((TextView) findViewById(R.id.txtSubTotalValue)).setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(order.getNet_price()))));
        ((TextView) findViewById(R.id.txtTotalValue)).setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(order.getTotal_price()))));
        // With no extra address info only the address is shown. Otherwise the address and the info
        // are joined through str_format_address_order. Both delivery and pickup orders use the
        // pickup address fields.
        txtAddress.setText(order.getPickup_address_info().isEmpty() ? order.getPickup_address() :
                String.format(getString(R.string.str_format_address_order), order.getPickup_address(), order.getPickup_address_info()));
        // Only cash on delivery sets the text; other payment types keep whatever the layout holds.
        if (order.getPayment_type() == AppConstants.PAYMENT_METHOD_COD)
            ((TextView) findViewById(R.id.txtPaymentMethod)).setText(getString(R.string.cod));

        // The cancel reason is hidden first and shown again only for a chef rejection with a
        // non-empty message.
        findViewById(R.id.txtOrderCancelReason).setVisibility(View.GONE);
        // Compares the order's chef id with the session user, so the seller and the customer see
        // different pending messages for the same order.
        boolean isChefOrder = order.getChef_id() == SessionVariables.getInstance(getActivityContext()).getSesstionUserId();

        // A status that matches no case leaves txtOrderStatus unchanged.
        switch (order.getStatus()) {
            case AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL:
                if (isChefOrder)
                    ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_pending_seller));
                else
                    ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_pending_customer));
                break;

            case AppConstants.ORDER_STATUS_CHEF_ACCEPTED:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_confirmed));
                break;

            case AppConstants.ORDER_STATUS_REJECTED_BY_CHEF:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.str_seller_cancel_status));
                if (order.getReject_message() != null && !order.getReject_message().isEmpty()) {
                    findViewById(R.id.txtOrderCancelReason).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtOrderCancelReason)).setText(order.getReject_message());
                }
                break;

            case AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.str_customer_cancel_status));
                break;

            case AppConstants.ORDER_STATUS_PROCESSING:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_packed));
                break;

            //Shipped
            case AppConstants.ORDER_STATUS_FINISHED_COOKING:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_shipped));
                break;

            //Delivered
            case AppConstants.ORDER_STATUS_DELIVERED:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText(getString(R.string.status_msg_delivered));
                break;

            case AppConstants.ORDER_STATUS_ACCEPTED_DRIVER:
            case AppConstants.ORDER_STATUS_PICKED_UP_DRIVER:
                ((TextView) findViewById(R.id.txtOrderStatus)).setText("");
                break;
        }
    }

    /**
     * Builds a new vertical layout manager and adapter on each call, replacing any earlier list.
     */
    private void showOrderItems(ArrayList<Products> arrProducts) {
        if (arrProducts == null)
            return;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        AdapterOrderItemList adapter = new AdapterOrderItemList(getActivityContext(), arrProducts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before anything inflates, so strings and
        // layouts resolve in the user's chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Must run after setContentView and before callApiGetOrderById, which uses progressBar, and
     * before setupFont, which uses the text view fields set here.
     */
    void initViews() {
        userLanguage = SessionVariables.getInstance(getActivityContext()).getUserLanguage();
        progressBar = (ProgressBar) findViewById(R.id.actCheckoutProgressBar);

        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        txtOrderDetailTitle = (TextView) findViewById(R.id.txtOrderDetailTitle);
        txtTitleAverageDeliveryTime = (TextView) findViewById(R.id.txtTitleAverageDeliveryTime);
        txtTitleAddress = (TextView) findViewById(R.id.txtTitleAddress);
        txtPaymentMethod = (TextView) findViewById(R.id.txtPaymentMethod);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtToolbarTitle.setText(getString(R.string.order_detail));


        findViewById(R.id.imgBack).setOnClickListener(this);
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        // The back icon is chosen by language; for any language other than "en" or "ar" it keeps
        // the layout's image.
        if (userLanguage.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }

        // The content stays hidden until showOrderDetails reveals it, so no empty summary flashes
        // on screen.
        findViewById(R.id.scrollView).setVisibility(View.GONE);

        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        // The checkout layout's order button and minimum-order text have no role on this screen.
        btnPlaceOrder.setVisibility(View.GONE);
        findViewById(R.id.txtMinOrder).setVisibility(View.GONE);

        setupFont();
    }


    Activity getActivityContext() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Missing extras give 0, which is still sent in the request.
        orderId = getIntent().getLongExtra("order_id", 0);
        initViews();
        callApiGetOrderById();
    }

    @Override
    public void onDialogSubmit() {
        onBackPressed();
    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onResponse(int requestCode, Object response, Exception error) {
        if (apiCallCount > 0) {
            apiCallCount--;
            progressBar.setVisibility(View.GONE);
        }

        // A response takes precedence over an error. A response with any other request code is
        // ignored.
        if (response != null) {
            switch (requestCode) {
                case WebConstants.GET_ORDER_DETAIL_BY_ID:
                    onResponseGetOrderDetailById(response);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }
}
