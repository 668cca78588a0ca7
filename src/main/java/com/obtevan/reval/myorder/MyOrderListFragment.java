/*
 * Shows the signed-in user's orders in a paged RecyclerView. It picks one of four list endpoints
 * from two flags: whether the fragment lists pending orders, taken from its arguments, and whether
 * the session role is seller. Loads start on resume, on pull-to-refresh, on the public refresh
 * methods and when scrolling reaches the end. The results come back through onResponse, which
 * hands them to per-endpoint handlers that fill the shared orders list and bind a seller or
 * customer adapter. Pending lists page by offset, which is the number of orders held, while past
 * lists page by the id of the last order received. Row actions from the adapter send a status
 * update, and its response edits the row at selectedPosition, so that field must hold the acted-on
 * row until the response arrives.
 */
package com.obtevan.reval.myorder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.cart.OrderAgainDetailActivity;
import com.obtevan.reval.chat.OneToOneChatActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The interfaces mean that pull-to-refresh, the reject-dialog button, alert dialog buttons,
 * adapter row actions and web-service results all call back into this one object, which owns the
 * list state they change.
 */
public class MyOrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DialogCallBack, OrderListCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = MyOrderListFragment.class.getSimpleName();
    /**
     * Set in onViewCreated from the session role. Together with isPending it picks the endpoint,
     * the adapter and the row actions allowed.
     */
    boolean isSeller;
    /**
     * Read from the "is_pending" argument, so the flag survives fragment recreation along with its
     * arguments.
     */
    boolean isPending;
    View rootView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    /**
     * Only the bind method for the current role creates an adapter, and only on the first list
     * response. Later responses just notify it.
     */
    AdapterSellerOrderList sellerAdapter;
    AdapterCustomerOrderList customerAdapter;
    /**
     * One list shared by the handlers and the adapter they create. Handlers change it in place and
     * then notify the adapter, and it is recreated empty whenever the view is rebuilt.
     */
    ArrayList<MyOrder> orders;
    TextView emptyMessage;
    /**
     * Row index of the order whose accept, reject or cancel is in progress. The status response
     * reads it and then resets it to 0.
     */
    int selectedPosition;
    // 1 clears the list when the response arrives, 0 appends to it
    int loadMode;
    /**
     * Both stay 0 until the RecyclerView's first layout pass sets them. Only the customer adapter
     * receives them.
     */
    int itemHeight, listWidth;
    /**
     * Cursor for past-order paging. 0 means the next past response is treated as the first page,
     * which clears the list and resets PAGE_SIZE. onRefresh, onResume and both refresh methods
     * reset it.
     */
    long lastOrderId = 0;
    /**
     * Incremented when a request shows the progress bar and decremented in onResponse and in the
     * request catch blocks. Progress bar visibility is set directly rather than from this count.
     */
    int pendingRequests = 0;
    /**
     * The status sent by the last update request, kept so onResponseUpdateOrderStatus knows
     * whether to remove the row or only change its status.
     */
    int pendingOrderStatus;
    EditText rejectReasonEdit;
    /**
     * A non-null reference tells onDialogSubmit which alert was confirmed. The autoLogoutDialog
     * check also stops a second logout alert from stacking.
     */
    Dialog cancelOrderDialog, cancelReasonDialog, autoLogoutDialog;
    /**
     * True from the moment a list request starts until a list response or error handler clears it.
     * While true, the scroll listener sends no further page request.
     */
    private boolean isLoading;
    ///////////////////////////////////PAGINATION RECYCLER VIEW //////////////////////////////
    private boolean isLastPage = false;
    /**
     * Starts at 10. The past-order handlers replace it with the size of the first page. A page
     * shorter than this marks the last page, and scroll loading needs at least this many items.
     */
    private int PAGE_SIZE = 10;

    /**
     * Only the pending-list requests read this, to decide whether to show the centre progress bar.
     * Refresh and scroll loads set it false because they have their own indicators.
     */
    boolean showProgress = false;

    public MyOrderListFragment() {

    }

    /**
     * The flag goes into the arguments Bundle rather than a field, so a fragment the system
     * recreates still reads it in onViewCreated.
     */
    public static MyOrderListFragment newInstance(boolean isPending) {
        Bundle args = new Bundle();
        args.putBoolean("is_pending", isPending);
        MyOrderListFragment fragment = new MyOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_order_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must have been set, as newInstance does. getArguments() returns null for a
        // fragment built without them.
        isPending = getArguments().getBoolean("is_pending", false);
        // Any role id other than the seller constant is handled as a customer.
        isSeller = SessionVariables.getInstance(getActivity()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_SELLER;
        // onViewCreated runs before onResume, so the views and the orders list exist before
        // onResume sends the first request.
        initValues();

        // Set after initValues so the first load from onResume shows the centre progress bar.
        showProgress = true;
    }

    /**
     * Shared by pull-to-refresh and the two public refresh methods. It shows the swipe spinner,
     * turns off the centre bar and requests with loadMode 1, so the response replaces the list
     * instead of appending to it.
     */
    private void loadRecyclerViewData() {
        swipeRefresh.setRefreshing(true);
        showProgress = false;
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts it
        // there, so the request is always started from the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMode = 1;
                callApiMyOrder(loadMode);
            }
        });
    }

    private void initValues() {
        // View ids come from fragment_my_order_list. All four views must exist there, because
        // later code uses them without null checks.
        progressBar = rootView.findViewById(R.id.actOrderListFragmentProgressBar);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerListOrders);
        emptyMessage = rootView.findViewById(R.id.txtEmptyMsg);
        // This listener sends the next-page request when the last row scrolls into view.
        recyclerView.addOnScrollListener(onListScrollListener);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorOrange);
        // Starts empty. The list only changes when a response handler adds to it, clears it, or
        // edits a row.
        orders = new ArrayList<>();
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the width is measured once, on the first
                // layout in which it is known.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = recyclerView.getWidth();
                Drawable packedIcon = getResources().getDrawable(R.drawable.icon_order_packed);
                // Item height keeps the packed-order icon's aspect ratio at the list's width. The
                // ratio uses integer division, so a 200x100 icon on a 1080 px list gives 1080 / 2
                // = 540, and itemHeight becomes 535.
                int height = (int) ((float) width / (packedIcon.getIntrinsicWidth() / packedIcon.getIntrinsicHeight()));
                listWidth = width;
                // The 5 px taken off the aspect-ratio height is handed to the customer adapter as
                // the row height.
                itemHeight = height - 5;
            }
        });
    }

    /**
     * The parameter is the current loadMode. The pending endpoints send it as is_refresh, while
     * the past endpoints ignore it and page by lastOrderId instead.
     */
    private void callApiMyOrder(int isRefresh) {
        if (isPending && isSeller)
            callApiGetSellerOrderPending(isRefresh);
        else if (!isPending && isSeller)
            callApiGetSellerOrderPast(isRefresh);
        else if (isPending && !isSeller)
            callApiGetCustomerOrderPending(isRefresh);
        else
            callApiGetCustomerOrderPast(isRefresh);
    }

    private void callApiGetSellerOrderPending(int isRefresh) {
        // When offline, only a toast is shown. isLoading, the spinners and the list stay as they
        // were.
        if (Utility.isConnected(getActivity())) {
            try {
                // Marked before the request is sent so that scroll events arriving meanwhile
                // cannot start a duplicate page load.
                isLoading = true;
                if (showProgress) {
                    pendingRequests++;
                    progressBar.setVisibility(View.VISIBLE);
                }
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setChefId(sessionVariables.getSesstionUserId());
                // The offset is the number of orders already held, for example 20 after two full
                // pages of 10, or 0 for an empty list.
                myOrderRequest.setOffset(orders.size());
                myOrderRequest.setIs_refresh(isRefresh);
                // Passing this as the callback routes the result to onResponse, keyed by the
                // endpoint constant given to execute.
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.SELLER_ORDER_PENDING);
            } catch (Exception ignored) {
                isLoading = false;
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    private void callApiGetSellerOrderPast(int isRefresh) {
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setSecret_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                myOrderRequest.setAccess_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                myOrderRequest.setChefId(sessionVariables.getSesstionUserId());
                // 0 on the first request; after that, the id of the last order in the previous
                // page.
                myOrderRequest.setLast_order_id(lastOrderId);
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.SELLER_ORDER_PAST);
            } catch (Exception e) {
                isLoading = false;
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    private void callApiGetCustomerOrderPending(int isRefresh) {
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                if (showProgress) {
                    pendingRequests++;
                    progressBar.setVisibility(View.VISIBLE);
                }
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setSecret_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                myOrderRequest.setAccess_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                myOrderRequest.setUserId(sessionVariables.getSesstionUserId());
                myOrderRequest.setOffset(orders.size());
                myOrderRequest.setIs_refresh(isRefresh);
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.CUSTOMER_ORDER_PENDING);
            } catch (Exception ignored) {
                isLoading = false;
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    private void callApiGetCustomerOrderPast(int isRefresh) {
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setSecret_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                myOrderRequest.setAccess_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                myOrderRequest.setUserId(sessionVariables.getSesstionUserId());
                myOrderRequest.setLast_order_id(lastOrderId);
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.CUSTOMER_ORDER_PAST);
            } catch (Exception e) {
                isLoading = false;
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    /**
     * Sends the new status for one order and always includes rejectMessage, which holds the text
     * last accepted in the reject dialog, or an empty string.
     */
    private void callApiUpdateOrderStatus(long orderId, int orderStatus, int orderDishQuantity, long selectedDishId) {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                // Unlike list loads, status updates always show the centre progress bar.
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setOrderId(orderId);
                myOrderRequest.setOrderStatus(orderStatus);
                myOrderRequest.setUserId(sessionVariables.getSesstionUserId());
                myOrderRequest.setReject_message(rejectMessage);
                // Stored before execute because the response carries no record of which status was
                // requested.
                pendingOrderStatus = orderStatus;
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.UPDATE_ORDER_STATUS);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
    }

    /**
     * Called from the finally block of each seller list handler, so the empty view is refreshed
     * even when the response failed or threw.
     */
    private void bindSellerOrderList() {
        showEmptyView();
        if (sellerAdapter == null) {
            sellerAdapter = new AdapterSellerOrderList(getActivity(), orders, isPending, this);
            recyclerView.setAdapter(sellerAdapter);
        } else {
            sellerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter keeps the measured width and height from its first creation. Later responses
     * only notify it.
     */
    private void bindCustomerList() {
        showEmptyView();
        if (customerAdapter == null) {
            customerAdapter = new AdapterCustomerOrderList(getActivity(), orders, isPending, this, listWidth, itemHeight);
            recyclerView.setAdapter(customerAdapter);
        } else {
            customerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes a past-order refresh start from the first page.
        lastOrderId = 0;
        loadRecyclerViewData();
    }

    @Override
    public void onResponse(int transactionId, Object result, Exception exception) {
        // Every response, whether a result or an error, hides the centre progress bar first.
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        // A null result with an exception goes to onErrorResponse. If both are null, nothing more
        // happens.
        if (result != null) {
            // Transaction ids match the execute() calls: two pending pages, two past pages and the
            // status update.
            switch (transactionId) {
                case WebConstants.SELLER_ORDER_PENDING:
                    pendingRequests--;
                    progressBar.setVisibility(View.GONE);
                    onResponseSellerOrderPending(result);
                    break;
                case WebConstants.CUSTOMER_ORDER_PENDING:
                    pendingRequests--;
                    progressBar.setVisibility(View.GONE);
                    onResponseCustomerOrderPending(result);
                    break;
                case WebConstants.SELLER_ORDER_PAST:
                    onResponseSellerOrderPast(result);
                    break;
                case WebConstants.CUSTOMER_ORDER_PAST:
                    onResponseCustomerOrderPast(result);
                    break;
                case WebConstants.UPDATE_ORDER_STATUS:
                    onResponseUpdateOrderStatus(result);
                    break;
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

    /**
     * Only the unknown-host and timeout errors produce a message. Any other exception just ends
     * the load silently.
     */
    private void onErrorResponse(Exception exception) {
        progressBar.setVisibility(View.GONE);
        // A failed page ends the load, so the swipe spinner stops and scrolling may ask again.
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        if (exception instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
            return;
        }
        if (exception instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * Clearing isLoading and stopping the spinner before any early return ends the load on every
     * path. The finally block still rebinds after a FAILED status or an exception.
     */
    private void onResponseSellerOrderPending(Object result) {
        try {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            if (result == null) return;
            ResponseParent responseParent = (ResponseParent) result;
            // A FAILED status leaves the current list untouched, including when a refresh was
            // requested.
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED)
                return;
            // loadMode 1 is set for refresh and for onResume with items present. The old rows are
            // dropped only once a successful response arrives, so the screen never goes blank
            // while waiting.
            if (loadMode == 1) {
                orders.clear();
                isLastPage = false;
            }
            // An inactive user gets the logout alert once, and this page's orders are not added.
            // The list may already have been cleared by the step above.
            if (responseParent.getIs_user_active() == 0) {
                if (autoLogoutDialog == null) {
                    autoLogoutDialog = ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.auto_logout_message), false, this);
                }
            } else {
                ArrayList<MyOrder> sellerOrders = responseParent.getOrders();
                if (sellerOrders != null && sellerOrders.size() > 0) {
                    // A short page is the last one. For example, pages of 10 then 7 make
                    // isLastPage true after the 7, and scrolling stops requesting more.
                    if (sellerOrders.size() < PAGE_SIZE)
                        isLastPage = true;
                    orders.addAll(sellerOrders);
                } else { // empty page: nothing more to load
                    isLastPage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindSellerOrderList();
        }
    }

    /**
     * Same flow as the seller pending handler but without the inactive-user check, binding the
     * customer adapter instead.
     */
    private void onResponseCustomerOrderPending(Object result) {
        try {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            if (result == null) return;
            ResponseParent responseParent = (ResponseParent) result;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED)
                return;
            if (loadMode == 1) {
                orders.clear();
                isLastPage = false;
            }
            ArrayList<MyOrder> customerOrders = responseParent.getOrders();
            if (customerOrders != null && customerOrders.size() > 0) {
                if (customerOrders.size() < PAGE_SIZE)
                    isLastPage = true;
                orders.addAll(customerOrders);
            } else { // empty page: nothing more to load
                isLastPage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindCustomerList();
        }
    }

    private void onResponseSellerOrderPast(Object result) {
        try {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            if (result == null) return;
            ResponseParent responseParent = (ResponseParent) result;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED)
                return;
            // With the cursor at 0, the response is always a first page, so it replaces the list
            // whatever loadMode says.
            if (lastOrderId == 0 || loadMode == 1) {
                orders.clear();
                isLastPage = false;
            }
            if (responseParent.getIs_user_active() == 0) {
                if (autoLogoutDialog == null) {
                    autoLogoutDialog = ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.auto_logout_message), false, this);
                }
            } else {
                ArrayList<MyOrder> sellerOrders = responseParent.getOrders();
                if (sellerOrders != null && sellerOrders.size() > 0) {
                    // The first page sets PAGE_SIZE to its own size and never sets isLastPage. For
                    // example, 15 orders make PAGE_SIZE 15, and the end is only found when a later
                    // page is short or empty.
                    if (lastOrderId == 0) {
                        PAGE_SIZE = sellerOrders.size();
                        lastOrderId = sellerOrders.get(PAGE_SIZE - 1).getId();
                    } else {
                        // Both branches move the cursor to the last order's id. A short page also
                        // stops further scroll loading.
                        if (sellerOrders.size() < PAGE_SIZE) {
                            isLastPage = true;
                            lastOrderId = sellerOrders.get(sellerOrders.size() - 1).getId();
                        } else
                            lastOrderId = sellerOrders.get(sellerOrders.size() - 1).getId();
                    }
                    orders.addAll(sellerOrders);
                } else { // empty page: nothing more to load
                    isLastPage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindSellerOrderList();
        }
    }

    /**
     * Mirrors the seller past handler for customers, with no inactive-user check, and binds the
     * customer adapter.
     */
    private void onResponseCustomerOrderPast(Object result) {
        try {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            if (result == null) return;
            ResponseParent responseParent = (ResponseParent) result;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                return;
            }
            if (lastOrderId == 0 || loadMode == 1) {
                orders.clear();
                isLastPage = false;
            }
            ArrayList<MyOrder> customerOrders = responseParent.getOrders();
            if (customerOrders != null && customerOrders.size() > 0) {
                if (lastOrderId == 0) {
                    PAGE_SIZE = customerOrders.size();
                    lastOrderId = customerOrders.get(PAGE_SIZE - 1).getId();
                } else {
                    if (customerOrders.size() < PAGE_SIZE) {
                        isLastPage = true;
                        lastOrderId = customerOrders.get(customerOrders.size() - 1).getId();
                    } else {
                        lastOrderId = customerOrders.get(customerOrders.size() - 1).getId();
                    }
                }
                orders.addAll(customerOrders);
            } else { // empty page: nothing more to load
                isLastPage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindCustomerList();
        }
    }

    /**
     * The result is applied to the row at selectedPosition, which must still point at the order
     * that was sent. isLoading is cleared here too, even though a status update never set it.
     */
    private void onResponseUpdateOrderStatus(Object result) {
        try {
            isLoading = false;
            swipeRefresh.setRefreshing(false);
            if (result == null) return;
            ResponseParent responseParent = (ResponseParent) result;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                // A failed update only shows the server message. The row keeps its old status.
                ViewUtils.showAlertWithSingleButton(getActivity(), responseParent.getMessage(), false, null);
            } else {
                // Rejection and delivery are sent only by seller actions, in onClick and onAccept,
                // so the seller adapter removes the row here.
                if (pendingOrderStatus == AppConstants.ORDER_STATUS_REJECTED_BY_CHEF || pendingOrderStatus == AppConstants.ORDER_STATUS_DELIVERED) {
                    sellerAdapter.removeRecord(selectedPosition);
                    showEmptyView();
                }
                else if (pendingOrderStatus == AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER) {
                    // A customer cancellation keeps the row in the list and only shows the new
                    // status.
                    MyOrder myOrder = orders.get(selectedPosition);
                    myOrder.setStatus(pendingOrderStatus);
                    orders.set(selectedPosition, myOrder);
                    customerAdapter.updateRecord(selectedPosition, myOrder);
                    showEmptyView();
                } else { // any other order status : just status is changed
                    MyOrder myOrder = orders.get(selectedPosition);
                    myOrder.setStatus(pendingOrderStatus);
                    orders.set(selectedPosition, myOrder);
                    if (isSeller)
                        sellerAdapter.updateRecord(selectedPosition, myOrder);
                    else
                        customerAdapter.updateRecord(selectedPosition, myOrder);
                }
                // The host must be DashboardActivity. A different host throws ClassCastException,
                // which the catch below swallows after the row was already updated.
                DashboardActivity act = (DashboardActivity) getActivity();
                act.callApiUnreadCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset to 0 even after a failure, so the next action has to set the position again.
            selectedPosition = 0;
        }
    }

    /**
     * Toggles between the list and the empty message by whether any orders are held, whichever
     * adapter is in use.
     */
    private void showEmptyView() {
        if (orders.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Moves a seller's order one step forward: pending approval to accepted, then processing,
     * finished cooking and delivered. Any other status, or a customer tap, sends nothing.
     */
    @Override
    public void onAccept(Object obj, int position) {
        // seller can only accept
        if (isSeller) {
            selectedPosition = position;
            MyOrder myOrder = (MyOrder) obj;
            long orderId;
            int status;
            // seller action only
            if (myOrder.getStatus() == AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL) {
                orderId = myOrder.getId();
                status = AppConstants.ORDER_STATUS_CHEF_ACCEPTED;
            } else if (myOrder.getStatus() == AppConstants.ORDER_STATUS_CHEF_ACCEPTED) {
                orderId = myOrder.getId();
                status = AppConstants.ORDER_STATUS_PROCESSING;
            } else if (myOrder.getStatus() == AppConstants.ORDER_STATUS_PROCESSING) {
                orderId = myOrder.getId();
                status = AppConstants.ORDER_STATUS_FINISHED_COOKING;
            } else if (myOrder.getStatus() == AppConstants.ORDER_STATUS_FINISHED_COOKING) {
                orderId = myOrder.getId();
                status = AppConstants.ORDER_STATUS_DELIVERED;
            } else {
                return;
            }
            // The -1 values fill the quantity and dish parameters, which an accept does not use.
            callApiUpdateOrderStatus(orderId, status, -1, -1);
        }
    }

    @Override
    public void onReOrder(Object obj, int position) {
        MyOrder myOrder = (MyOrder) obj;
        // Opens the reorder screen for this order's id, for a result identified by request code
        // 123.
        OrderAgainDetailActivity.openActivityForResult(getActivity(), 123, myOrder.getId());
    }

    @Override
    public void onReject(Object obj, int position) {
        // Stored before the role check, because the confirmation path in onDialogSubmit or onClick
        // reads it later.
        selectedPosition = position;
        if (isSeller) {
            // A seller can only give a rejection reason while the order awaits approval. Taps at
            // other stages do nothing.
            MyOrder myOrder = orders.get(selectedPosition);
            if (myOrder.getStatus() == AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL)
                showAlertCancelReason();
        } else {
            // The customer's confirmation comes back through onDialogSubmit, which sends the
            // cancellation.
            cancelOrderDialog = ViewUtils.showAlertWithTwoButton(getActivity(), getString(R.string.str_cancel_order), false, this);
        }
    }

    @Override
    public void onShare(Object obj, int position, boolean shareAsText) {
        // Both share modes use the order's pickup coordinates as strings, placed into the text or
        // URI as "lat,lon".
        MyOrder order = (MyOrder) obj;
        String lat = order.getPickup_address_latitude();
        String lon = order.getPickup_address_longitude();
        if (shareAsText) {
            String addr = order.getPickup_address();
            // The extra address info is appended on its own line in parentheses only when it is
            // non-empty.
            if (order.getPickup_address_info() != null && !order.getPickup_address_info().isEmpty())
                addr += "\n(" + order.getPickup_address_info() + ")\n";
            String shareText = addr + " http://maps.google.com?q=" + lat + "," + lon;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
        } else {
            // The google.streetview:cbll= URI targets the Google Maps app directly through
            // setPackage.
            Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + lat + "," + lon);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no installed app can handle the intent, and then
            // nothing is opened.
            if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null)
                startActivity(mapIntent);
        }
    }

    @Override
    public void onView(Object obj, int position) {
        MyOrder myOrder = (MyOrder) obj;
        // Opens the detail screen with only the order id, so the detail view loads its own data.
        OrderDetailActivity.openActivity(getActivity(), myOrder.getId());
    }

    @Override
    public void onChat(Object obj, int position) {
        if (isSeller && !isPending) {
            // For a seller's past list, the unread count is zeroed locally before the chat opens.
            // The adapter is not notified here.
            orders.get(position).setUnread_msg_count(0);
        }
        MyOrder order = (MyOrder) obj;
        OneToOneChatActivity.openActivity(getActivity(), order);
    }

    /**
     * The logout alert is checked first and only counts while it is showing. Otherwise a pending
     * cancel alert is treated as the one confirmed.
     */
    @Override
    public void onDialogSubmit() {
        if (autoLogoutDialog != null && autoLogoutDialog.isShowing()) {
            selectedPosition = 0;
            autoLogoutDialog = null;
            DashboardActivity activity = (DashboardActivity) getActivity();
            // The host must be DashboardActivity, which performs the logout.
            activity.callApiLogout();
        } else if (cancelOrderDialog != null) {
            cancelOrderDialog = null;
            if (!isSeller) {
                // Uses the row stored by onReject. The status response later marks that row as
                // cancelled by the customer.
                MyOrder myOrder = orders.get(selectedPosition);
                callApiUpdateOrderStatus(myOrder.getId(), AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER, -1, -1);
            }
        }
    }

    /**
     * Dismissing a dialog changes no state. A cancelled cancelOrderDialog keeps its reference
     * until the next submit.
     */
    @Override
    public void onDialogCancel() {

    }

    /////////////////////////////// PAGINATION ////////////////////////////

    private final RecyclerView.OnScrollListener onListScrollListener = new RecyclerView.OnScrollListener() {
        // Loads the next page when the last row is on screen, no load is running, the end has not
        // been reached and the list holds at least PAGE_SIZE items. For example, with 10 items and
        // 6 visible from position 4, 6 + 4 = 10 ≥ 10 triggers the load.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            // The cast requires the RecyclerView's layout manager to be a LinearLayoutManager. A
            // position of -1, meaning no visible item, fails the check below.
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (!isLoading && !isLastPage) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                    showProgress = false;
                    // loadMode 0 makes the response append to the list. Pending requests send the
                    // current size as the offset, and past requests send the lastOrderId cursor.
                    loadMode = 0;
                    callApiMyOrder(loadMode);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * Each resume also asks the dashboard to refresh its unread count before the list reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The host must be DashboardActivity, or this cast throws.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.callApiUnreadCount();
        // On resume the current list is reloaded: with items present, loadMode 1 makes the
        // response replace them instead of appending duplicates; past lists restart at the first page.
        loadMode = (orders == null || orders.size() == 0) ? 0 : 1;
        lastOrderId = 0;
        callApiMyOrder(loadMode);
    }

    /**
     * Set only by the reject dialog's button, and sent with every status update that follows.
     */
    String rejectMessage = "";

    /**
     * The dialog is built once and reused, and its text is cleared on each reuse. Its reject
     * button is handled by onClick in this fragment.
     */
    public void showAlertCancelReason() {
        try {
            if (cancelReasonDialog == null) {
                cancelReasonDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                cancelReasonDialog.setContentView(R.layout.layout_cancel_reason);
                cancelReasonDialog.setCancelable(true);
                rejectReasonEdit = (EditText) cancelReasonDialog.findViewById(R.id.edtMessage);
                cancelReasonDialog.findViewById(R.id.btnRejectOrderDialog).setOnClickListener(this);
            } else {
                rejectReasonEdit.setText("");
            }
            cancelReasonDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRejectOrderDialog:
                // The reason is trimmed before checking, so input made only of spaces counts as
                // empty.
                rejectMessage = rejectReasonEdit.getText().toString().trim();
                // An empty reason asks for one. A reason over MAX_LENGTH_REASON characters shows
                // that limit. Only a valid reason closes the dialog and sends the rejection.
                if (rejectMessage.isEmpty())
                    ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.enter_reason));
                else if (rejectMessage.length() > AppConstants.MAX_LENGTH_REASON)
                    ViewUtils.showAlertMsg(getActivity(), null, String.format(getString(R.string.max_reason_character), AppConstants.MAX_LENGTH_REASON));
                else {
                    cancelReasonDialog.dismiss();
                    MyOrder myOrder = orders.get(selectedPosition);
                    // Rejects the order at selectedPosition, which onReject set when the dialog
                    // opened.
                    callApiUpdateOrderStatus(myOrder.getId(), AppConstants.ORDER_STATUS_REJECTED_BY_CHEF, myOrder.getQuantity(), myOrder.getDish_id());
                }
                break;
        }
    }

    /**
     * Applies a status change pushed by a notification to the matching row, but only in pending
     * lists. An id that is not in the list changes nothing.
     */
    public void updateObjectFromNotification(int orderId, int newStatus, String reason) {
        if (!isPending)
            return;
        if (orders == null || orders.size() <= 0)
            return;
        for (int index = 0; index < orders.size(); index++) {
            if (orders.get(index).getId() == orderId) {
                MyOrder myOrder = orders.get(index);
                myOrder.setStatus(newStatus);
                myOrder.setReject_message(reason);
                orders.set(index, myOrder);
                // Delivered and customer-cancelled orders leave the pending list. Any other status
                // just updates the row in place.
                if (newStatus == AppConstants.ORDER_STATUS_DELIVERED || newStatus == AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER) {
                    // remove object from current list
                    if (isSeller)
                        sellerAdapter.removeRecord(index);
                    else
                        customerAdapter.deleteRecord(index);
                } else {
                    // update object in the list
                    if (isSeller)
                        sellerAdapter.updateRecord(index, myOrder);
                    else
                        customerAdapter.updateRecord(index, myOrder);
                }
                // Order ids are treated as unique, so the search stops at the first match.
                break;
            }
        }
    }

    /**
     * Public refresh: restarts a past list from its first page and replaces the current rows once
     * the response arrives.
     */
    public void refreshFragment() {
        lastOrderId = 0;
        loadRecyclerViewData();
    }

    /**
     * Only a seller's pending list reacts. It reloads from the server rather than inserting the
     * order it was given.
     */
    public void refreshListFromNotification(MyOrder myOrder) {
        if (!isSeller || !isPending)
            return;
        lastOrderId = 0;
        loadRecyclerViewData();
    }
}
