/*
 * Shows a location-based product list in a paged RecyclerView, with pull-to-refresh, a periodic
 * auto refresh and a debounced text search. Loads start from callApiFindProduct (first or next
 * page), callApiFindProductRefresh (swipe or timer) and callApiFindProductSearch. Each builds a
 * MyOrderRequest from the stored latitude and longitude and hands it to WebserviceWrapper, whose
 * reply returns through onResponse and is dispatched by request code. The shared flags isLoading,
 * isAutoRefresh, isLastPage, loadMode and nextOffset keep the scroll listener and the timer from
 * starting a load while one is in flight, and the reply handlers reset them. Full results and
 * search results live in two lists that bindProductList and bindProductListSearch put into the
 * RecyclerView.
 */
package com.obtevan.reval.findproduct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for swipe refresh, search text, the cancel button, adapter item
 * callbacks, dialogs and web service replies, so all of these events work on the same fields
 * below.
 */
public class FindProductFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, DefaultListCallBack, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    View rootView;
    /**
     * Set when a list or refresh request is sent and cleared by its reply or error handler; scroll
     * paging and the auto refresh timer do nothing while it is true. Search requests leave it
     * untouched.
     */
    private boolean isLoading;
    private final String TAG = FindProductFragment.class.getSimpleName();
    /**
     * Raised for mode 1 loads and refreshes, lowered in onResponse and onErrorResponse.
     */
    int activeRequestCount = 0;
    AdapterProductListCustomer adapter;
    ProgressBar progressBar;
    /**
     * 1 rebuilds the list from the first page with the progress bar shown; 0 appends the next
     * page; onResponseFindProduct reads it to decide whether to clear the list first.
     */
    int loadMode = 0;
    /**
     * Sent as the request offset; after each successful load it holds the number of products in
     * the list, so 0 means nothing is loaded yet, and onResume and the timer only auto refresh
     * when it is above 0.
     */
    long nextOffset = 0;
    /**
     * Last query the debounce acted on; empty means the full list is shown.
     */
    String searchQuery = "";
    private boolean isLastPage = false;
    /**
     * Starts at 1 and becomes the size of the first page; a later page shorter than it marks the
     * last page, and the scroll listener pages only when the list holds at least this many items.
     */
    private int PAGE_SIZE = 1;
    /**
     * Set by the timer before a refresh; it makes the reply rebuild the list and keeps the scroll
     * listener from paging meanwhile. Every reply handler clears it in its finally block, and
     * errors clear it too.
     */
    private boolean isAutoRefresh = false;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * autoRefreshTimer repeats refreshes; searchTimer delays a search until typing pauses.
     */
    Timer autoRefreshTimer, searchTimer;
    TextView emptyMessage, cancelButton;
    View layoutSearch;
    /**
     * products backs the normal list and searchProducts the search results; the two are never
     * mixed.
     */
    ArrayList<Products> products, searchProducts;
    EditText searchEdit;

    /**
     * The argument bundle is empty; the fragment reads no arguments.
     */
    public static FindProductFragment newInstance() {
        Bundle args = new Bundle();
        FindProductFragment fragment = new FindProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the products once a location has been received.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying the location_status extra reload the list. Reloading uses mode
            // 1 from offset 0, so the list is rebuilt from the first page and the progress bar
            // shows.
            if (intent.hasExtra("location_status")) {
                loadMode = 1;
                nextOffset = 0;
                callApiFindProduct(1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the container only supplies layout params, and rootView is kept for
        // initValues to find the views.
        rootView = inflater.inflate(R.layout.fragment_find_product, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initValues must run first, because bindProductList uses the views and lists it creates;
        // the first bind shows the empty message until a reply arrives.
        initValues();
        bindProductList();
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        String latitude = sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE);
        // A stored latitude of "0" or "0.0" counts as no location yet, so the first load waits for
        // locationReceiver instead.
        if (!latitude.equals("0") && !latitude.equals("0.0")) {
            loadMode = 1;
            callApiFindProduct(1);
        }
    }

    /**
     * Initializes the variable of layout.
     */
    private void initValues() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.actFindProductProgressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        emptyMessage = (TextView) rootView.findViewById(R.id.txtEmptyMsg);
        layoutSearch = rootView.findViewById(R.id.layoutSearch);
        cancelButton = (TextView) rootView.findViewById(R.id.btnCancel);
        searchEdit = (EditText) rootView.findViewById(R.id.edtSearch);
        cancelButton.setOnClickListener(this);
        // Listeners are attached once per view creation, so every event below reaches this
        // fragment's fields.
        recyclerView.addOnScrollListener(onListScrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorOrange);
        searchEdit.addTextChangedListener(this);
        // The lists are created after the views and before the bindProductList call in
        // onViewCreated, which reads them.
        products = new ArrayList<>();
        searchProducts = new ArrayList<>();
    }

    /**
     * Handles the pagination scroll on the recyclerview.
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
            // The cast needs the RecyclerView's layout manager to be a LinearLayoutManager.
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (!isLoading && !isLastPage) {
                // Example: 10 items, 4 visible, first visible at 6 gives 4 + 6 = 10 >= 10, so the
                // next page loads. A first position of -1 (nothing laid out) is excluded, as are
                // lists shorter than PAGE_SIZE and a pending auto refresh.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE && !isAutoRefresh) {
                    //fetch more contents when pagination ends
                    loadMode = 0;
                    // Mode 0 makes the reply append to the list rather than replace it, and shows
                    // no progress bar.
                    callApiFindProduct(0);
                }
            }
        }
    };

    /**
     * Call api to load the products in customer.
     */
    private void callApiFindProduct(int mode) {

        // When offline only a toast is shown, and the flags keep their values.
        if (Utility.isConnected(getActivity())) {
            try {
                // Set before sending, so scroll events during the request send no duplicate.
                isLoading = true;
                // Only mode 1 loads show the progress bar and count as active; paging loads run
                // silently.
                if (mode == 1) {
                    activeRequestCount++;
                    progressBar.setVisibility(View.VISIBLE);
                }

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest requestData = new MyOrderRequest(getActivity());
                // nextOffset is the count of products already held, so the server is asked for
                // items after them.
                requestData.setOffset(nextOffset);
                requestData.setLatitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
                requestData.setLongitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), requestData, this, true);
                // The code passed to execute comes back as the method in onResponse, where
                // FIND_PRODUCT, REFRESH_FIND_PRODUCT and FIND_PRODUCT_SEARCH are dispatched.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.FIND_PRODUCT);
            } catch (Exception e) {
                // If building or starting the request throws, the flags and progress bar are reset
                // so a later scroll or refresh can try again.
                isLoading = false;
                activeRequestCount--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Call api for refreshing the product.
     */
    private void callApiFindProductRefresh() {
        // Unlike paging, a refresh always shows the progress bar and counts as active.
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                activeRequestCount++;
                progressBar.setVisibility(View.VISIBLE);

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest requestData = new MyOrderRequest(getActivity());
                requestData.setOffset(nextOffset);
                requestData.setLatitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
                requestData.setLongitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), requestData, this, true);
                // REFRESH_FIND_PRODUCT routes the reply to onResponseFindProductRefresh, which
                // replaces the whole list.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.REFRESH_FIND_PRODUCT);
            } catch (Exception e) {
                isLoading = false;
                activeRequestCount--;
                progressBar.setVisibility(View.GONE);
                // The swipe spinner is also stopped here because loadRecyclerViewData turned it on
                // before calling this.
                swipeRefreshLayout.setRefreshing(false);
            }

        } else {
            // Offline the refresh ends at once, so the spinner and the auto refresh flag clear.
            swipeRefreshLayout.setRefreshing(false);
            isAutoRefresh = false;
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Call api for searching the products.
     *
     * @param query
     */
    private void callApiFindProductSearch(String query) {

        // A search sends only location and text, with no offset, and sets neither isLoading nor
        // the progress bar.
        if (Utility.isConnected(getActivity())) {

            try {
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                myOrderRequest.setLatitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
                myOrderRequest.setLongitude(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));
                myOrderRequest.setSearch_text(query);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.FIND_PRODUCT_SEARCH);
                // The old results are cleared once the request has started;
                // onResponseFindProductSearch fills the list again.
                searchProducts.clear();
            } catch (Exception ex) {
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }

    }

    /**
     * To view the alternate layout for search view.
     */
    public void showSearch() {
        // Expands only when hidden, so repeated calls don't rerun the animation; focus moves to
        // the search field.
        if (layoutSearch.getVisibility() != View.VISIBLE) {
            ViewUtils.expand(layoutSearch);
            searchEdit.requestFocus();
        }
    }

    /**
     * To clear the query from the search.
     */
    private void clearSearch() {
        // With no active query the full list is already bound, so there is nothing to undo.
        if (searchQuery.isEmpty()) {
            return;
        }
        searchQuery = "";
        // Setting the text fires the TextWatcher, but its timer task finds the query equal to the
        // now-empty searchQuery and returns.
        searchEdit.setText(searchQuery);

        // Clearing the adapter makes bindProductList build a new one over products, replacing the
        // search adapter.
        adapter = null;
        bindProductList();
    }

    /**
     * To handle onclicklistener.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Cancel acts only while the search bar is open: collapse it, restore the full
                // list, hide the keyboard.
                if (layoutSearch.getVisibility() == View.VISIBLE) {
                    ViewUtils.collapse(layoutSearch);
                    clearSearch();
                    Utility.hideKeyboard(getActivity());
                }
                break;
        }
    }

    /**
     * Method to called when swipe.
     */
    @Override
    public void onRefresh() {
        // A swipe goes through the same path as the auto refresh timer.
        loadRecyclerViewData();
    }

    /**
     * To go to the detail screen.
     *
     * @param item
     * @param position
     */
    @Override
    public void onView(Object item, int position) {
        // The item is expected to be a Products; only its id is passed to the detail screen.
        ProductDetailActivity.openActivity(getActivity(), ((Products) item).getId());
    }

    @Override
    public void onDelete(Object item, int position) {

    }

    @Override
    public void onDialogSubmit() {

    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (searchTimer != null) {
            // Each change cancels the pending search, so only the last change within the delay
            // starts one.
            searchTimer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A cancelled Timer cannot schedule again, so a new one is made each time; the task runs
        // 600 ms later on the timer's thread.
        searchTimer = new Timer();

        searchTimer.schedule(new TimerTask() {
            public void run() {
                String query = searchEdit.getText().toString().trim();

                // An unchanged query, such as one differing only by surrounding spaces, starts
                // nothing.
                if (query.equals(searchQuery))
                    return;

                searchQuery = query;

                // Queries of 1 or 2 characters neither search nor reset: "ab" leaves the list as
                // it is, "abc" searches, and an empty query rebuilds the full list with a fresh
                // adapter.
                if (query.length() > 2) {
                    // The search runs on the UI thread, which owns the list and shows the toasts.
                    searchEdit.post(() -> callApiFindProductSearch(query));
                } else if (query.isEmpty()) {
                    adapter = null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindProductList();
                        }
                    });
                }
            }
        }, 600);
    }

    /**
     * Load the API again.
     */
    private void loadRecyclerViewData() {
        // Cancelling also stops the timer when this call comes from its own task; that task still
        // finishes, and the refresh reply starts a new timer if the fragment is resumed.
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
        // The auto refresh timer calls this from a background thread, and views may only be
        // touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                callApiFindProductRefresh();
            }
        });

    }

    @Override
    public void onResponse(int method, Object data, Exception error) {
        activeRequestCount--;
        // The progress bar is hidden for every reply, whatever request it answers.
        progressBar.setVisibility(View.GONE);

        // Data takes priority over an error; when both are null, nothing happens beyond hiding the
        // progress bar.
        if (data != null) {
            switch (method) {
                case WebConstants.FIND_PRODUCT:
                    onResponseFindProduct(data);
                    break;

                case WebConstants.REFRESH_FIND_PRODUCT:
                    onResponseFindProductRefresh(data);
                    break;

                case WebConstants.FIND_PRODUCT_SEARCH:
                    onResponseFindProductSearch(data);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    /**
     * Shows a message for network errors.
     *
     * @param error
     */
    private void onErrorResponse(Exception error) {
        activeRequestCount--;
        progressBar.setVisibility(View.GONE);
        // A failed load ends like an answered one, so paging and the auto refresh go on.
        isLoading = false;
        isAutoRefresh = false;
        swipeRefreshLayout.setRefreshing(false);

        // Only unknown-host and timeout errors show a message; other errors just reset the state.
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * Load the product ,and manages the pagination with the further products.
     *
     * @param response
     */
    private void onResponseFindProduct(Object response) {
        try {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);

            if (response != null) {
                ResponseParent responseParent = (ResponseParent) response;

                if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    // The list is rebuilt when this is the first page, a mode 1 load or an auto
                    // refresh; otherwise the page is appended.
                    if (nextOffset == 0 || loadMode == 1 || isAutoRefresh) {
                        products.clear();
                        isLastPage = false;
                    }

                    ArrayList<Products> myProducts = responseParent.getDish();

                    if (myProducts != null && myProducts.size() > 0) {
                        if (nextOffset == 0 || isAutoRefresh) {
                            // Example: a first page of 20 sets PAGE_SIZE to 20, so a later page of
                            // 12 marks the last page.
                            PAGE_SIZE = myProducts.size();
                            nextOffset = myProducts.get(PAGE_SIZE - 1).getId();
                            // The timer is restarted only when the first page loads without an
                            // auto refresh while the screen shows; otherwise onResume starts it.
                            if (!isAutoRefresh && isResumed()) {
                                startTimerForProductList();
                            }
                        } else {
                            if (myProducts.size() < PAGE_SIZE)
                                isLastPage = true;
                            nextOffset = myProducts.get(myProducts.size() - 1).getId();
                        }

                        products.addAll(myProducts);
                        // Whatever was assigned above, nextOffset ends as the product count: 20
                        // after a first page of 20, then 32 after a page of 12.
                        nextOffset = products.size();
                    } else
                        isLastPage = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block always clears the auto refresh flag and rebinds, even for a FAILED
            // status or an exception, so the empty view matches the list.
            isAutoRefresh = false;
            bindProductList();
        }
    }

    /**
     * It loads the newly added products with refreshing the list.
     *
     * @param response
     */
    private void onResponseFindProductRefresh(Object response) {
        try {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (response != null) {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {

                    // A refresh replaces the whole list rather than appending to it, and allows
                    // paging again.
                    products.clear();
                    isLastPage = false;
                    ArrayList<Products> myProducts = responseParent.getDish();

                    if (myProducts != null && myProducts.size() > 0) {
                        // As in onResponseFindProduct, the value assigned here is replaced by the
                        // product count below.
                        nextOffset = myProducts.get(myProducts.size() - 1).getId();
                        // Once the screen is paused or left, onResume starts the timer instead.
                        if (isResumed())
                            startTimerForProductList();
                    }

                    products.addAll(myProducts);
                    // A refresh of 15 items leaves nextOffset at 15 for the next page request.
                    nextOffset = products.size();
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            isAutoRefresh = false;
            // Rebinding always runs, so a FAILED status still updates the view of the current
            // list.
            bindProductList();
        }
    }

    /**
     * After the api result, loads the data for the search key word.
     *
     * @param response
     */
    private void onResponseFindProductSearch(Object response) {
        // A reply that comes after the search was cleared is dropped; the full list stays.
        if (searchQuery.isEmpty())
            return;
        if (response != null) {
            try {
                ResponseParent responseParent = (ResponseParent) response;
                if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    ArrayList<Products> myProducts = responseParent.getDish();
                    searchProducts.clear();
                    // Results replace the list's contents; a FAILED status leaves it as cleared
                    // when the request was sent.
                    searchProducts.addAll(myProducts);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Rebinding always runs, so a failed search shows the empty message over the
                // cleared results.
                bindProductListSearch();
            }
        } else {
            bindProductListSearch();
        }
    }

    /**
     * Binds the desired product list to the adapter.
     */
    private void bindProductList() {
        showEmptyView();
        if (adapter == null) {
            // A null adapter, set by clearSearch or the empty query path, gets a fresh adapter
            // over products; otherwise the existing adapter is only notified.
            adapter = new AdapterProductListCustomer(getActivity(), products, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindProductListSearch() {
        showEmptyViewSearch();
        // Always a new adapter over searchProducts, which then stays the current adapter until a
        // cleared search sets it to null.
        adapter = new AdapterProductListCustomer(getActivity(), searchProducts, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Displays the empty view when no products are found.
     */
    private void showEmptyView() {
        // An empty list hides the RecyclerView and shows the empty message instead, and the
        // reverse when items exist.
        if (products.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    private void showEmptyViewSearch() {
        // The same switch as showEmptyView, judged on the search results instead.
        if (searchProducts.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Registers location broadcast receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DashboardActivity) getActivity()).callApiUnreadCount();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_received");
        // Registered here and unregistered in onPause, so the two calls always pair; location
        // broadcasts sent while paused are missed.
        getActivity().registerReceiver(locationReceiver, intentFilter);
        // The auto refresh resumes only once something has been loaded.
        if (nextOffset > 0) {
            startTimerForProductList();
        }
    }

    /**
     * Unregisters location broadcast receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The timer stops while paused, so no refresh fires off screen.
        getActivity().unregisterReceiver(locationReceiver);
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
    }

    /**
     * Binds events with the timer and reloads the product list every minute.
     */
    private void startTimerForProductList() {
        // An existing timer is cancelled first, so at most one auto refresh timer runs.
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }

        autoRefreshTimer = new Timer();
        // The first run comes one interval after start, then repeats every interval.
        autoRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // The tick is skipped while a load is in flight, before anything is loaded, while
                // the swipe spinner shows, or while an auto refresh is pending.
                if (!isLoading && nextOffset > 0 && !swipeRefreshLayout.isRefreshing() && !isAutoRefresh) {
                    // Set before the refresh so the scroll listener won't page meanwhile and the
                    // reply handlers clear it again.
                    isAutoRefresh = true;
                    loadRecyclerViewData();
                }
            }

        }, AppConstants.INTERVAL_LIST_REFRESH_MILISECOND, AppConstants.INTERVAL_LIST_REFRESH_MILISECOND);
    }

}
