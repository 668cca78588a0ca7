/*
 * Shows one seller's store: a header (rating, open/busy/closed status, cover image, description),
 * delivery details, a paged product list and a cart summary bar. onCreate reads the seller,
 * emirate and delivery mode from the extras that openActivity writes, builds the views and asks
 * for the first product page. onResponse passes each reply to onResponseGetProductList, which
 * either rebuilds the list together with the store, fee and delivery data, or appends one more
 * page, and then rebinds the adapter. Paging state (isLoading, isLastPage, PAGE_SIZE, isRefresh)
 * is shared by the scroll listener, swipe refresh and the reply handler. The cart bar is
 * recomputed from the local Realm cart at start and after the cart or product-detail screen
 * returns.
 */
package com.obtevan.reval.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.cart.CartDetailActivity;
import com.obtevan.reval.chat.OneToOneChatActivity;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.findproduct.AdapterSellerProductList;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.User;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.StoreListRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.bumptech.glide.signature.ObjectKey;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class SellerDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DefaultListCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = SellerDetailActivity.class.getSimpleName();

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    /**
     * Together with deliveryMode, these come from the intent extras. They go out with every
     * product-list request and are handed on to product detail.
     */
    long emirateId;
    String emirateName;
    int deliveryMode;

    /**
     * Set again on each full list load from which fee lists the reply carries. It decides whether
     * delivery values are shown and whether fee data is passed to product detail.
     */
    int deliveryFeeType;

    User seller;
    ArrayList<EmirateModel> pickupEmirateFees;
    ArrayList<EmirateModel> deliveryEmirateFees;

    /**
     * Created empty in initViews. Its size is the offset of the next request, and while it is
     * empty the next reply replaces the list instead of appending to it.
     */
    ArrayList<Products> products;
    AdapterSellerProductList adapter;

    ImageView imgBack;
    String userLanguage;
    /**
     * LIST_REFRESH_ON for swipe refresh, LIST_REFRESH_OFF for the first load and for scroll
     * paging. The reply handler reads this field, not the request, to choose between replacing and
     * appending.
     */
    int isRefresh;
    /**
     * Counts only the requests that showed the progress bar, which is the first load with an empty
     * list. onResponse decrements it and hides the bar.
     */
    int pendingRequests = 0;
    private boolean isLastPage = false;
    private boolean isLoading;
    /**
     * Starts at 1 and is reset to the size of the first page on every full load. A later page
     * shorter than this marks the end of the list.
     */
    private int PAGE_SIZE = 1;
    /**
     * Requests the next page once the last loaded row scrolls into view and no load is running.
     */
    private final RecyclerView.OnScrollListener onListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!isLoading && !isLastPage) {
                // Example: 10 rows loaded, first visible is 6 and 4 are on screen, so 6 + 4 >= 10
                // triggers a load, but only when 10 is at least PAGE_SIZE.
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                        && (firstVisibleItemPosition >= 0) && (totalItemCount >= PAGE_SIZE)) {
                    isRefresh = AppConstants.LIST_REFRESH_OFF;
                    callApiGetProductList(isRefresh);
                }
            }
        }
    };
    SimpleRatingBar ratingBar;
    TextView storeName;
    TextView storeStatus;
    TextView bulletView;
    TextView minOrderLabel;
    TextView minOrderValue;
    TextView deliveryFeeLabel;
    TextView deliveryFeeValue;
    TextView deliveryTimeLabel;
    TextView deliveryTimeValue;
    private TextView txtToolbarTitle;
    TextView aboutSeller;
    TextView cartBadge;
    TextView cartCount;
    TextView cartAmount;
    ProgressBar progressBar;
    ImageView coverImage;

    /**
     * Creates and attaches the adapter the first time a list exists, and after that only notifies
     * it. The rest of the code therefore edits products in place rather than swapping adapters.
     */
    private void bindProductList() {
        if (products == null) {
            return;
        }
        if (adapter == null) {
            adapter = new AdapterSellerProductList(getThisActivity(), products, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The offset is the number of rows already held, so with 20 products loaded the next request
     * asks from offset 20. isLoading stays true until onResponse clears it, which keeps the scroll
     * listener from firing the same page twice.
     */
    private void callApiGetProductList(int isRefresh) {
        if (Utility.isConnected(getThisActivity())) {
            try {
                // Only the first page of a non-swipe load shows the progress bar, because swipe
                // refresh draws its own indicator.
                if (products.size() == 0 && isRefresh == AppConstants.LIST_REFRESH_OFF) {
                    pendingRequests++;
                    progressBar.setVisibility(View.VISIBLE);
                }

                isLoading = true;
                SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());

                StoreListRequest request = new StoreListRequest(getThisActivity());
                request.setChef_id(seller.getId());
                request.setEmirate_id(emirateId);
                request.setDelivery_method(deliveryMode);
                request.setOffset(products.size());
                request.setIs_refresh(isRefresh);
                request.setLatitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
                request.setLongitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));

                // GET_PRODUCT_LIST_FROM_STORE is what onResponse matches to route the reply to
                // onResponseGetProductList.
                new WebserviceWrapper(getThisActivity(), request, this, true).new WebserviceCaller()
                        .execute(WebConstants.GET_PRODUCT_LIST_FROM_STORE);
            } catch (Exception ex) {
                // Undoes the counter raised above, so that a failure while building the request
                // does not leave the bar on screen.
                if (pendingRequests > 0) {
                    pendingRequests--;
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else {
            ViewUtils.showToast(getThisActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * The local cart holds one current cart detail with a single seller id. The amount is shown
     * only when that seller is the one on this screen, and the Realm helper is closed after its
     * reads.
     */
    private void getCartValue() {
        if (seller == null) return;
        CartTableRealmMethod cartTableRealmMethod = new CartTableRealmMethod(getThisActivity());
        int cartQuantity = cartTableRealmMethod.getCartQuantity(SessionVariables.getInstance(getThisActivity()).getSesstionUserId());

        if (cartQuantity > 0) {
            double amount = 0;
            CartRealm cartRealm = cartTableRealmMethod.getCurrentCartDetail(SessionVariables.getInstance(getThisActivity()).getSesstionUserId());
            boolean sameSeller = false;

            if (cartRealm.getChef_id() == seller.getId()) {
                // Example: items worth 45 in a home-delivery cart with a delivery fee of 10 give
                // 55. For pickup, the amount stays 45.
                amount = cartTableRealmMethod.getCartValue(SessionVariables.getInstance(getThisActivity()).getSesstionUserId());

                if (cartRealm.getDelivery_mode() == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
                    amount += cartRealm.getDelivery_fees();
                }
                sameSeller = true;
            }
            setCartBadge(cartQuantity, amount, sameSeller);
        } else {
            setCartBadge(0, 0, false);
        }
        cartTableRealmMethod.closeDB();
    }

    /**
     * Stops both indicators for any error. Only unknown-host and timeout errors also show a
     * message.
     */
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getThisActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getThisActivity(), getString(R.string.timeout));
        }
    }

    /**
     * The finally block rebinds the list even after a FAILED status or a parsing exception, so the
     * adapter is always created once a list exists.
     */
    private void onResponseGetProductList(Object response) {
        try {
            if (response != null) {
                try {
                    ResponseParent fromWebResponse = (ResponseParent) response;

                    if (fromWebResponse.getStatus() == WebConstants.ResponseStatus.FAILED) {
                        ViewUtils.showToast(getThisActivity(), fromWebResponse.getMessage());
                    } else {
                        ArrayList<Products> tempProduct = fromWebResponse.getDish();

                        if (products == null) {
                            products = new ArrayList<>();
                        }

                        // This is a full reload, either because nothing has been loaded yet or
                        // because the load came from swipe refresh. It resets the end-of-list flag
                        // and PAGE_SIZE and re-derives the fee and store data.
                        if (products.size() == 0 || isRefresh == AppConstants.LIST_REFRESH_ON) {
                            products.clear();
                            isLastPage = false;
                            products.addAll(fromWebResponse.getDish());
                            PAGE_SIZE = products.size();

                            pickupEmirateFees = fromWebResponse.getEmirate_fee_pickup();
                            deliveryEmirateFees = fromWebResponse.getEmirate_fee_delivery();
                            // Both fee lists present gives BOTH, pickup only gives PICKUP, and
                            // anything else (delivery only or neither) gives HOME_DELIVERY.
                            if (pickupEmirateFees != null && deliveryEmirateFees != null) {
                                deliveryFeeType = AppConstants.DELIVERY_METHOD_BOTH;
                            } else if (pickupEmirateFees != null) {
                                deliveryFeeType = AppConstants.DELIVERY_METHOD_PICKUP;
                            } else {
                                deliveryFeeType = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                            }

                            // The seller from the intent is replaced only when the reply's user
                            // has a store name. setStoreDetails hides the delivery layout, so
                            // setDeliveryInfo has to follow it.
                            if (fromWebResponse.getUser().getStore_name() != null) {
                                seller = fromWebResponse.getUser();
                                setStoreDetails(seller);
                            }

                            setDeliveryInfo();
                        } else {
                            if (tempProduct != null && tempProduct.size() > 0) {
                                // Example: with PAGE_SIZE 10, a page of 4 rows is appended and
                                // ends paging. An empty or null page ends paging without
                                // appending.
                                if (tempProduct.size() < PAGE_SIZE) {
                                    isLastPage = true;
                                }
                                products.addAll(fromWebResponse.getDish());
                            } else {
                                isLastPage = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeRefresh.setRefreshing(false);
                }
            }
        } finally {
            bindProductList();
        }
    }

    /**
     * The extra keys must match what onCreate reads. The seller travels as a Serializable extra,
     * and the screen opens with a right-to-left slide.
     */
    public static void openActivity(Activity activity, User seller, int deliveryMode, long emirateId, String emirateName) {
        Intent intent = new Intent(activity, SellerDetailActivity.class);
        intent.putExtra("data", seller);
        intent.putExtra("delivery_mode", deliveryMode);
        intent.putExtra("emirate_id", emirateId);
        intent.putExtra("emirate_name", emirateName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * A count of zero hides the cart icon, the badge and the view-order bar. Otherwise the badge
     * shows the count, and the bar with count and amount appears only when the cart belongs to
     * this seller.
     */
    private void setCartBadge(int cartCnt, double cartAmt, boolean isSameSeller) {
        if (cartCnt == 0) {
            findViewById(R.id.imgCart).setVisibility(View.GONE);
            findViewById(R.id.layoutViewOrder).setVisibility(View.GONE);
            cartBadge.setVisibility(View.GONE);
        } else {
            findViewById(R.id.imgCart).setVisibility(View.VISIBLE);
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.setText(String.valueOf(cartCnt));

            if (isSameSeller) {
                findViewById(R.id.layoutViewOrder).setVisibility(View.VISIBLE);
                cartCount.setText(String.valueOf(cartCnt));
                // The amount goes through replaceArabicNumbers and is then placed into the
                // product_price format string.
                cartAmount.setText(String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(String.valueOf(cartAmt))));
            } else {
                findViewById(R.id.layoutViewOrder).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivery values show when home delivery is offered (BOTH or HOME_DELIVERY). The displayed
     * fee is always the first entry of the delivery fee list, and minimum order and average time
     * come from the seller.
     */
    private void setDeliveryInfo() {
        if (deliveryFeeType == AppConstants.DELIVERY_METHOD_BOTH || deliveryFeeType == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
            findViewById(R.id.layoutDeliveryValues).setVisibility(View.VISIBLE);
            minOrderValue.setText(String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(seller.getMin_order_amount())));

            deliveryTimeValue.setText(seller.getAvg_delivery_time());

            if (deliveryEmirateFees != null && deliveryEmirateFees.size() > 0) {
                EmirateModel emirateModel = deliveryEmirateFees.get(0);
                deliveryFeeValue.setText(String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(emirateModel.getDelivery_fee())));
            }
        } else {
            findViewById(R.id.layoutDeliveryValues).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from the given seller. It hides the delivery layout each time, so callers
     * that want it visible must call setDeliveryInfo afterwards.
     */
    private void setStoreDetails(User seller) {
        findViewById(R.id.layoutStoreDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutDeliveryValues).setVisibility(View.GONE);
        ratingBar.setRating(seller.getRating());
        storeName.setText(seller.getStore_name());

        if (seller.getUser_desc() == null || seller.getUser_desc().isEmpty()) {
            aboutSeller.setVisibility(View.GONE);
        } else {
            aboutSeller.setVisibility(View.VISIBLE);
        }
        aboutSeller.setText(seller.getUser_desc());

        // A status other than the three known values leaves the bullet and text as they were.
        if (seller.getMarket_status() == AppConstants.SELLER_STATUS_OPEN) {//open
            bulletView.setBackgroundResource(R.drawable.bg_round_corner_solid_green);
            storeStatus.setText(getString(R.string.status_open));
        } else if (seller.getMarket_status() == AppConstants.SELLER_STATUS_BUSY) {//Busy
            bulletView.setBackgroundResource(R.drawable.bg_round_corner_solid_red);
            storeStatus.setText(getString(R.string.status_busy));
        } else if (seller.getMarket_status() == AppConstants.SELLER_STATUS_CLOSED) {//closed
            bulletView.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
            storeStatus.setText(getString(R.string.status_closed));
        }

        String imgUrl = WebConstants.URL_IMAGE_STORE + seller.getCover_image();

        if (!seller.getCover_image().isEmpty()) {
            // The modified_at signature makes Glide treat a changed cover as a new image instead
            // of reusing its cached copy of the same URL. An empty cover name loads the bundled
            // default background.
            GlideApp.with(getThisActivity()).load(imgUrl).signature(new ObjectKey(seller.getModified_at())).placeholder(new ColorDrawable(Color.TRANSPARENT)).into(coverImage);
        } else {
            GlideApp.with(getThisActivity()).load(R.drawable.bg).placeholder(new ColorDrawable(Color.TRANSPARENT)).into(coverImage);
        }
    }

    /**
     * Applies the Arabic asset fonts only when a language has been chosen and it is "ar".
     * Otherwise the fonts set in the layout stay.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getThisActivity());
        boolean langSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (langSelected && lang.equals("ar")) {
            Typeface tf1 = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface tf = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface tf2 = Typeface.createFromAsset(getThisActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

            txtToolbarTitle.setTypeface(tf);
            storeName.setTypeface(tf);
            storeStatus.setTypeface(tf1);
            minOrderLabel.setTypeface(tf1);
            deliveryFeeLabel.setTypeface(tf1);
            deliveryTimeLabel.setTypeface(tf1);
            aboutSeller.setTypeface(tf1);

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this screen are resolved through the context that LocaleHelper.onAttach
        // returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Views must be looked up before getCartValue and setupFont use them. The lists are created
     * here because callApiGetProductList reads products.size() before any reply arrives.
     */
    void initViews() {
        progressBar = findViewById(R.id.actSellerDetailProgressBar);
        userLanguage = SessionVariables.getInstance(getThisActivity()).getUserLanguage();

        findViewById(R.id.layoutStoreDetails).setVisibility(View.GONE);
        coverImage = findViewById(R.id.imgSellerCover);
        storeName = findViewById(R.id.txtStoreName);
        ratingBar = findViewById(R.id.sellerRatingbar);
        storeStatus = findViewById(R.id.txtStoreStatus);
        bulletView = findViewById(R.id.txtBullet);
        minOrderValue = findViewById(R.id.txtMinOrderValue);
        minOrderLabel = findViewById(R.id.txtMinOrder);
        deliveryFeeValue = findViewById(R.id.txtDeliveryFeeValue);
        deliveryFeeLabel = findViewById(R.id.txtDeliveryFee);
        deliveryTimeValue = findViewById(R.id.txtDeliveryTimeValue);
        deliveryTimeLabel = findViewById(R.id.txtDeliveryTime);
        aboutSeller = findViewById(R.id.txtAboutSeller);

        recyclerView = findViewById(R.id.recyclerList);

        cartBadge = findViewById(R.id.txtCartBadge);
        cartCount = findViewById(R.id.txtCartCount);
        cartAmount = findViewById(R.id.txtCartAmount);
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        LinearLayoutManager llm = new LinearLayoutManager(getThisActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(onListScrollListener);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorOrange);//Setting color of refreshing

        findViewById(R.id.imgCart).setOnClickListener(this);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        // The back arrow image depends on the language. Languages other than en and ar keep the
        // layout default.
        if (userLanguage.equals("en")) {
            imgBack.setImageResource(R.drawable.icon_back_orange);
        } else if (userLanguage.equals("ar")) {
            imgBack.setImageResource(R.drawable.vector_smart_object);
        }

        findViewById(R.id.layoutViewOrder).setOnClickListener(this);
        findViewById(R.id.txtStoreChat).setOnClickListener(this);
        products = new ArrayList<>();
        pickupEmirateFees = new ArrayList<>();
        deliveryEmirateFees = new ArrayList<>();

        getCartValue();
        setupFont();
    }

    Activity getThisActivity() {
        return this;
    }

    /**
     * If the cart screen returns OK, this screen closes too. If product detail returns OK, the
     * cart bar is recomputed. Every other request or result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.INTENT_VIEW_CART) {//from cart screen
            if (resultCode == RESULT_OK) {
                onBackPressed();
                return;
            }
        } else if (requestCode == AppConstants.INTENT_PRODUCT_DETAIL) {
            if (resultCode != RESULT_OK) {
                return;
            }
        } else {
            return;
        }
        getCartValue();
    }

    /**
     * The cart icon and the view-order bar both open the cart for result. Chat opens a one-to-one
     * conversation with this seller's id and a second id of 0.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            onBackPressed();
        } else if (id == R.id.imgCart ||
                id == R.id.layoutViewOrder) {
            CartDetailActivity.openActivityForResult(getThisActivity(), AppConstants.INTENT_VIEW_CART);
        } else if (id == R.id.txtStoreChat) {
            OneToOneChatActivity.openActivity(getThisActivity(), seller.getId(), 0L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_detail);

        // The keys match those written by openActivity. A missing emirate id or delivery mode
        // reads as 0.
        seller = (User) getIntent().getSerializableExtra("data");
        emirateId = getIntent().getLongExtra("emirate_id", 0);
        emirateName = getIntent().getStringExtra("emirate_name");
        deliveryMode = getIntent().getIntExtra("delivery_mode", 0);
        initViews();

        // The request starts before the header is drawn from the intent seller, so the header
        // shows at once. The reply may later replace the seller and redraw the header.
        isRefresh = AppConstants.LIST_REFRESH_OFF;
        callApiGetProductList(isRefresh);
        setStoreDetails(seller);
    }

    /**
     * Delete actions from the product adapter are ignored here.
     */
    @Override
    public void onDelete(Object data, int position) {
    }

    /*
     *  SwipeRefresh method
     */
    @Override
    public void onRefresh() {
        // Because the field is ON, the reply replaces the whole list. The request still carries
        // the current row count as its offset, along with is_refresh.
        isRefresh = AppConstants.LIST_REFRESH_ON;
        callApiGetProductList(isRefresh);
    }

    @Override
    public void onResponse(int requestId, Object response, Exception error) {
        if (pendingRequests > 0) {
            pendingRequests--;
            progressBar.setVisibility(View.GONE);
        }
        // Cleared for every reply, success or error, so scroll paging can start again.
        isLoading = false;
        if (response != null) {
            // Only GET_PRODUCT_LIST_FROM_STORE is handled. The swipe indicator is stopped before the reply is
            // parsed.
            if (requestId == WebConstants.GET_PRODUCT_LIST_FROM_STORE) {
                swipeRefresh.setRefreshing(false);
                onResponseGetProductList(response);
            }
        } else {
            // With no response, both indicators are stopped, and an error is reported only if one
            // was given.
            swipeRefresh.setRefreshing(false);
            if (error != null)
                onErrorResponse(error);
        }
    }

    /**
     * Collects the delivery values to pass to product detail. When only pickup is offered, the
     * defaults "0", "0" and "" are sent. Trailing zeros are trimmed from fee and minimum order.
     * The INTENT_PRODUCT_DETAIL request code is what lets onActivityResult refresh the cart bar.
     */
    @Override
    public void onView(Object data, int position) {
        if (data == null) {
            return;
        }

        String deliveryFeeStr = "0";
        String minimumOrderStr = "0";
        String avgTimeStr = "";
        if (deliveryFeeType == AppConstants.DELIVERY_METHOD_BOTH || deliveryFeeType == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
            if (deliveryEmirateFees != null && deliveryEmirateFees.size() > 0) {
                EmirateModel emirateModel = deliveryEmirateFees.get(0);
                deliveryFeeStr = emirateModel.getDelivery_fee();
                deliveryFeeStr = Utility.formatTrailingZero(deliveryFeeStr);
            }
            minimumOrderStr = Utility.formatTrailingZero(seller.getMin_order_amount());
            avgTimeStr = seller.getAvg_delivery_time();
        }
        ProductDetailActivity.openActivityForResult(getThisActivity(), ((Products) data).getId(), emirateId, emirateName, deliveryFeeType, deliveryFeeStr, minimumOrderStr, avgTimeStr, AppConstants.INTENT_PRODUCT_DETAIL);
    }
}
