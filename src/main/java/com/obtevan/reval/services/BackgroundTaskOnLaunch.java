/*
 * Fetches the signed-in user's products still awaiting review and rebroadcasts them inside the
 * app. startProcess starts the service from an Activity, and onHandleIntent, which IntentService
 * runs on its worker thread, stores the service as context before calling
 * callApiGetRemainingReviewList. That method sends a MyProductRequest carrying the session user id
 * through WebserviceWrapper. The reply returns through onResponse to onResponseGetPendingReview,
 * which broadcasts a non-empty list as "bg_task" with "rating_data".
 */
package com.obtevan.reval.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.model.ProductsPendingReview;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyProductRequest;
import com.obtevan.reval.ws.responses.ProductPendingReviewResponse;

import java.util.ArrayList;

public class BackgroundTaskOnLaunch extends IntentService implements WebserviceWrapper.WebserviceResponse {

    private final String TAG = BackgroundTaskOnLaunch.class.getSimpleName();
    /**
     * Assigned in onHandleIntent before the request is built; the connectivity check, session
     * lookup and final broadcast all read it, so it must be set first.
     */
    Context context;


    /**
     * No-argument constructor the platform uses to create the service; the name labels
     * IntentService's worker thread.
     */
    public BackgroundTaskOnLaunch() {
        super("BackgroundTaskOnLaunch");
    }

    public BackgroundTaskOnLaunch(String name) {
        super(name);
    }


    public static void startProcess(Activity context) {
        Intent mServiceIntent = new Intent(context, BackgroundTaskOnLaunch.class);
        context.startService(mServiceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        callApiGetRemainingReviewList();
    }


    private void callApiGetRemainingReviewList() {
        // Without a connection nothing is sent and no broadcast follows; an exception while
        // building or starting the request is swallowed.
        if (Utility.isConnected(context)) {
            try {
                SessionVariables sv = SessionVariables.getInstance(context);
                MyProductRequest productRequest = new MyProductRequest(this);
                productRequest.setUser_id(sv.getSesstionUserId());
                WebserviceWrapper task = new WebserviceWrapper(context, productRequest, this, true);
                // onResponse only routes this request code to
                // onResponseGetPendingReview.
                task.new WebserviceCaller().execute(WebConstants.GET_REMAINING_REVIEW_LIST);
            } catch (Exception ex) {
            }
        }
    }

    private void onResponseGetPendingReview(Object response) {
        if (response != null) {
            try {
                ProductPendingReviewResponse pendingReviewResponse = (ProductPendingReviewResponse) response;
                // Any status other than FAILED is taken as success and lets the list through.
                if (pendingReviewResponse.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    ArrayList<ProductsPendingReview> reviewLists = pendingReviewResponse.getDish();
                    // A null or empty list sends nothing, so a "bg_task" broadcast from here
                    // carries at least one item.
                    if (reviewLists != null && reviewLists.size() > 0) {
                        Intent intent = new Intent("bg_task");
                        intent.putExtra("rating_data", reviewLists);
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onResponse(int wsCode, Object responseObject, Exception ex) {

        // A null response with an exception goes to onErrorResponse; a null response without an
        // exception is dropped.
        if (responseObject != null) {
            // The request code used for the pending review call
            if (wsCode == WebConstants.GET_REMAINING_REVIEW_LIST) {
                onResponseGetPendingReview(responseObject);
            }
        } else if (ex != null) {
            onErrorResponse(ex);
        }
    }

    public void onErrorResponse(Exception ex) {
    }
}
