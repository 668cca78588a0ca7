/*
 * Collects a star rating and a text review for products, in one of two modes chosen in onCreate by
 * whether the intent has a "data" extra. Single mode, reached through openActivityForResult, rates
 * one product for one order, or edits an existing review, and returns RESULT_OK after a successful
 * send. Queue mode, reached through openActivity, walks a list of pending reviews: it sends the
 * head, removes it on success and shows the next until the list is empty. Both the add button and
 * the skip text send through callApiAddReview, and pendingApiCallCount blocks a second send until
 * onResponse arrives.
 */
package com.obtevan.reval.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsPendingReview;
import com.obtevan.reval.model.ProductsReview;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyProductReviewRequest;
import com.obtevan.reval.ws.responses.ProductResponse;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ProductRatingActivity extends Activity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = ProductRatingActivity.class.getSimpleName();
    /**
     * isSingleProduct is true when the intent has a "data" extra. isEditMode comes from the "edit"
     * extra and defaults to false.
     */
    boolean isSingleProduct, isEditMode;
    ProgressBar progressBar;
    Button addReviewButton;
    ImageView productImage;
    TextView productNameText;
    TextView sellerNameText;
    TextView skipReviewText;
    EditText feedbackEdit;
    SimpleRatingBar ratingBar;
    /**
     * Queue mode only: the head item is the one shown and the one sent.
     */
    ArrayList<ProductsPendingReview> pendingReviews;
    long orderId;
    Products product;
    /**
     * reviewRating and reviewText hold the values for the next send. They are set by
     * formValidation, or by a skip, which sets them to 0 and an empty string.
     */
    float reviewRating;
    String reviewText = "";
    /**
     * Greater than zero while a review request is in flight. It is raised here and lowered in
     * onResponse or when starting the request throws.
     */
    int pendingApiCallCount = 0;
    /**
     * Set only in edit mode. It fills the form and switches the button to its update label.
     */
    ProductsReview productReview;

    /**
     * The request code must match onResponse. In queue mode both the dish id and the order id come
     * from the head of pendingReviews, and the head's getId is used as the order id.
     */
    private void callApiAddReview() {
        // One review at a time: a tap before the answer would send the same item again.
        if (pendingApiCallCount > 0)
            return;
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingApiCallCount++;
                progressBar.setVisibility(View.VISIBLE);

                SessionVariables variables = SessionVariables.getInstance(getActivityContext());
                MyProductReviewRequest request = new MyProductReviewRequest(getActivityContext());
                request.setSecret_key("");
                request.setAccess_key("");

                if (isSingleProduct) {
                    // Single mode sends the product's id with the order id that onCreate resolved.
                    request.setDish_id(product.getId());
                    request.setOrder_id(orderId);
                } else {
                    request.setDish_id(pendingReviews.get(0).getDish_id());
                    request.setOrder_id(pendingReviews.get(0).getId());
                }
                request.setUser_id(variables.getSesstionUserId());
                request.setDish_review_count(reviewRating);
                request.setDish_review_text(reviewText);


                new WebserviceWrapper(getActivityContext(), request, this, true)
                        .new WebserviceCaller().execute(WebConstants.ADD_PRODUCT_REVIEW);

            } catch (Exception e) {
                // Undoes the in-flight count so that a later tap can retry.
                pendingApiCallCount--;
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            // Offline, only a toast is shown and the screen stays open, so the user can tap again.
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        }
    }

    /**
     * Copies the bar's rating and the trimmed feedback into the fields that callApiAddReview
     * sends. It returns true in every case, so tapping add always sends.
     */
    private boolean formValidation() {
        reviewRating = ratingBar.getRating();
        reviewText = feedbackEdit.getText().toString().trim();
        return (true);
    }

    private void initValues() {
        progressBar = findViewById(R.id.actProductRatingProgressBar);
        productImage = findViewById(R.id.imgProduct);
        productNameText = findViewById(R.id.txtProductName);
        sellerNameText = findViewById(R.id.txtSellerName);
        skipReviewText = findViewById(R.id.txtSkipReview);
        feedbackEdit = findViewById(R.id.edtFeedback);
        addReviewButton = findViewById(R.id.btnAddReview);
        ratingBar = findViewById(R.id.productRatingbar);
        addReviewButton.setOnClickListener(this);
        skipReviewText.setOnClickListener(this);
    }

    /**
     * Only an unknown host or a timeout produces a toast. Any other error is logged and the screen
     * stays as it is.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        Log.e(TAG, "api Exception : " + error.toString());

        if (error instanceof UnknownHostException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        else if (error instanceof SocketTimeoutException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
        else
            return;
    }

    /**
     * A FAILED status shows the server message and leaves the screen; in queue mode the remaining
     * items are not sent. On success, single mode returns RESULT_OK and finishes, and queue mode
     * moves on to the next item.
     */
    private void onResponseAddReview(Object response) {
        if (response != null) {
            try {
                ProductResponse responseService = (ProductResponse) response;
                if (responseService.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showToast(getActivityContext(), responseService.getMessage());
                    onBackPressed();
                } else {
                    if (isSingleProduct) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // The head is removed before showing the next item so that get(0) now
                        // points to it. For example, with three items the first success leaves
                        // two, and the third success leaves zero, which finishes the screen.
                        pendingReviews.remove(0);
                        setNextReviewDetail();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the list under "rating_data" with no "data" extra, so onCreate picks queue mode. It
     * is started without a request code, so no result comes back.
     */
    public static void openActivity(Activity activity, ArrayList<ProductsPendingReview> pendingReviews) {
        Intent intent = new Intent(activity, ProductRatingActivity.class);
        intent.putParcelableArrayListExtra("rating_data", pendingReviews);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    /**
     * The product under "data" selects single mode, and the order id is read back under
     * "order_id".
     */
    public static void openActivityForResult(Activity activity, Products product, long orderId, int requestCode) {
        Intent intent = new Intent(activity, ProductRatingActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("order_id", orderId);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    /**
     * No "order_id" extra is written here. With isEdit true, onCreate takes the order id from the
     * review; with isEdit false, it falls back to 0. The "rating_data" key carries a single review
     * here but a list in queue mode.
     */
    public static void openActivityForResult(Activity activity, Products product, ProductsReview
            productReview, int requestCode, boolean isEdit) {
        Intent intent = new Intent(activity, ProductRatingActivity.class);
        intent.putExtra("data", product);
        intent.putExtra("rating_data", productReview);
        intent.putExtra("edit", isEdit);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    private void setNextReviewDetail() {
        if (pendingReviews.size() == 0) {
            finish();
        } else {
            setProductDetailsFromArray(pendingReviews);
        }
    }

    /**
     * Clears the inputs first, then fills in the product and seller. The image signature uses
     * modified_at, so Glide loads a fresh image when that value changes instead of reusing a
     * cached one.
     */
    private void setProductDetails(Products product) {
        productNameText.setText(product.getTitle());
        sellerNameText.setText(String.format(getString(R.string.str_concate), product.getFirst_name(), product.getLast_name()));

        feedbackEdit.setText("");
        ratingBar.setRating(0.f);

        String profileUrl = WebConstants.URL_IMAGE_PROFLE + product.getProfile_image();

        GlideApp.with(getActivityContext()).load(profileUrl)
                .signature(new ObjectKey(product.getModified_at()))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into(productImage);

        // Runs after the clearing above, so the existing review's text and rating are not wiped.
        if (productReview != null) {
            setRatingOfUser();
        }
    }

    /**
     * Queue items show no seller name. Their image is keyed by created_at, and the inputs are
     * reset for each new item.
     */
    private void setProductDetailsFromArray(ArrayList<ProductsPendingReview> pendingReviewsList) {
        ProductsPendingReview pendingReview = pendingReviewsList.get(0);
        productNameText.setText(pendingReview.getTitle());
        sellerNameText.setVisibility(View.GONE);

        feedbackEdit.setText("");
        ratingBar.setRating(0.f);
        String profileUrl = WebConstants.URL_IMAGE_PROFLE + pendingReview.getMain_image();
        GlideApp.with(getActivityContext()).load(profileUrl)
                .signature(new ObjectKey(pendingReview.getCreated_at()))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into(productImage);
    }

    /**
     * Editing hides the skip option, since skipping would send a zero rating over the existing
     * review.
     */
    private void setRatingOfUser() {
        feedbackEdit.setText(productReview.getReview_text());
        ratingBar.setRating(productReview.getRating_count());
        skipReviewText.setVisibility(View.GONE);
        addReviewButton.setText(getString(R.string.update_review));
    }

    Activity getActivityContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Adds the slide-down exit animation, including when a failed send closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.translate, R.anim.translate_top_to_bottom);
    }

    /**
     * Clicks on any other view return early. Both handled cases fall through to a single send.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddReview:
                if (!formValidation())
                    return;
                break;

            case R.id.txtSkipReview:
                // A skip still sends a request, with a zero rating and empty text.
                reviewText = "";
                reviewRating = 0.f;
                break;

            default:
                return;
        }

        callApiAddReview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rating);

        initValues();

        isEditMode = getIntent().getBooleanExtra("edit", false);
        // The mode is decided only by whether a "data" extra is present.
        isSingleProduct = getIntent().hasExtra("data");

        if (isSingleProduct) {
            product = (Products) getIntent().getSerializableExtra("data");
            // This local hides the orderId field until it is assigned to the field below.
            long orderId = 0;

            if (isEditMode) {
                productReview = (ProductsReview) getIntent().getSerializableExtra("rating_data");
                // In edit mode the order id comes from the stored review, not from an intent
                // extra.
                orderId = productReview.getOrder_id();
            } else {
                orderId = getIntent().getLongExtra("order_id", 0);
            }

            this.orderId = orderId;
            setProductDetails(product);
        } else {
            pendingReviews = getIntent().getParcelableArrayListExtra("rating_data");
            setProductDetailsFromArray(pendingReviews);
        }
    }

    @Override
    public void onResponse(int requestCode, Object response, Exception error) {
        // Lowered on every callback, to match the single request that the guard in
        // callApiAddReview allows.
        pendingApiCallCount--;
        progressBar.setVisibility(View.GONE);

        if (response != null) {
            switch (requestCode) {
                case WebConstants.ADD_PRODUCT_REVIEW:
                    onResponseAddReview(response);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }
}
