/*
 * Uploads a dish as a multipart form on a background thread and passes the parsed server reply to
 * a callback. onPreExecute shows an optional progress dialog on the UI thread. doInBackground runs
 * upload, which stores the reply lines in responses. onPostExecute then runs handleResponse, which
 * dismisses the dialog and parses the first reply line. The responses and error fields carry state
 * from the background step to the UI step, and all instances share one lazily built Jackson
 * mapper.
 */
package com.obtevan.reval.ws.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.request.AddProductRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncMultipartCall extends AsyncTask<Void, Void, Void> {

    /**
     * Guards the one-time creation of mapper, alongside the class-level synchronization on
     * getMapper.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Reply lines returned by MultipartUtility.finish. It stays null when upload throws, and only
     * element 0 is ever parsed.
     */
    List<String> responses;
    String charset = "UTF-8";
    private Context context;
    private ProgressDialog progressDialog;
    private boolean isprogressVislble;
    private String url;
    private String progress_msg = "";
    private int request_id;
    /**
     * Holds the IOException message when upload fails. handleResponse does not read it, so the
     * callback learns of the failure through the exception raised by parsing a null responses.
     */
    private String error = null;
    private AddProductRequest userObj;
    private static ObjectMapper mapper;
    private WebserviceWrapper.WebserviceResponse wsRepsonse;
    private final String TAG = AsyncMultipartCall.class.getSimpleName();

    /**
     * Keeps the request, target URL, request_id and callback until the task runs. request_id is
     * passed back in onResponse so one callback can tell calls apart.
     */
    public AsyncMultipartCall(Context context,
                              AddProductRequest obj, String url, int request_id, boolean isProgressVisible, String progressMessage, WebserviceWrapper.WebserviceResponse webResponse, Class responseObj) {
        this.context = context;
        this.isprogressVislble = isProgressVisible;
        this.progress_msg = progressMessage;
        this.request_id = request_id;
        this.userObj = obj;
        this.url = url;
        this.wsRepsonse = webResponse;
    }

    /**
     * Returns the shared mapper, built on first use. It omits null map values when writing and
     * accepts unquoted control characters when parsing. Unlike the WebserviceConnector mapper, it
     * keeps Jackson's default of failing on unknown properties.
     */
    public static synchronized ObjectMapper getMapper() {
        if (mapper != null) {
            return mapper;
        }
        try {
            lock.lock();
            if (mapper == null) {
                mapper = new ObjectMapper();
                mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
                mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS,
                        true);
            }
            lock.unlock();
        } catch (Exception e) {

        }
        return mapper;

    }

    protected Void upload(Void... args) {
        try {
            MultipartUtility multipart = new MultipartUtility(url, charset);

            // The add URL sends chef and location fields. Any other URL sends dishId, is_Active
            // and deleted_id instead. The fields after the branch are sent in both cases.
            if (url.equals(WebConstants.URL_ADD_PRODUCT)) {
                multipart.addFormField("chefId", String.valueOf(userObj.getChefId()));
                multipart.addFormField("latitude", userObj.getLatitude());
                multipart.addFormField("longitude", userObj.getLongitude());
            } else {
                multipart.addFormField("dishId", String.valueOf(userObj.getDishId()));
                multipart.addFormField("is_Active", String.valueOf(userObj.getIs_Active()));
                multipart.addFormField("deleted_id", userObj.getDeleted_id());
            }
            multipart.addFormField("dish_name", userObj.getDish_name());
            multipart.addFormField("dish_price", userObj.getDish_price());
            multipart.addFormField("dish_qty", String.valueOf(userObj.getDish_qty()));
            multipart.addFormField("dish_desc", String.valueOf(userObj.getDish_desc()));
            multipart.addFormField("dish_number_of_media", String.valueOf(userObj.getDish_number_of_media()));
            multipart.addFormField("charity_name", "");
            multipart.addFormField("access_key", "");
            multipart.addFormField("secret_key", "");
            // Each media path becomes its own dish_media[] file part. With a null or empty list, a
            // single empty dish_media[] field is sent, so the key is present either way.
            if (userObj.getDish_media() != null && userObj.getDish_media().size() > 0) {
                for (String path : userObj.getDish_media())
                    multipart.addFilePart("dish_media[]", new File(path));
            } else {
                multipart.addFormField("dish_media[]", "");
            }

            // finish completes the request and returns the reply as a list of strings, which
            // handleResponse reads later on the UI thread.
            responses = multipart.finish();
        } catch (IOException ex) {
            ex.printStackTrace();
            error = ex.getMessage();
        }
        return null;
    }

    protected void handleResponse(Void args) {
        super.onPostExecute(args);
        // Dismisses only a dialog that onPreExecute created and that is still showing, and does so
        // before the callback runs.
        if (isprogressVislble) {
            if ((progressDialog != null) && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        ResponseParent resp = null;
        try {
            // If upload failed, responses is null and get throws. The catch then calls onResponse
            // with a null response and that exception. A reply that does not map to ResponseParent
            // reaches the callback the same way.
            resp = AsyncMultipartCall.getMapper().readValue(responses.get(0), ResponseParent.class);
            wsRepsonse.onResponse(request_id, resp, null);
        } catch (Exception e) {
            e.printStackTrace();
            wsRepsonse.onResponse(request_id, resp, e);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        return upload(params);
    }

    @Override
    protected void onPostExecute(Void args) {
        handleResponse(args);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isprogressVislble) {
            // Built here because onPreExecute runs on the UI thread. Non-cancelable, so it stays
            // up until handleResponse dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(progress_msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


}
