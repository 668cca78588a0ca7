/*
 * Shows the checkout screen for the signed-in user's cart and places the order with the server.
 * onCreate reads the delivery mode, payment mode and optional address from the intent, builds the
 * views, then loads cart rows from the local Realm store; the first row supplies the seller and
 * emirate ids that drive a seller-profile request. The profile response fills the minimum order,
 * average delivery time and the pickup or delivery emirate details, which set fields later sent by
 * the place-order request. Both network calls share the pendingRequests counter that decides when
 * progress is hidden, and their replies arrive through onResponse keyed by call code.
 */
package com.obtevan.reval.cart;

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

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.helper.RealmHelper;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, dialog callback and web service listener, so every alert shown
 * with this as callback leaves the screen when submitted.
 */
public class CheckoutActivity extends BaseActivity implements View.OnClickListener, DialogCallBack,
        WebserviceWrapper.WebserviceResponse {
    private final String TAG = CheckoutActivity.class.getSimpleName();

    private Button btnPlaceOrder;
    private TextView txtToolbarTitle;

    ImageView backImage;
    AdapterCheckoutItemList adapter;

    RecyclerView cartList;
    TextView subTotalText, deliveryFeeText, totalText, avgDeliveryTimeText, addressTitleText, addressSubtitleText,
            addressText, paymentMethodText;
    TextView minOrderText;
    ProgressBar progressBar;

    ArrayList<CartRealm> cartItems;

    /**
     * pendingRequests counts requests started and not yet answered; deliveryMode and paymentMode
     * are -1 when the intent carries no such extra.
     */
    int deliveryMode, paymentMode, pendingRequests = 0;
    /**
     * Taken from the first cart row in getCartValue; both stay 0 when the cart is empty.
     */
    long chefId = 0, emirateId = 0;
    /**
     * netPrice is the cart value alone; totalPrice starts equal to it and, for home delivery,
     * becomes cart value plus delivery fee once the seller's emirate is matched. Both are sent as
     * strings by callApiPlaceOrder.
     */
    String chefName, emirateName = "", netPrice = "0",totalPrice = "0", pickupAddress = "", pickupAddressInfo = "";
    /**
     * The pickup fields are filled from the seller profile; minOrderAmount stays "0" until then,
     * so formValidation accepts any positive cart before the profile arrives. dishArray holds the
     * JSON built by getDishJsonArray.
     */
    String pickupLatitude = "0", pickupLongitude = "0", minOrderAmount = "0", avgDeliveryTime = "0", dishArray = "";
    /**
     * deliveryFee stays 0 unless an emirate in the seller's delivery list matches emirateId.
     */
    double deliveryFee, cartValue;
    /**
     * Only set when launched through openActivityForResultDelivery; null for pickup launches.
     */
    AddressModel address;
    String userLanguage;

    /**
     * Launcher for home delivery; the extra keys must match the ones onCreate reads, or the modes
     * fall back to -1.
     */
    public static void openActivityForResultDelivery(Activity activity, int requestCode, int deliveryMode, int paymentMode,
                                                     AddressModel addressModel) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra("delivery_mode", deliveryMode);
        intent.putExtra("payment_mode", paymentMode);
        intent.putExtra("address", addressModel);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Launcher for pickup; no address extra is added, so address is null in this mode.
     */
    public static void openActivityForResultPickup(Activity activity, int requestCode, int deliveryMode, int paymentMode) {
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra("delivery_mode", deliveryMode);
        intent.putExtra("payment_mode", paymentMode);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity loads any resources, so
        // strings follow the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Applies the Arabic condensed font to the toolbar title and the place-order button only when
     * a language has been selected and it is "ar". It reads txtToolbarTitle and btnPlaceOrder, so
     * it must run after initViews has found them.
     */
    private void setupFont() {
        SessionVariables variables = SessionVariables.getInstance(getActivity());
        boolean languageFlag = variables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lan = variables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (languageFlag && lan.equals("ar")) {
            Typeface typeFaceSwissRAMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface typeFaceSwissRACond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface typeFaceAbdoMaster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");
            txtToolbarTitle.setTypeface(typeFaceSwissRACond);
            btnPlaceOrder.setTypeface(typeFaceSwissRACond);
        }
    }

    private void bindCartList() {
        if (cartItems == null) return;
        adapter = new AdapterCheckoutItemList(getActivity(), cartItems);
        cartList.setAdapter(adapter);
    }

    /**
     * Serialises each cart row as dishId and dishQty; a cart with dish 12 twice and dish 7 once
     * gives [{"dishId":12,"dishQty":2},{"dishId":7,"dishQty":1}]. An empty list gives "[]", and
     * any JSON error leaves the result as "".
     */
    private String getDishJsonArray(ArrayList<CartRealm> cartItems) {
        String jsonArray = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object;
            for (CartRealm cartRealm : cartItems) {
                object = new JSONObject();
                object.put("dishId", cartRealm.getDish_id());
                object.put("dishQty", cartRealm.getQty());
                array.put(object);
            }
            jsonArray = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Loads the user's cart rows, refills cartItems in place, and uses only the first row's seller
     * and emirate for the whole order. With a non-empty cart it starts the seller-profile request
     * and computes the totals; the list is bound even when empty.
     */
    private void getCartValue() {
        CartTableRealmMethod cartTableRealmMethod = new CartTableRealmMethod(getActivity());
        ArrayList<CartRealm> cartRealms = cartTableRealmMethod
                .getCartItems(SessionVariables.getInstance(getActivity()).getSesstionUserId());
        if (cartRealms != null) {
            cartItems.clear();
            cartItems.addAll(cartRealms);
            dishArray = getDishJsonArray(cartItems);
            if (cartItems.size() > 0) {
                CartRealm cartRealm = cartItems.get(0);
                chefId = cartRealm.getChef_id();
                chefName = cartRealm.getChef_name();
                emirateId = cartRealm.getEmirate_id();
                emirateName = cartRealm.getEmirate_name();

                callApiGetSellerDetail();
                calculateTotalCartAmount(cartTableRealmMethod);
            }
        }
        // Only cash on delivery gets a label here; any other payment mode keeps the text from the
        // layout.
        if (paymentMode == AppConstants.PAYMENT_METHOD_COD) paymentMethodText.setText(getString(R.string.cod));
        bindCartList();
        // calculateTotalCartAmount uses this same helper, so it must run before the database is
        // closed.
        cartTableRealmMethod.closeDB();
    }

    /**
     * Sets both subtotal and total to the cart value read from the database, e.g. a cart worth
     * 45.5 puts "45.5" in netPrice and totalPrice. The delivery fee is added later by
     * displayDeliveryEmirateDetails, only for home delivery.
     */
    private void calculateTotalCartAmount(CartTableRealmMethod cartTableRealmMethod) {
        cartValue = cartTableRealmMethod.getCartValue(SessionVariables.getInstance(getActivity()).getSesstionUserId());
        netPrice = String.valueOf(cartValue);
        subTotalText.setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(netPrice))));
        totalPrice = String.valueOf(cartValue);
        totalText.setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(totalPrice))));
    }

    /**
     * Must run before getCartValue, which calls clear() on the cartItems list created here, and
     * after onCreate has read deliveryMode, which picks the layout shown below.
     */
    void initViews() {
        progressBar = findViewById(R.id.actCheckoutProgressBar);

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);

        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.checkout));

        btnPlaceOrder = findViewById(R.id.btnPlaceOrder);
        btnPlaceOrder.setOnClickListener(this);

        cartList = findViewById(R.id.recyclerList);
        subTotalText = findViewById(R.id.txtSubTotalValue);
        deliveryFeeText = findViewById(R.id.txtDeliveryFeeValue);
        totalText = findViewById(R.id.txtTotalValue);
        minOrderText = findViewById(R.id.txtMinOrder);
        avgDeliveryTimeText = findViewById(R.id.txtAverageDeliveryTime);

        addressTitleText = findViewById(R.id.txtTitleAddress);
        addressSubtitleText = findViewById(R.id.txtSubTitleAddress);
        addressText = findViewById(R.id.txtAddress);
        paymentMethodText = findViewById(R.id.txtPaymentMethod);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartList.setLayoutManager(mLayoutManager);
        cartItems = new ArrayList<>();

        // Pickup hides the fee, minimum order and delivery type rows; any other mode value,
        // including -1, shows them.
        if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
            deliveryFeeText.setVisibility(View.GONE);
            minOrderText.setVisibility(View.GONE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.GONE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.GONE);
            addressTitleText.setText(getString(R.string.pickup_address));
        } else {
            deliveryFeeText.setVisibility(View.VISIBLE);
            minOrderText.setVisibility(View.VISIBLE);
            findViewById(R.id.txtDeliveryFee).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDeliveryType).setVisibility(View.VISIBLE);
            addressTitleText.setText(getString(R.string.delivery_address));
        }

        /**************  to set toolbar back arrow correctly on language */
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();
        // Picks the back arrow drawable per language; any language other than "en" or "ar" keeps
        // the layout's image.
        if (userLanguage.equals("en")) {

            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }

        setupFont();
    }

    /**
     * Returns this so helpers that take an Activity can share one accessor.
     */
    Activity getActivity() {
        return this;
    }

    void hideProgressIfIdle() {
        // The progress is hidden only when no request is still outstanding.
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Increments pendingRequests before starting the profile request for chefId; if building or
     * starting it throws, the count is undone so the progress can hide. When offline, an alert is
     * shown whose submit leaves the screen through onDialogSubmit.
     */
    private void callApiGetSellerDetail() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                ProfileRequest request = new ProfileRequest(getActivity());
                request.setUserId(chefId);

                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.GET_USER_PROFILE);
            } catch (Exception e) {
                if (pendingRequests > 0) {
                    pendingRequests--;
                    hideProgressIfIdle();
                }
            }
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.no_internet), false, this);
        }
    }

    /**
     * Sends the order with the prices, modes and dish JSON gathered earlier; the counter and
     * offline handling match callApiGetSellerDetail.
     */
    private void callApiPlaceOrder() {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                MyOrderRequest request = new MyOrderRequest(getActivity());
                request.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());
                request.setChefId(chefId);
                request.setEmirate_id(emirateId);
                request.setNet_price(netPrice);
                request.setTotal_price(totalPrice);
                request.setDelivery_method(deliveryMode);
                request.setPayment_type(paymentMode);
                request.setDish_array(dishArray);

                // Pickup sends the seller's pickup address, with an empty latitude or longitude
                // sent as "0"; every other mode sends the delivery fields instead.
                if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
                    request.setPickup_address(pickupAddress);
                    request.setPickup_address_info(pickupAddressInfo);
                    request.setPickup_address_latitude(pickupLatitude.isEmpty() ? "0" : pickupLatitude);
                    request.setPickup_address_longitude(pickupLongitude.isEmpty() ? "0" : pickupLongitude);
                } else {
                    // Without an address the delivery address id is left unset.
                    if (address != null) request.setDelivery_address_id(address.getId());
                    request.setDelivery_fee(deliveryFee);
                    request.setMin_order_amount(minOrderAmount);
                    request.setAvg_delivery_time(avgDeliveryTime);
                }

                WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.PLACE_CART_ORDER);
            } catch (Exception e) {
                if (pendingRequests > 0) {
                    pendingRequests--;
                    hideProgressIfIdle();
                }
            }
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.no_internet), false, this);
        }
    }

    /**
     * Only home delivery is checked against the minimum; for example a minimum of "50" with a cart
     * of 45 shows the alert and returns false. minOrderAmount must hold text Double.parseDouble
     * accepts.
     */
    public boolean formValidation() {
        if (deliveryMode == AppConstants.DELIVERY_METHOD_HOME_DELIVERY && cartValue < Double.parseDouble(minOrderAmount)) {
            ViewUtils.showAlertMsg(getActivity(), null,
                    String.format(getString(R.string.place_order_min_amount),
                            Utility.formatTwoDecimal(minOrderAmount)));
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
                // The order is only sent when validation passes; otherwise the alert from
                // formValidation is the only feedback.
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

        // Missing extras yield -1, which matches neither branch that tests for pickup or home
        // delivery.
        deliveryMode = getIntent().getIntExtra("delivery_mode", -1);
        paymentMode = getIntent().getIntExtra("payment_mode", -1);
        address = (AddressModel) getIntent().getSerializableExtra("address");

        // initViews must come first, since getCartValue writes into the views and the list it
        // creates.
        initViews();
        getCartValue();
    }

    @Override
    public void onDialogCancel() {

    }

    /**
     * Submitting any alert that uses this activity as callback goes back, so a missing connection,
     * a delivery method mismatch or an uncovered emirate ends the checkout.
     */
    @Override
    public void onDialogSubmit() {
        onBackPressed();
    }

    @Override
    public void onResponse(int callCode, Object response, Exception e) {
        // Decrement before dispatching so the progress state is settled whatever the handler does;
        // the guard keeps the count from going below zero.
        if (pendingRequests > 0) {
            pendingRequests--;
            hideProgressIfIdle();
        }
        // A non-null response wins over the exception; when both are null nothing is shown.
        if (response != null) {
            switch (callCode) {
                // These cases must match the codes passed to execute() in callApiGetSellerDetail and
                // callApiPlaceOrder.
                case WebConstants.GET_USER_PROFILE:
                    onResponseGetProfile(response);
                    break;
                case WebConstants.PLACE_CART_ORDER:
                    onResponsePlaceOrder(response);
                    break;
            }
        } else if (e != null) {
            onErrorResponse(e);
        }
    }

    /**
     * On a non-failed profile, stores the seller's delivery method in the session and keeps the
     * seller's minimum order and delivery time. For example, a seller offering only pickup with a
     * buyer who chose home delivery gets the mismatch alert; otherwise the pickup or delivery
     * emirate details are shown. A failed status changes nothing, and any exception while reading
     * the response is only printed.
     */
    private void onResponseGetProfile(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    User user = responseParent.getUser();
                    SessionVariables.getInstance(getActivity()).putIntegerData(SessionVariables.KEY_DELIVERY_METHOD,
                            user.getDelivery_method());
                    minOrderAmount = user.getMin_order_amount();
                    avgDeliveryTime = user.getAvg_delivery_time();

                    int deliveryMethod = user.getDelivery_method();
                    // seller method 3 accepts any mode chosen by the buyer
                    if (deliveryMethod != AppConstants.DELIVERY_METHOD_BOTH && deliveryMode != deliveryMethod) {
                        ViewUtils.showAlertWithSingleButton(getActivity(),
                                getString(R.string.cart_delivery_method_not_found), false, this);
                    } else if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP) {
                        displayPickupEmirateDetails(responseParent.getPickup_emirate());
                    } else {
                        displayDeliveryEmirateDetails(responseParent.getDelivery_emirate());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The seller's pickup emirate must equal the cart's emirate; when it does, the address is
     * shown with its extra info if any, and the pickup fields used by callApiPlaceOrder are
     * stored. Otherwise an alert names the cart's emirate and leaves on submit.
     */
    private void displayPickupEmirateDetails(EmirateModel pickupEmirate) {
        if (pickupEmirate.getEmirate_id() == emirateId) {
            if (pickupEmirate.getAddress_info().isEmpty()) {
                addressText.setText(pickupEmirate.getAddress());
            } else {
                addressText.setText(String.format(getString(R.string.str_format_address_order),
                        pickupEmirate.getAddress(), pickupEmirate.getAddress_info()));
            }
            addressSubtitleText.setText(chefName);
            pickupAddress = pickupEmirate.getAddress();
            pickupAddressInfo = pickupEmirate.getAddress_info();
            pickupLatitude = pickupEmirate.getAddress_latitude();
            pickupLongitude = pickupEmirate.getAddress_longitude();
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), String.format(getString(R.string.seller_pickup_not_provide), emirateName), false, this);
        }
    }

    /**
     * Searches the seller's delivery emirates by id and stops at the first match, which sets the
     * fee and adds it to the cart value, e.g. a cart of 40 and a fee of "5" make a total of 45. No
     * match shows an alert naming the cart's emirate.
     */
    private void displayDeliveryEmirateDetails(ArrayList<EmirateModel> emirates) {
        boolean containLocation = false;
        for (EmirateModel emirate : emirates) {
            if (emirate.getId() == emirateId) {
                containLocation = true;
                deliveryFee = Double.parseDouble(SessionVariables.replaceArabicNumbers(emirate.getDelivery_fee()));
                totalPrice = Utility.formatTwoDecimal(SessionVariables.replaceArabicNumbers(String.valueOf(cartValue + deliveryFee)));
                totalText.setText(String.format(getString(R.string.product_price), totalPrice));
                break;
            }
        }

        if (containLocation) {
            // The address, minimum order, fee and delivery time are only shown when an address
            // came with the intent.
            if (address != null) {
                if (address.getAddress_info().isEmpty()) {
                    addressText.setText(address.getAddress());
                } else {
                    addressText.setText(String.format(getString(R.string.str_format_address_order),
                            address.getAddress(), address.getAddress_info()));
                }

                // A minimum of zero or less hides the minimum order line.
                if (Double.parseDouble(minOrderAmount) <= 0) {
                    minOrderText.setVisibility(View.GONE);
                } else {
                    minOrderText.setVisibility(View.VISIBLE);
                    minOrderText.setText(String.format(getString(R.string.min_order_cart),
                            Utility.formatTwoDecimal(minOrderAmount)));
                }
                deliveryFeeText.setText(String.format(getString(R.string.product_price),
                        SessionVariables.replaceArabicNumbers(String.valueOf(deliveryFee))));
                totalPrice = SessionVariables.replaceArabicNumbers(String.valueOf(cartValue + deliveryFee));
                totalText.setText(String.format(getString(R.string.product_price), totalPrice));
                avgDeliveryTimeText.setText(avgDeliveryTime);
            }
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), String.format(getString(R.string.seller_delivery_not_provide), emirateName), false, this);
        }
    }

    /**
     * A failed status only shows the server message and keeps the cart. On success the local cart
     * table is dropped right after the alert is shown, without waiting for the user; submitting
     * the alert sets LOAD_ORDER_FRAGMENT, opens the dashboard, returns RESULT_OK to the caller and
     * finishes.
     */
    private void onResponsePlaceOrder(Object response) {
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
                } else {
                    ViewUtils.showAlertWithSingleButton(getActivity(),
                            responseParent.getMessage(), false, new DialogCallBack() {
                                @Override
                                public void onDialogSubmit() {
                                    AppConstants.LOAD_ORDER_FRAGMENT = true;
                                    Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onDialogCancel() {

                                }
                            });
                    RealmHelper realmHelper = new RealmHelper(getActivity());
                    realmHelper.dropTable(CartRealm.class);
                    realmHelper.getRealm().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the exception type to a message: an unknown host reads as no internet, a socket timeout
     * as a timeout, anything else as unreadable data. Each alert leaves the screen on submit.
     */
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (e instanceof UnknownHostException) {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.no_internet), false, this);
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.timeout), false, this);
        } else {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.data_not_readable), false, this);
        }
    }
}
