/*
 * Shows one dish's detail screen and lets a customer add it to the local cart or a seller change
 * its stock, edit it or delete it. onCreate reads the dish id, emirate and delivery settings from
 * the intent or the session, then requests the detail; the reply fills the product, image slider
 * and review views and stores product, mediaList, reviews and pendingReview for later clicks.
 * Every click, the quantity dialog, the busy-seller dialog and the cart-conflict dialog share
 * onClick and onDialogSubmit, so they depend on the fields set by the latest reply and the latest
 * dialog. Edits and new ratings made on other screens come back through onActivityResult and
 * trigger a fresh detail request.
 */
package com.obtevan.reval.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.customcontrols.quickaction.ActionItem;
import com.obtevan.reval.customcontrols.quickaction.QuickAction;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.DateUtils;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.LocationUtils;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.helper.RealmHelper;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.mediazoom.MediaZoomActivity;
import com.obtevan.reval.model.CartModel;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.model.ProductsReview;
import com.obtevan.reval.myorder.ProductRatingActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyProductRequest;
import com.obtevan.reval.ws.responses.ProductResponse;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ProductDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    /**
     * qtyText, qtyAddButton, qtySubtractButton and dialogTitle are rebound each time
     * alertQuantitySelection builds a dialog, so onClick always reads the most recently shown
     * quantity dialog.
     */
    TextView sellerReviewText, reviewEmptyMsg, statusBullet, sellerStatus, qtyText, giveReviewButton, cartBadge, dialogTitle;

    ImageView sellerImage, reviewUserImage, qtyAddButton, qtySubtractButton, backImage;

    CircleIndicator imageIndicator;

    ViewPager imagePager;

    Button manageOrderButton;

    SwipeRefreshLayout swipeRefresh;

    private final String TAG = ProductDetailActivity.class.getSimpleName();

    /**
     * dishId is 0 when the intent has no "dish_id" extra; emirateId and emirateName are copied
     * into every cart row and compared with the current cart's emirate.
     */
    long dishId, emirateId;
    /**
     * deliveryFee and minOrder are kept as strings and parsed only in getCartModel, which strips
     * or converts characters before Double.parseDouble.
     */
    int deliveryMode;
    String deliveryFee, minOrder, deliveryTime, emirateName;
    /**
     * True when the session role is the seller role; it switches the main button, the overflow
     * menu, the distance line and the quantity limits between seller and customer behaviour.
     */
    boolean sellerMode;
    /**
     * Raised before each request is started and lowered in onResponse or when starting the request
     * throws.
     */
    int pendingApiCallCount = 0;

    Products product;
    ArrayList<ProductsReview> reviews;
    ArrayList<ProductsMedia> mediaList;
    /**
     * The dish's pending review from the detail reply; its order id is used to open the rating
     * screen, or to fill a zero order id on the user's existing review.
     */
    ProductsReview pendingReview;

    String language;

    ProgressBar progressBar;

    /**
     * cartConflictDialog is non-null only while the different-seller or different-emirate alert is
     * open; onDialogSubmit uses that to tell a cart replacement apart from other dialogs.
     */
    Dialog reviewsDialog, statusDialog, cartConflictDialog;

    /**
     * Set when the review list holds a review by the session user; giveReviewButton then opens
     * that review for editing instead of a new rating.
     */
    boolean hasUserReview;
    ProductsReview userReview;

    SimpleRatingBar productRatingBar, reviewRatingBar;
    TextView productName, productAvailability, productRate, description, sellerName,
            sellerJoinDate, aboutSeller, productDistance, deliveryFees, reviewsTitle,
            viewMoreReviews, reviewUserName, reviewDate, ratingReview;

    private TextView txtAboutTitle, txtDescriptionTitle, txtToolbarTitle;

    /**
     * Quantity shown when the quantity dialog opens; it starts at "1", is set to the stock in
     * seller mode by setProductDetails, and takes the dialog's value on submit.
     */
    String quantity = "1";

    Dialog qtyDialog = null;

    /**
     * Passes only the dish id; the cart fields then come from the session's emirate and delivery
     * method and from the detail reply's seller terms.
     */
    public static void openActivity(Activity activity, long dishId) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("dish_id", dishId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Presence of the "emirate_id" extra is what makes onCreate and onResponseGetProductDetail
     * keep these caller values instead of the session and reply values.
     */
    public static void openActivityForResult(Activity activity, long dishId, long emirateId, String emirateName,
                                             int deliverType, String deliverFee, String minAmount,
                                             String avg_delivery_time, int requestCode) {
        Intent intent = new Intent(activity, ProductDetailActivity.class);
        intent.putExtra("dish_id", dishId);
        intent.putExtra("emirate_id", emirateId);
        intent.putExtra("emirate_name", emirateName);
        intent.putExtra("delivery_mode", deliverType);
        intent.putExtra("delivery_fee", deliverFee);
        intent.putExtra("min_order", minAmount);
        intent.putExtra("delivery_time", avg_delivery_time);

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // dishId is read before initViews and the first request because callApiGetProductDetail
        // sends it.
        dishId = getIntent().getLongExtra("dish_id", 0);
        // The emirate and delivery extras come only through openActivityForResult. Through
        // openActivity the session's emirate and delivery method are used, and the fee, minimum
        // and time come from the detail reply.
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        if (getIntent().hasExtra("emirate_id")) {
            Bundle extras = getIntent().getExtras();
            assert extras != null;
            emirateId = extras.getLong("emirate_id");
            emirateName = extras.getString("emirate_name");
            deliveryMode = extras.getInt("delivery_mode");
            deliveryFee = extras.getString("delivery_fee");
            minOrder = extras.getString("min_order");
            deliveryTime = extras.getString("delivery_time");
        } else {
            emirateId = sessionVariables.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID);
            emirateName = sessionVariables.getStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME);
            deliveryMode = (int) sessionVariables.getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID);
        }

        // sellerMode must be set before initViews, which picks visible controls and button text
        // from it.
        sellerMode = (sessionVariables.getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_SELLER);

        initViews();
        callApiGetProductDetail();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Binds every view, hides the details layout until a detail reply arrives, and sets the
     * initial seller or customer layout; review views stay hidden until setSellerReviews finds at
     * least one review.
     */
    void initViews() {

        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());

        language = sessionVariables.getUserLanguage();

        progressBar = findViewById(R.id.actProductDetailProgressBar);
        findViewById(R.id.layoutProductDetails).setVisibility(View.GONE);

        productRatingBar = findViewById(R.id.productRatingbar);
        productName = findViewById(R.id.txtProductName);
        productAvailability = findViewById(R.id.txtProductAvailability);
        productRate = findViewById(R.id.txtProductRate);
        productDistance = findViewById(R.id.txtProductDistance);
        description = findViewById(R.id.txtDescription);
        sellerImage = findViewById(R.id.imgSeller);
        sellerName = findViewById(R.id.txtSellerName);
        sellerJoinDate = findViewById(R.id.txtSellerJoinDate);
        aboutSeller = findViewById(R.id.txtAboutSeller);
        imagePager = findViewById(R.id.viewPagerImage);
        manageOrderButton = findViewById(R.id.btnManageOrder);
        deliveryFees = findViewById(R.id.txtProductDeliveryFees);
        reviewsTitle = findViewById(R.id.txtReviewsTitle);
        viewMoreReviews = findViewById(R.id.btnViewMoreReviews);
        giveReviewButton = findViewById(R.id.btnGiveReview);
        reviewUserImage = findViewById(R.id.imgReviewUser);
        reviewUserName = findViewById(R.id.txtReviewUserName);
        reviewDate = findViewById(R.id.txtReviewDate);
        reviewRatingBar = findViewById(R.id.userReviewRatingbar);
        ratingReview = findViewById(R.id.txtRatingReview);
        sellerReviewText = findViewById(R.id.txtSellerReview);
        reviewEmptyMsg = findViewById(R.id.txtReviewEmptyMsg);
        cartBadge = findViewById(R.id.txtCartBadge);
        imageIndicator = findViewById(R.id.imgIndicator);
        statusBullet = findViewById(R.id.txtBullet);
        sellerStatus = findViewById(R.id.txtSellerStatus);
        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtDescriptionTitle = findViewById(R.id.txtDescriptionTitle);
        txtAboutTitle = findViewById(R.id.txtAboutTitle);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorOrange);

        findViewById(R.id.imgOverflow).setOnClickListener(this);
        manageOrderButton.setOnClickListener(this);
        viewMoreReviews.setOnClickListener(this);
        giveReviewButton.setOnClickListener(this);
        viewMoreReviews.setVisibility(View.GONE);
        giveReviewButton.setVisibility(View.GONE);

        reviewUserImage.setVisibility(View.GONE);
        reviewUserName.setVisibility(View.GONE);
        reviewDate.setVisibility(View.GONE);
        reviewRatingBar.setVisibility(View.GONE);
        ratingReview.setVisibility(View.GONE);
        sellerReviewText.setVisibility(View.GONE);

        deliveryFees.setVisibility(View.GONE);

        // Both branches show the reviews title; only the customer branch shows the empty-review
        // message, the distance line and the add-to-cart text, and resets the cart badge.
        if (sellerMode) {
            reviewsTitle.setVisibility(View.VISIBLE);
            reviewEmptyMsg.setVisibility(View.GONE);
            manageOrderButton.setText(getString(R.string.manage_quantity));
            productDistance.setVisibility(View.GONE);
            findViewById(R.id.imgOverflow).setVisibility(View.VISIBLE);
            cartBadge.setVisibility(View.GONE);
        } else {
            reviewsTitle.setVisibility(View.VISIBLE);
            reviewEmptyMsg.setVisibility(View.VISIBLE);
            manageOrderButton.setText(getString(R.string.add_to_cart));
            productDistance.setVisibility(View.VISIBLE);
            findViewById(R.id.imgOverflow).setVisibility(View.GONE);
            setCartBadge(0);
        }

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        // Only "en" and "ar" swap the back icon; any other language keeps the layout's default
        // image.
        if (language.equals("en")) {
            backImage.setImageResource(R.drawable.icon_back_orange);
        } else if (language.equals("ar")) {
            backImage.setImageResource(R.drawable.vector_smart_object);
        }
        setupFont();
    }

    Activity getActivityContext() {
        return this;
    }

    /*BIND IMAGE SLIDER*/
    private void bindImageSlider(ArrayList<ProductsMedia> mediaList) {
        if (mediaList == null) {
            Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
            return;
        }

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getActivityContext(), mediaList, new DefaultListCallBack() {
            @Override
            public void onDelete(Object object, int position) {
            }

            @Override
            public void onView(Object object, int position) {

                if (ProductDetailActivity.this.mediaList != null && ProductDetailActivity.this.mediaList.size() > 0) {
                    int currentPosition = imagePager.getCurrentItem();
                    openMediaZoomScreen(getActivityContext(), ProductDetailActivity.this.mediaList, currentPosition);
                }
            }
        });

        imagePager.setAdapter(pagerAdapter);
        imageIndicator.setViewPager(imagePager);
    }
    /*BIND IMAGE SLIDER*/

    /* PRODUCT REVIEW */
    public void dialogViewMoreReviews(Context context) {
        try {

            // The dialog is built on the first call only and then reused, so its list is the copy
            // of reviews taken at that time; callers check reviews.size() > 1 first so remove(0)
            // leaves at least one item.
            if (reviewsDialog == null) {
                reviewsDialog = new Dialog(context, R.style.CustomDialogTheme);
                reviewsDialog.setContentView(R.layout.layout_dialog_list);
                reviewsDialog.setCancelable(true);

                RecyclerView recyclerView = reviewsDialog.findViewById(R.id.recyclerViewDialog);

                ArrayList<ProductsReview> tempReviews = new ArrayList<>();
                tempReviews.addAll(reviews);
                tempReviews.remove(0);
                AdapterProductReviewList adapter = new AdapterProductReviewList(getActivityContext(), tempReviews);
                recyclerView.setAdapter(adapter);
            }

            reviewsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*PRODUCT REVIEW*/

    /* UTILITY*/
    public void openMediaZoomScreen(Activity activity, ArrayList<ProductsMedia> mediaList, int position) {
        MediaZoomActivity.openActivityForResult(activity, mediaList, position);
    }

    /**
     * Only unknown-host and socket-timeout errors get a toast; any other exception just stops the
     * progress bar and refresh indicator.
     */
    private void onErrorResponse(Exception exception) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (exception instanceof UnknownHostException) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        } else if (exception instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
        }
    }
    /*UTILITY*/

    @Override
    public void onResponse(int requestId, Object object, Exception error) {
        pendingApiCallCount--;
        progressBar.setVisibility(View.GONE);

        if (object != null) {
            switch (requestId) {
                case WebConstants.GET_PRODUCT_DETAIL:
                    swipeRefresh.setRefreshing(false);
                    onResponseGetProductDetail(object);
                    break;

                case WebConstants.DELETE_PRODUCT:
                    onResponseDeleteProduct(object);
                    break;

                case WebConstants.UPDATE_PRODUCT_QUANTITY:
                    onResponseUpdateQuantity(object);
                    break;
            }
        } else {
            swipeRefresh.setRefreshing(false);
            if (error != null) {
                onErrorResponse(error);
            }
        }
    }

    /**
     * A FAILED status shows the server message and leaves the screen; otherwise the reply becomes
     * the source for the product, slider and reviews.
     */
    private void onResponseGetProductDetail(Object object) {
        if (object != null) {
            try {
                ProductResponse response = (ProductResponse) object;

                if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {

                    ViewUtils.showToast(getActivityContext(), response.getMessage());
                    onBackPressed();

                } else {
                    product = response.getDish();
                    // Without the caller's extras, the seller's delivery fee, minimum order and
                    // delivery time come from the dish itself so getCartModel still has values.
                    if (!getIntent().hasExtra("emirate_id")) {
                        deliveryFee = String.valueOf(product.getDelivery_fee());
                        minOrder = product.getMin_order_amount();
                        deliveryTime = product.getAvg_delivery_time();
                    }
                    pendingReview = response.getDish_Pending_Review();
                    // setProductDetails runs before setSellerReviews so the edit-review state set
                    // there can replace the give-review state set here.
                    setProductDetails(response.getDish());

                    mediaList = response.getDish_Media();
                    bindImageSlider(mediaList);

                    reviews = response.getDish_Review();
                    setSellerReviews(reviews);
                }
            } catch (Exception e) {
                e.printStackTrace();
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Fills the product and seller views; in customer mode it also computes the distance from the
     * session's stored coordinates to the dish's coordinates and shows it with
     * Utility.formatDecimal.
     */
    private void setProductDetails(Products product) {

        findViewById(R.id.layoutProductDetails).setVisibility(View.VISIBLE);

        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());

        productRatingBar.setRating(product.getRatings());
        productName.setText(product.getTitle());
        productRate.setText(String.format(getString(R.string.product_price), SessionVariables.replaceArabicNumbers(Utility.formatTrailingZero(product.getPrice()))));
        // The fee's digits are converted to ASCII before formatTwoDecimal formats the value for
        // the delivery-fee string.
        deliveryFees.setText(String.format(getString(R.string.str_format_delivery_fee), Utility.formatTwoDecimal(SessionVariables.replaceArabicNumbers(String.valueOf(product.getDelivery_fee())))));
        description.setText(product.getDescription());
        sellerName.setText(product.getStore_name());
        sellerJoinDate.setText(SessionVariables.replaceArabicNumbers(DateUtils.dateMMddYYYY(product.getSeller_join_date())));

        aboutSeller.setText(product.getUser_desc() == null ? "" : product.getUser_desc());
        productAvailability.setText(String.format(getString(R.string.str_format_available_string), SessionVariables.replaceArabicNumbers(String.valueOf(product.getQuantity()))));

        // load profile image
        String url = WebConstants.URL_IMAGE_PROFLE + product.getProfile_image();
        // The seller's modified_at value is the Glide cache signature, so a changed timestamp
        // forces a fresh download of the profile image.
        GlideApp.with(getActivityContext())
                .load(url)
                .signature(new ObjectKey(product.getModified_at()))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into(sellerImage);

        // A seller opens the quantity dialog at the current stock, while a customer keeps the last
        // chosen quantity, initially "1".
        if (sellerMode) {
            quantity = String.valueOf(product.getQuantity());
        } else {
            double distance = LocationUtils.distanceFrom(Double.parseDouble(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE)), Double.parseDouble(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE)),
                    product.getLatitude(), product.getLongitude());
            productDistance.setText(String.format(getString(R.string.distance_miles), Utility.formatDecimal(distance)));
        }

        // Only the open, busy and closed statuses change the bullet and label; any other value
        // leaves them as the layout or previous reply set them.
        if (this.product.getMarket_status() == AppConstants.SELLER_STATUS_OPEN) {
            statusBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_green);
            sellerStatus.setText(getString(R.string.status_open));
        } else if (this.product.getMarket_status() == AppConstants.SELLER_STATUS_BUSY) {
            statusBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_red);
            sellerStatus.setText(getString(R.string.status_busy));

        } else if (this.product.getMarket_status() == AppConstants.SELLER_STATUS_CLOSED) {
            statusBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
            sellerStatus.setText(getString(R.string.status_closed));
        }

        if (this.product.isIs_pending_review() && !sellerMode) {
            giveReviewButton.setVisibility(View.VISIBLE);
        } else {
            giveReviewButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first review inline and marks whether the session user has reviewed; with a null
     * or empty list it only shows the empty message and returns, leaving the inline review views
     * as they were.
     */
    private void setSellerReviews(ArrayList<ProductsReview> reviews) {
        if (reviews == null || reviews.size() == 0) {
            reviewEmptyMsg.setVisibility(View.VISIBLE);
            return;
        }

        long user_id = SessionVariables.getInstance(getActivityContext()).getSesstionUserId();
        // The loop stops at the first review whose user id matches the session user; that review
        // becomes the one opened for editing.
        for (ProductsReview review : reviews) {
            if (user_id == review.getUser_id()) {
                userReview = review;
                giveReviewButton.setVisibility(View.VISIBLE);
                giveReviewButton.setText(getString(R.string.edit_review));
                hasUserReview = true;
                break;
            }
        }

        reviewEmptyMsg.setVisibility(View.GONE);

        // For example three reviews show one inline and two in the view-more dialog; with exactly
        // one review the view-more button stays hidden.
        if (reviews.size() > 1) {
            viewMoreReviews.setVisibility(View.VISIBLE);
        }

        reviewUserImage.setVisibility(View.VISIBLE);
        reviewUserName.setVisibility(View.VISIBLE);
        reviewDate.setVisibility(View.VISIBLE);
        reviewRatingBar.setVisibility(View.VISIBLE);
        ratingReview.setVisibility(View.VISIBLE);
        sellerReviewText.setVisibility(View.VISIBLE);

        // load image
        ProductsReview review = reviews.get(0);
        String url = WebConstants.URL_IMAGE_PROFLE + review.getProfile_image();
        GlideApp.with(getActivityContext())
                .load(url)
                .signature(new ObjectKey(review.getCreated_at()))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into(reviewUserImage);

        // The reviewer name reads as the "you" string when the first review belongs to the session
        // user.
        reviewUserName.setText(SessionVariables.getInstance(getActivityContext()).getSesstionUserId() == review.getUser_id() ? getString(R.string.you) : review.getUsername());
        reviewDate.setText(SessionVariables.replaceArabicNumbers(DateUtils.dateMMddYYYY(review.getCreated_at())));
        reviewRatingBar.setRating(review.getRating_count());
        // The rating count is formatted, then its Arabic-Indic digits are mapped to ASCII by this
        // class's replaceArabicNumbers.
        ratingReview.setText(String.format(getString(R.string.str_rating_product_review), replaceArabicNumbers(Utility.formatTrailingZero(review.getRating_count()))));
        sellerReviewText.setText(review.getReview_text());
    }

    // click
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.btnViewMoreReviews:
                // Clicks on product-dependent actions are ignored until a detail reply has set
                // product.
                if (product == null)
                    return;
                if (reviews != null && reviews.size() > 1)
                    dialogViewMoreReviews(getActivityContext());
                break;

            case R.id.btnGiveReview:
                if (product == null)
                    return;
                // Editing an existing review opens the rating screen in edit mode; if that review
                // has order id 0, the pending review's order id is copied into it first.
                if (hasUserReview) {
                    ProductsReview review = userReview;
                    if (review == null) {
                        return;
                    }
                    if (review.getOrder_id() == 0) {
                        ProductsReview pendingReviewInfo = pendingReview;
                        if (pendingReviewInfo != null) {
                            review.setOrder_id(pendingReviewInfo.getOrder_id());
                        }
                    }
                    ProductRatingActivity.openActivityForResult(getActivityContext(), product, review, AppConstants.REQUEST_GIVE_RATING, true);
                    return;
                }

                // A new rating needs both a pending-review record and the dish's pending-review
                // flag.
                if (pendingReview != null && product.isIs_pending_review()) {
                    ProductRatingActivity.openActivityForResult(getActivityContext(), product, pendingReview.getOrder_id(), AppConstants.REQUEST_GIVE_RATING);
                }
                break;

            case R.id.btnManageOrder:
                if (product == null)
                    return;
                // CUSTOMER
                if (!sellerMode && product.getMarket_status() == AppConstants.SELLER_STATUS_BUSY) {
                    alertSellerStatusConfirmation(getActivityContext());
                    return;
                } else if (!sellerMode && product.getMarket_status() == AppConstants.SELLER_STATUS_CLOSED) {
                    ViewUtils.showAlertWithSingleButton(getActivityContext(), getString(R.string.message_customer_seller_not_available), true, null);
                    return;
                }


                alertQuantitySelection(getActivityContext(), quantity);

                break;

            case R.id.btnQtyAdd:

                // Customers cannot step past the stock, while sellers can raise the stock without
                // limit. For example stock 3 and shown 3 gives the alert; shown 2 becomes 3.
                int quantity = Integer.parseInt(qtyText.getText().toString());
                int availableQuantity = product.getQuantity();
                if (!sellerMode && quantity >= availableQuantity) {
                    ViewUtils.showAlertWithSingleButton(getActivityContext(), String.format(getString(R.string.str_quantity_selection_order), availableQuantity), true, null);
                    return;
                }
                quantity += 1;
                qtyText.setText(String.valueOf(quantity));

                // Any value above 1 can be decreased, so the minus icon switches to its selected
                // look.
                qtySubtractButton.setImageResource(R.drawable.icon_qty_minus_selected);
                break;

            case R.id.btnQtySubtract:
                int tempQuantity = Integer.parseInt(qtyText.getText().toString());
                // The value never goes below 1; reaching 1 switches the minus icon back to its
                // plain look.
                if (tempQuantity > 1) {
                    tempQuantity -= 1;
                    if (tempQuantity == 1) {
                        qtySubtractButton.setImageResource(R.drawable.icon_qty_minus);
                    }
                    qtyText.setText(String.valueOf(tempQuantity));
                }
                break;

            case R.id.btnQtySubmit:
                qtyDialog.dismiss();
                // The chosen quantity is stored before either branch so the next dialog opens with
                // it even if the cart add fails.
                this.quantity = qtyText.getText().toString();
                if (sellerMode) {
                    callApiUpdateQuantity(dishId);
                } else {
                    // A customer needs a positive session user id to add to the cart; otherwise
                    // the login alert is shown and nothing is saved.
                    if (SessionVariables.getInstance(getActivityContext()).getSesstionUserId() <= 0) {
                        ViewUtils.showLoginRequiredAlert(getActivityContext());
                        return;
                    }
                    int quantitySelected = Integer.parseInt(qtyText.getText().toString());
                    int availableQuan = product.getQuantity();
                    // The stock is checked again on submit because a seller-side refresh could
                    // have lowered it since the dialog opened.
                    if (quantitySelected > availableQuan) {
                        ViewUtils.showAlertWithSingleButton(getActivityContext(), String.format(getString(R.string.str_quantity_selection_order), availableQuan), true, null);
                        return;
                    }
                    addProductToCart(quantitySelected);
                }
                break;

            // The busy-seller dialog's continue button drops the dialog and opens the quantity
            // dialog at the stored quantity.
            case R.id.alert_btnYes:
                statusDialog.dismiss();
                statusDialog = null;
                if (product == null)
                    return;

                alertQuantitySelection(getActivityContext(), this.quantity);
                break;

            case R.id.alert_btnNo:
                statusDialog.dismiss();
                statusDialog = null;
                break;

            case R.id.imgOverflow:
                if (sellerMode)
                    popupMenuProduct(v);
                break;
        }
    }

    /**
     * The local cart holds one seller and one emirate at a time; a matching dish adds to its row,
     * a new dish adds a row, and a different seller or emirate shows a two-button alert whose
     * submit goes to onDialogSubmit.
     */
    private void addProductToCart(int quantitySelected) {

        CartTableRealmMethod cartRealm = new CartTableRealmMethod(getActivityContext());
        CartRealm cartRealmModel = cartRealm.getCurrentCartDetail(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
        if (cartRealmModel != null) {
            if (cartRealmModel.getChef_id() == product.getChef_id()) {
                if (cartRealmModel.getEmirate_id() == emirateId) {

                    // When the dish is already in the cart the quantities are summed and checked
                    // against stock. For example 2 in the cart plus 3 chosen is 5; with stock 4
                    // that shows the alert and saves nothing.
                    CartRealm cartRealmItem = cartRealm.getCartItemById(SessionVariables.getInstance(getActivityContext()).getSesstionUserId(), this.dishId);
                    if (cartRealmItem != null) {
                        int tempQty = cartRealmItem.getQty() + quantitySelected;

                        if (tempQty <= product.getQuantity()) {
                            CartModel cartModel = getCartModel(tempQty);
                            // Reusing the existing row's id makes addCartItem update that row
                            // instead of adding a second row for the same dish.
                            cartModel.setId(cartRealmItem.getId());
                            cartRealm.addCartItem(cartModel);
                            navigateToStoreDetail();
                        } else {
                            ViewUtils.showAlertWithSingleButton(getActivityContext(), String.format(getString(R.string.str_quantity_selection_order), product.getQuantity()), true, null);
                        }
                    } else {
                        CartModel cartModel = getCartModel(quantitySelected);
                        cartRealm.addCartItem(cartModel);
                        navigateToStoreDetail();
                    }
                } else {
                    // Same seller but another emirate: the alert names the cart's emirate.
                    cartConflictDialog = ViewUtils.showAlertWithTwoButton(getActivityContext(), String.format(getString(R.string.alert_different_seller), cartRealmModel.getEmirate_name()), false, this);
                }
            } else {

                cartConflictDialog = ViewUtils.showAlertWithTwoButton(getActivityContext(), String.format(getString(R.string.alert_different_seller), cartRealmModel.getChef_name()), false, this);
            }
        } else {
            CartModel cartModel = getCartModel(quantitySelected);
            cartRealm.addCartItem(cartModel);
            navigateToStoreDetail();
        }
        // The cart helper's database is closed on every path, including after the conflict alert
        // is shown.
        cartRealm.closeDB();
    }

    /**
     * Builds a cart row from the loaded product and the activity's delivery fields; it needs
     * product, deliveryFee and minOrder to be set first.
     */
    private CartModel getCartModel(int quantitySelected) {
        CartModel cartModel = new CartModel();
        cartModel.setUser_id(SessionVariables.getInstance(getActivityContext()).getSesstionUserId());
        cartModel.setChef_id(product.getChef_id());
        cartModel.setChef_name(product.getStore_name());
        cartModel.setDelivery_mode(deliveryMode);
        // Every character other than an ASCII digit or a dot is removed before parsing, so "5.00
        // fee" becomes "5.00" and then 5.0.
        cartModel.setDelivery_fees(Double.parseDouble(SessionVariables.replaceArabicNumbers(deliveryFee.replaceAll("[^\\d.]", ""))));
        cartModel.setMin_order_amount(Double.parseDouble(SessionVariables.replaceArabicNumbers(minOrder)));
        cartModel.setAvg_delivery_time(deliveryTime);
        cartModel.setDish_id(dishId);
        cartModel.setDish_name(product.getTitle());
        cartModel.setEmirate_id(emirateId);
        cartModel.setEmirate_name(emirateName);
        cartModel.setPrice(Double.parseDouble(product.getPrice()));
        cartModel.setQty(quantitySelected);
        return cartModel;
    }

    /**
     * Returns RESULT_OK to the caller and closes the screen after a successful cart add.
     */
    private void navigateToStoreDetail() {
        setResult(RESULT_OK);
        finish();
    }

    /*QUANTITY SELECTOR DIALOG*/
    public void alertQuantitySelection(Context context, String quantity) {
        try {
            qtyDialog = new Dialog(context, R.style.CustomDialogTheme);
            qtyDialog.setContentView(R.layout.layout_qty_selection);
            qtyDialog.setCancelable(true);

            qtyAddButton = qtyDialog.findViewById(R.id.btnQtyAdd);
            qtySubtractButton = qtyDialog.findViewById(R.id.btnQtySubtract);
            qtyText = qtyDialog.findViewById(R.id.txtQty);
            dialogTitle = qtyDialog.findViewById(R.id.txtDialogTitle);

            Button submitButton = qtyDialog.findViewById(R.id.btnQtySubmit);
            submitButton.setOnClickListener(this);


            SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
            boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
            String language = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

            Typeface mediumTypeFace;
            Typeface condensedBold;
            // Arabic fonts apply only when a language was explicitly chosen and it is "ar"; the
            // same check is used by setupFont.
            if (isLanguageSelected && language.equals("ar")) {

                mediumTypeFace = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                condensedBold = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");

                dialogTitle.setTypeface(condensedBold);
                submitButton.setTypeface(mediumTypeFace);
            }

            // Only customers get the select-quantity title; sellers keep the layout's title.
            if (!sellerMode)
                dialogTitle.setText(R.string.select_quantity);

            qtyAddButton.setOnClickListener(this);
            qtySubtractButton.setOnClickListener(this);

            qtyText.setText(quantity);

            qtyDialog.show();
            // At 1 or below the minus icon shows as not usable, above 1 as usable, matching the
            // subtract rule in onClick.
            if (Integer.parseInt(quantity) <= 1) {
                qtySubtractButton.setImageResource(R.drawable.icon_qty_minus);
            } else {
                qtySubtractButton.setImageResource(R.drawable.icon_qty_minus_selected);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*QUANTITY SELECTOR DIALOG*/

    /*CUSTOMER MANAGE PRODUCT ALERT*/
    public void alertSellerStatusConfirmation(Context context) {
        try {
            statusDialog = new Dialog(context, R.style.CustomDialogTheme);
            statusDialog.setContentView(R.layout.layout_alertview);
            statusDialog.setCancelable(true);

            TextView txtMsg = statusDialog.findViewById(R.id.alert_txtMsg);
            txtMsg.setText(getString(R.string.seller_busy_msg));

            Button btnYes = statusDialog.findViewById(R.id.alert_btnYes);
            btnYes.setText(getString(R.string.str_continue));

            Button btnNo = statusDialog.findViewById(R.id.alert_btnNo);
            btnNo.setText(getString(R.string.cancel));

            statusDialog.findViewById(R.id.txtTitle).setVisibility(View.GONE);
            statusDialog.findViewById(R.id.divider).setVisibility(View.GONE);


            statusDialog.findViewById(R.id.alert_btnYes).setOnClickListener(this);
            statusDialog.findViewById(R.id.alert_btnNo).setOnClickListener(this);

            statusDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*CUSTOMER MANAGE PRODUCT ALERT*/

    /*SHOW CART BADGE FOR CUSTOMER*/
    private void setCartBadge(int size) {

        if (!sellerMode) {
            if (size == 0) {
                findViewById(R.id.imgOverflow).setVisibility(View.GONE);
                cartBadge.setVisibility(View.GONE);
            } else {
                findViewById(R.id.imgOverflow).setVisibility(View.VISIBLE);
                cartBadge.setVisibility(View.VISIBLE);
                cartBadge.setText(String.valueOf(size));
            }
        }
    }
    /*SHOW CART BADGE FOR CUSTOMER*/

    /*DIALOG METHODS*/
    @Override
    public void onDialogCancel() {
        cartConflictDialog = null;
    }

    @Override
    public void onDialogSubmit() {
        if (cartConflictDialog != null) {
            RealmHelper realmHelper1 = new RealmHelper(getActivityContext());
            realmHelper1.dropTable(CartRealm.class);
            realmHelper1.getRealm().close();
            addProductToCart(Integer.parseInt(qtyText.getText().toString()));
            cartConflictDialog = null;
        } else
            onBackPressed();
    }

    @Override
    public void onRefresh() {
        callApiGetProductDetail();
    }
    /*DIALOG METHODS*/

    /* POPUP MENU FOR SELLER MANGE PRODUCT OPTIONS*/
    public void popupMenuProduct(View view) {
        ActionItem edtItem = new ActionItem(AppConstants.QB_EDIT, getString(R.string.edit_product), R.drawable.icon_edit);
        ActionItem viewItem = new ActionItem(AppConstants.QB_STATUS, getString(R.string.product_status), R.drawable.icon_view);
        ActionItem deleteItem = new ActionItem(AppConstants.QB_DELETE, getString(R.string.delete_product), R.drawable.icon_delete);

        QuickAction quickAction = new QuickAction(getActivityContext(), QuickAction.VERTICAL);
        quickAction.addActionItem(edtItem);
        quickAction.addActionItem(viewItem);
        quickAction.addActionItem(deleteItem);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(ActionItem source) {

                if (product == null) {
                    return;
                }

                switch (source.getActionId()) {
                    case AppConstants.QB_EDIT:
                        AddProductActivity.openActivityForResult(getActivityContext(), true, dishId);
                        break;
                    case AppConstants.QB_DELETE:
                        if (sellerMode)
                            callApiDeleteProduct(dishId);
                        break;
                    case AppConstants.QB_STATUS:
                        ProductStatusActivity.openActivity(getActivityContext(), dishId, product);
                        break;
                }
            }

        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        quickAction.show(view);
    }
    /* POPUP MENU FOR SELLER MANGE PRODUCT OPTIONS*/

    /*API CALLS*/
    private void callApiUpdateQuantity(long productId) {
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingApiCallCount++;

                progressBar.setVisibility(View.VISIBLE);

                MyProductRequest request = new MyProductRequest(getActivityContext());
                request.setDishId(productId);
                request.setDishQty(quantity);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.UPDATE_PRODUCT_QUANTITY);

            } catch (Exception e) {
                // If starting the request throws, the pending count and progress bar are rolled
                // back since no reply will arrive.
                pendingApiCallCount--;
                progressBar.setVisibility(View.GONE);

            }

        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * A FAILED status shows the message in a plain alert and keeps the screen; success shows a
     * single-button alert with this activity as its callback.
     */
    private void onResponseUpdateQuantity(Object object) {
        if (object == null)
            return;

        try {
            ProductResponse response = (ProductResponse) object;

            if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {
                ViewUtils.showAlertMsg(getActivityContext(), null, response.getMessage());
                return;
            }

            ViewUtils.showAlertWithSingleButton(getActivityContext(), response.getMessage(), false, this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes the dish on the server; the reply goes through onResponse to
     * onResponseDeleteProduct.
     */
    private void callApiDeleteProduct(long product_id) {
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingApiCallCount++;
                progressBar.setVisibility(View.VISIBLE);

                MyProductRequest request = new MyProductRequest(getActivityContext());
                request.setDishId(product_id);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.DELETE_PRODUCT);

            } catch (Exception e) {
                pendingApiCallCount--;
                progressBar.setVisibility(View.GONE);
            }

        } else {
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * Mirrors onResponseUpdateQuantity: a failure message keeps the screen, while a success
     * message uses this activity as the dialog callback.
     */
    private void onResponseDeleteProduct(Object object) {
        if (object == null)
            return;

        try {
            ProductResponse response = (ProductResponse) object;

            if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {
                ViewUtils.showAlertMsg(getActivityContext(), null, response.getMessage());
                return;
            }

            ViewUtils.showAlertWithSingleButton(getActivityContext(), response.getMessage(), false, this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Requests the dish with the session user id, which lets the reply carry that user's pending
     * review; without a connection it stops the refresh spinner and shows a toast instead.
     */
    private void callApiGetProductDetail() {
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingApiCallCount++;
                progressBar.setVisibility(View.VISIBLE);

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                MyProductRequest request = new MyProductRequest(getActivityContext());
                request.setUser_id(sessionVariables.getSesstionUserId());
                request.setDishId(dishId);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_PRODUCT_DETAIL);

            } catch (Exception e) {
                pendingApiCallCount--;
                progressBar.setVisibility(View.GONE);

            }

        } else {
            swipeRefresh.setRefreshing(false);
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }
    /*API CALLS*/

    public String replaceArabicNumbers(String input) {
        return input.replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9")
                .replaceAll("٠", "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An edit or a new rating returning RESULT_OK reloads the detail so the screen shows the
        // updated dish and reviews.
        if (requestCode == AppConstants.REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            callApiGetProductDetail();
        } else if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (requestCode == AppConstants.REQUEST_GIVE_RATING && resultCode == Activity.RESULT_OK) {
            callApiGetProductDetail();
        }
    }

    /**
     * Applies the Arabic typefaces to the main screen's titles, labels and button only when the
     * chosen language is "ar"; otherwise the layout's fonts stay.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String language = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        Typeface mediumTypeFace;
        Typeface condensedBold;
        if (isLanguageSelected && language.equals("ar")) {

            mediumTypeFace = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            condensedBold = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");

            txtToolbarTitle.setTypeface(condensedBold);
            productAvailability.setTypeface(mediumTypeFace);
            productName.setTypeface(mediumTypeFace);
            txtDescriptionTitle.setTypeface(mediumTypeFace);
            txtAboutTitle.setTypeface(mediumTypeFace);
            sellerName.setTypeface(mediumTypeFace);
            sellerStatus.setTypeface(mediumTypeFace);
            manageOrderButton.setTypeface(mediumTypeFace);
            reviewsTitle.setTypeface(mediumTypeFace);
            reviewEmptyMsg.setTypeface(mediumTypeFace);
        }
    }
}
