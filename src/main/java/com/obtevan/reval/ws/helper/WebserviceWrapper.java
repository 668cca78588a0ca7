/*
 * Runs one web-service request off the main thread and returns its outcome through a callback. A
 * WebserviceWrapper holds the context, the request object and the WebserviceResponse listener. Its
 * inner WebserviceCaller task reads an integer API code from the first argument to execute, picks
 * the matching endpoint URL and response class, and hands them to a new WebserviceConnector
 * together with the shared request, always as a POST. The parsed result, or any exception caught
 * on the way, reaches the listener's onResponse along with the API code once the task finishes.
 * WebserviceCaller is a non-static inner class, so it can only be created from a wrapper instance,
 * and every caller made from one wrapper sends the same request to the same listener.
 */
package com.obtevan.reval.ws.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.request.RequestParent;
import com.obtevan.reval.ws.responses.LoginResponse;
import com.obtevan.reval.ws.responses.ProductPendingReviewResponse;
import com.obtevan.reval.ws.responses.ProductResponse;
import com.obtevan.reval.ws.responses.ResponseHandler;
import com.obtevan.reval.ws.responses.ResponseParent;

public class WebserviceWrapper {

	private static final String TAG = WebserviceWrapper.class.getSimpleName();
	/**
	 * Receives the outcome of every call made through this wrapper. onPostExecute calls it without
	 * a null check, so it must be non-null by the time any task completes.
	 */
	private WebserviceResponse webserviceResponse;
	/**
	 * Request body sent with whatever API code is chosen. The same object is passed unchanged to
	 * each connector call, so one wrapper describes one request.
	 */
	private RequestParent attributeR;
	private ProgressListener progressListener;
	/**
	 * Context handed to every WebserviceConnector this wrapper creates.
	 */
	private Context mContext;

	/**
	 * Only stores the context, request and listener. No network work starts until a
	 * WebserviceCaller is created from this instance and executed.
	 */
	public WebserviceWrapper(Context c, RequestParent r,
			WebserviceResponse ws, boolean showProgressDialog) {
		super();
		this.attributeR = r;
		this.webserviceResponse = ws;
		this.mContext = c;
	}

	/**
	 * Background task whose single Integer argument is the API code and whose result is the parsed
	 * response, or null. AsyncTask lets an instance execute only once, so a new caller is needed
	 * for each request even when the wrapper is reused.
	 */
	public class WebserviceCaller extends
			AsyncTask<Integer, Void, Object> {
		private String daynamicUrl = null;

		/**
		 * Set on the worker thread in executeApi and read on the main thread in onPostExecute.
		 * AsyncTask makes writes done in doInBackground visible to onPostExecute, so no extra
		 * synchronization is needed.
		 */
		public int currentApiCode;
		/**
		 * Stays null when the connector returns normally, which is how the listener tells success
		 * from failure.
		 */
		private Exception exception;

		public WebserviceCaller() {
			super();
		}

		public WebserviceCaller(String daynamicUrl) {
			this.daynamicUrl = daynamicUrl;
		}

		/**
		 * Runs on a worker thread and only delegates to executeApi, so the dispatch logic can also
		 * be called directly, for example from a subclass.
		 */
		@Override
		protected Object doInBackground(Integer... params) {
			return executeApi(params);
		}

		/**
		 * Runs on the main thread before doInBackground; nothing is prepared here beyond the base
		 * behaviour.
		 */
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * Reads the API code from params[0], so execute must be given at least one value. With no
		 * argument, the array access throws before the try block. A null Integer fails on unboxing
		 * in the same way. Either way the error leaves the worker thread instead of being stored
		 * in exception.
		 */
		protected Object executeApi(Integer... params) {

			currentApiCode = params[0];
			// Remains null if the code matches no case or if the connector throws before
			// returning.
			Object object = null;
			WebserviceConnector webserviceConnector;
			try {
				// Each case builds a fresh connector for one endpoint and calls execute with a
				// response class, the shared request and POST. For example, LOGIN sends attributeR
				// to URL_LOGIN and parses the reply as ResponseParent. The case labels must be
				// distinct compile-time int constants in WebConstants, otherwise this switch does
				// not compile.
				switch (currentApiCode) {

				// The token refresh parses its reply as ResponseHandler rather than
				// ResponseParent, so the listener must cast differently for this code.
				case WebConstants.REFRESH_TOKEN:
					// URL_GET_REFRESH_TOKEN
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_REFRESH_TOKEN, mContext);
					object = webserviceConnector.execute(
							ResponseHandler.class,
							attributeR, WebConstants.METHOD_POST);
					break;

				case WebConstants.LOGIN:
					// Login
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_LOGIN, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.SIGN_UP:
					// Sign Up
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_SIGN_UP, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.LOGIN_FB_CHECK:
					// URL_LOGIN_FB_CHECK
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_LOGIN_FB_CHECK, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.LOGIN_FB:
					// URL_LOGIN_FB
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_LOGIN_FB, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.LOGOUT:
					// URL_LOGOUT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_LOGOUT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.FORGOT_PASSWORD:
					// Forgot Password
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_FORGOT_PASSWORD, mContext);
					// Password recovery is parsed as LoginResponse, unlike the other account
					// calls, which use ResponseParent.
					object = webserviceConnector.execute(LoginResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.SELLER_ORDER_PENDING:
					// Seller Pending Order
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_SELLER_ORDER_PENDING, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.SELLER_ORDER_PAST:
					// Seller Past Order
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_SELLER_ORDER_PAST, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.CUSTOMER_ORDER_PENDING:
					// Customer Pending Order
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_CUSTOMER_ORDER_PENDING, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.CUSTOMER_ORDER_PAST:
					// Customer Past Order
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_CUSTOMER_ORDER_PAST, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_PRODUCT_LIST:
					// URL_GET_PRODUCT_LIST
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_PRODUCT_LIST, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.FIND_PRODUCT:
					// URL_FIND_PRODUCT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_FIND_PRODUCT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.FIND_PRODUCT_SEARCH:
					// URL_FIND_PRODUCT_SEARCH
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_FIND_PRODUCT_SEARCH, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_PRODUCT_DETAIL:
					// URL_GET_PRODUCT_DETAIL
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_PRODUCT_DETAIL, mContext);
					// Product detail is parsed as ProductResponse. Delete, review submission and
					// quantity update below also use this type.
					object = webserviceConnector.execute(ProductResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.ADD_PRODUCT:
					// URL_ADD_PRODUCT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_ADD_PRODUCT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.EDIT_PRODUCT:
					// URL_EDIT_PRODUCT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_EDIT_PRODUCT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_PRODUCT_STATUS:
					// URL_GET_PRODUCT_STATUS
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_PRODUCT_STATUS, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_ORDER_STATUS:
					// URL_UPDATE_ORDER_STATUS
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_ORDER_STATUS, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_UNREAD_COUNT:
					// URL_UPDATE_UNREAD_COUNT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_UNREAD_COUNT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.DELETE_PRODUCT:
					// Delete Product
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_DELETE_PRODUCT, mContext);
					// Deleting a product returns a ProductResponse, so the listener casts it the
					// same way as the product detail reply.
					object = webserviceConnector.execute(ProductResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.ADD_PRODUCT_REVIEW:
					// URL_ADD_PRODUCT_REVIEW
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_ADD_PRODUCT_REVIEW, mContext);
					object = webserviceConnector.execute(ProductResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_REMAINING_REVIEW_LIST:
					// URL_GET_REMAINING_REVIEW_LIST
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_REMAINING_REVIEW_LIST, mContext);
					// The list of remaining reviews is the only call parsed as
					// ProductPendingReviewResponse.
					object = webserviceConnector.execute(
							ProductPendingReviewResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_PRODUCT_QUANTITY:
					// Update Product Quantity
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_PRODUCT_QUANTITY, mContext);
					// Quantity updates use ProductResponse, matching the other product-changing
					// calls above.
					object = webserviceConnector.execute(ProductResponse.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.EDIT_PROFILE:
					// Edit Profile
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_EDIT_PROFILE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.CHANGE_PASSWORD:
					// Update Password
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_CHANGE_PASSWORD, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.CHANGE_SELLER_STATUS:
					// Change Seller Status
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_CHANGE_SELLER_STATUS, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.REFRESH_FIND_PRODUCT:
					// URL_REFRESH_FIND_PRODUCT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_REFRESH_FIND_PRODUCT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.PLACE_ORDER:
					// URL_PLACE_ORDER
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_PLACE_ORDER, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_ALL_CHAT_MESSAGE:
					// URL_GET_ALL_CHAT_MESSAGE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_ALL_CHAT_MESSAGE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_ADDRESS_LIST:
					// URL_GET_ADDRESS_LIST
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_ADDRESS_LIST, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.ADD_NEW_ADDRESS:
					// URL_ADD_NEW_ADDRESS
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_ADD_NEW_ADDRESS, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.DELETE_NEW_ADDRESS:
					// URL_DELETE_NEW_ADDRESS
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_DELETE_NEW_ADDRESS, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_CATEGORIES:
					// URL_GET_CATEGORIES
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_CATEGORIES, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_SELLER_CATEGORY:
					// URL_UPDATE_SELLER_CATEGORY
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_SELLER_CATEGORY, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_EMIRATES:
					// URL_GET_EMIRATES
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_EMIRATES, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_SELLER_ORDER_METHOD:
					// URL_UPDATE_SELLER_ORDER_METHOD
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_SELLER_ORDER_METHOD, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_SELLER_TRADE_LICENSE:
					// URL_UPDATE_SELLER_TRADE_LICENSE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_SELLER_TRADE_LICENSE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_USER_PROFILE:
					// URL_GET_USER_PROFILE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_USER_PROFILE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_EMIRATE_WISE_CATEGORY:
					// URL_GET_EMIRATE_WISE_CATEGORY
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_EMIRATE_WISE_CATEGORY, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_CATEGORY_WISE_STORE:
					// URL_GET_CATEGORY_WISE_STORE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_CATEGORY_WISE_STORE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_CATEGORY_WISE_STORE_REFRESH:
					// URL_GET_CATEGORY_WISE_STORE_REFRESH
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_CATEGORY_WISE_STORE_REFRESH, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_CATEGORY_WISE_STORE_SEARCH:
					// URL_GET_CATEGORY_WISE_STORE_SEARCH
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_CATEGORY_WISE_STORE_SEARCH, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_PRODUCT_LIST_FROM_STORE:
					// URL_GET_PRODUCT_LIST_FROM_STORE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_PRODUCT_LIST_FROM_STORE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.PLACE_CART_ORDER:
					// URL_PLACE_CART_ORDER
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_PLACE_CART_ORDER, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.EDIT_COVER_IMAGE:
					// URL_EDIT_COVER_IMAGE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_EDIT_COVER_IMAGE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_ORDER_DETAIL_BY_ID:
					// URL_GET_ORDER_DETAIL_BY_ID
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_ORDER_DETAIL_BY_ID, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.SEND_VERIFICATION_EMAIL:
					// URL_SEND_VERIFICATION_EMAIL
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_SEND_VERIFICATION_EMAIL, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_ORDER_DETAIL_BY_ID_NEW_PRICE:
					// URL_GET_ORDER_DETAIL_BY_ID_NEW_PRICE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_ORDER_DETAIL_BY_ID_NEW_PRICE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.UPDATE_USER_LANGUAGE:
					// URL_UPDATE_USER_LANGUAGE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_UPDATE_USER_LANGUAGE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.GET_ALL_CHAT:
					// URL_GET_ALL_CHAT
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_GET_ALL_CHAT, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				case WebConstants.SEND_SMS_CODE:
					// URL_SEND_SMS_CODE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_SEND_SMS_CODE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				// The constant name and the URL name differ here: GET_VERIFY_CODE posts to
				// URL_VERIFY_SMS_CODE. Look up this pairing by the case label, not by the URL.
				case WebConstants.GET_VERIFY_CODE:
					// URL_VERIFY_SMS_CODE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_VERIFY_SMS_CODE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				// GET_EDIT_PHONE posts the shared request to URL_EDIT_PHONE and expects a
				// ResponseParent.
				case WebConstants.GET_EDIT_PHONE:
					// URL_EDIT_PHONE
					webserviceConnector = new WebserviceConnector(
							WebConstants.URL_EDIT_PHONE, mContext);
					object = webserviceConnector.execute(ResponseParent.class,
							attributeR, WebConstants.METHOD_POST);
					break;
				// An unknown code sends no request. The listener then receives that code with both
				// object and exception null, a combination no successful or failed call through a
				// case produces unless the connector itself returns null.
				default:
					break;
				
				}

			} catch (Exception e) {
				// Catches every Exception the connector throws and keeps it for the callback
				// rather than rethrowing. Because the assignment to object never completes, the
				// returned object is still null in that case.
				exception = e;
			}

			// Becomes the result that AsyncTask passes to onPostExecute on the main thread: the
			// connector's return value, or null after an exception or an unknown code.
			return object;

		}

		/**
		 * Runs on the main thread after doInBackground, so the listener can update UI directly.
		 * The API code lets one listener serve several different calls.
		 */
		protected void onPostExecute(Object result) {

			// The listener is told before the base class runs. Any exception thrown from
			// onResponse therefore prevents the super call and surfaces on the main thread.
			webserviceResponse.onResponse(currentApiCode, result, exception);

			super.onPostExecute(result);
		}
	}

	/**
	 * Single callback for every API code handled above. Implementations should check exception
	 * first, then cast object to the response class that the matching case in executeApi used.
	 */
	public interface WebserviceResponse {
		public void onResponse(int apiCode, Object object,
				Exception exception);
	}

	/**
	 * Callback shape for reporting a transfer as a count of units done out of a total, both given
	 * as long values.
	 */
	public interface ProgressListener {
		public void onProgress(long progress, long total);
	}


}
