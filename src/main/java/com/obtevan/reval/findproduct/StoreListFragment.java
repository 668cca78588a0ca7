/*
 * Shows a paged list of stores for one emirate, delivery mode and category, plus a server-side
 * search over the same filters. onViewCreated reads the arguments set by newInstance, builds the
 * views and asks for the first page. The scroll listener asks for the next page whenever the last
 * row is visible, and onResponse routes each reply by request id to the store or search handler,
 * which appends to stores or searchResults and rebinds. isLoading and isLastPage gate paging for
 * both lists, isSearching picks which list the scroll listener extends, and onSearchTextChange
 * switches between the two modes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.model.User;
import com.obtevan.reval.seller.SellerDetailActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.StoreListRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Acts as its own row-click callback, dialog callback and web-service listener, so replies to both
 * request kinds arrive in onResponse.
 */
public class StoreListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DefaultListCallBack, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = StoreListFragment.class.getSimpleName();
    View rootView;
    ArrayList<User> stores, searchResults;
    AdapterStoreListCustomer adapter;
    RecyclerView recyclerView;
    TextView emptyMessageView;
    ProgressBar progressBar;
    long emirateId, categoryId;
    int deliveryMode;
    String emirateName;
    /**
     * Lowered by one for each reply in onResponse; the progress dialog is dismissed only while it
     * is at or below zero.
     */
    int pendingRequests = 0;
    /**
     * Stays 1 only for the first load, so that reply clears stores first; the scroll listener sets
     * it to 0 before each later page so those replies append.
     */
    int pageNumber = 0;
    private boolean isLoading;
    /**
     * Set once a page comes back shorter than PAGE_SIZE or empty; while it is true the scroll
     * listener requests nothing more.
     */
    private boolean isLastPage = false;
    /**
     * Rows expected per page; it is compared with reply sizes and the row count but is not sent in
     * the request.
     */
    private int PAGE_SIZE = 10;
    /**
     * While true, a store reply replaces the list instead of appending, and a short reply does not
     * mark the last page; it is reset after every store reply.
     */
    private boolean isAutoRefresh = false;
    boolean isSearching = false;
    String searchText = "";

    public StoreListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_store_list, container, false);
        return rootView;
    }

    private void bindProductList() {
        showEmptyView();
        // The adapter is built once per view over stores and only notified after that.
        // onSearchTextChange nulls it, so switching back from search attaches the stores list
        // again.
        if (adapter == null) {
            adapter = new AdapterStoreListCustomer(getActivity(), stores, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindProductListSearch() {
        showEmptyViewSearch();
        // A search's first page gets a new adapter over searchResults. A later page (the list then
        // holds more than one page) only notifies it, so the list keeps its scroll position.
        if (adapter != null && searchResults.size() > PAGE_SIZE) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AdapterStoreListCustomer(getActivity(), searchResults, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The offset sent is stores.size(), not pageNo; pageNo only decides whether the spinner shows.
     * Example: after one full page of 10 the next request goes out with offset 10. With no
     * connection only a toast is shown, and isLoading keeps its value.
     */
    private void callApiGetSellerList(int pageNo) {
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                if (pageNo == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                SessionVariables session = SessionVariables.getInstance(getActivity());
                StoreListRequest request = new StoreListRequest(getActivity());
                request.setEmirate_id(emirateId);
                request.setDelivery_method(deliveryMode);
                request.setCategory_id(categoryId);
                request.setOffset(stores.size());
                request.setLatitude(session.getLocationStringData(SessionVariables.KEY_LATITUDE));
                request.setLongitude(session.getLocationStringData(SessionVariables.KEY_LONGITUDE));
                // GET_CATEGORY_WISE_STORE must match the case in onResponse that routes to
                // onResponseFindProduct.
                new WebserviceWrapper(getActivity(), request,
                        this, true).new WebserviceCaller().execute(WebConstants.GET_CATEGORY_WISE_STORE);
            } catch (Exception ex) {
                // Clearing the flag here keeps a failed request setup from blocking all later
                // paging.
                isLoading = false;
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Unlike the store load, the offset comes from the caller and no spinner is shown; offset 0
     * starts a new search.
     */
    private void callApiGetSellerListSearch(String q, int offset) {
        if (Utility.isConnected(getActivity())) {
            try {
                isLoading = true;
                if (offset == 0) {
                    // Emptied before the request so the new search's first reply lands in an empty
                    // list, which bindProductListSearch then gives a fresh adapter.
                    searchResults.clear();
                }
                SessionVariables session = SessionVariables.getInstance(getActivity());
                StoreListRequest request = new StoreListRequest(getActivity());
                request.setEmirate_id(emirateId);
                request.setDelivery_method(deliveryMode);
                request.setCategory_id(categoryId);
                request.setOffset(offset);
                request.setLatitude(session.getLocationStringData(SessionVariables.KEY_LATITUDE));
                request.setLongitude(session.getLocationStringData(SessionVariables.KEY_LONGITUDE));
                request.setSearch_text(q);
                // GET_CATEGORY_WISE_STORE_SEARCH routes to onResponseFindProductSearch in onResponse.
                new WebserviceWrapper(getActivity(), request,
                        this, true).new WebserviceCaller().execute(WebConstants.GET_CATEGORY_WISE_STORE_SEARCH);
            } catch (Exception ex) {
                isLoading = false;
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void initValues() {
        recyclerView = rootView.findViewById(R.id.recyclerList);
        emptyMessageView = rootView.findViewById(R.id.txtEmptyMsg);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView.addOnScrollListener(onListScrollListener);
        // A new view gets a new adapter, over the new stores list below.
        adapter = null;
        stores = new ArrayList<>();
        searchResults = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The bundle keys must match the ones read back in onViewCreated.
     */
    public static StoreListFragment newInstance(long emirateId, String emirateName, int deliveryMode, long categoryId) {
        Bundle bundle = new Bundle();
        bundle.putLong("emirate_id", emirateId);
        bundle.putString("emirate_name", emirateName);
        bundle.putInt("delivery_mode", deliveryMode);
        bundle.putLong("category_id", categoryId);
        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onErrorResponse(Exception ex) {
        // A failed load ends like an answered one: the spinner goes and paging may ask again.
        progressBar.setVisibility(View.GONE);
        isLoading = false;
        // Other exception types end the load with no message.
        if (ex instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (ex instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * Handles store replies only. A FAILED status changes no list, but the finally block still
     * clears isAutoRefresh and rebinds, so the empty message matches the current stores.
     */
    private void onResponseFindProduct(Object response) {
        ResponseParent res;
        try {
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            if (response != null) {
                res = (ResponseParent) response;
                if (res.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    if (stores != null && stores.size() > 0) {

                    }
                } else {
                    // Example: the first load has pageNumber 1, so stores is cleared; scroll loads
                    // set pageNumber to 0 and append instead.
                    if (pageNumber == 1 || isAutoRefresh) {
                        stores.clear();
                        isLastPage = false;
                    }
                    ArrayList<User> storesResponse = res.getStores();
                    if (storesResponse != null && storesResponse.size() > 0) {
                        // Example: a reply of 4 stores after a full page of 10 leaves 14 rows and
                        // sets isLastPage, so scrolling stops asking.
                        if (!isAutoRefresh && storesResponse.size() < PAGE_SIZE) {
                            isLastPage = true;
                        }
                        stores.addAll(storesResponse);
                    } else {
                        isLastPage = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isAutoRefresh = false;
            bindProductList();
        }
    }

    /**
     * isLoading is cleared before the isSearching check, so a dropped reply does not block later
     * paging.
     */
    private void onResponseFindProductSearch(Object response) {
        ResponseParent res;
        isLoading = false;
        // A reply that comes after the search was cleared is dropped; the store list stays.
        if (!isSearching)
            return;
        try {
            if (response != null) {
                res = (ResponseParent) response;
                if (res.getStatus() == WebConstants.ResponseStatus.FAILED) {
                } else {
                    ArrayList<User> resurants = res.getStores();
                    if (resurants != null) {
                        searchResults.addAll(resurants);
                        // A short search page marks the end. isLastPage is shared with the store
                        // list, so clearing the search resets it.
                        if (resurants.size() < PAGE_SIZE) {
                            isLastPage = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bindProductListSearch();
        }
    }

    /**
     * Requests the next page of whichever list is shown once its last row scrolls into view,
     * unless a load is running or the last page has arrived.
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
            int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

            if (!isLoading && !isLastPage) {
                // The sum reaching totalItemCount means the last row is on screen; e.g. 10 rows
                // with 6 visible from index 4 gives 10 >= 10. pastVisibleItems is -1 when no row
                // is laid out, and a list shorter than PAGE_SIZE never pages.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= PAGE_SIZE) {
                    if (isSearching && searchText != null && searchText.length() > 0) {
                        // The next search page starts right after the results already held.
                        callApiGetSellerListSearch(searchText,
                                searchResults.size());
                    } else {
                        // Zero keeps onResponseFindProduct from clearing stores and keeps the
                        // spinner hidden for these loads.
                        pageNumber = 0;
                        callApiGetSellerList(0);
                    }
                }
            }


        }
    };

    /**
     * Dismisses the shared progress dialog only when no counted request is left; the <= check
     * still dismisses if the count drops below zero.
     */
    void dismissProgressIfIdle() {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onView(Object object, int position) {
        // Opens the seller's detail screen with the tapped store and this list's delivery mode and
        // emirate.
        SellerDetailActivity.openActivity(getActivity(), (User) object, deliveryMode, emirateId, emirateName);
    }

    @Override
    public void onDelete(Object object, int position) {

    }

    @Override
    public void onDialogSubmit() {

    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Assumes the fragment was built by newInstance; without arguments args is null.
        emirateId = args.getLong("emirate_id");
        emirateName = args.getString("emirate_name");
        deliveryMode = args.getInt("delivery_mode");
        categoryId = args.getLong("category_id");
        // initValues must run before the request, because the request reads stores.size() and its
        // reply writes into stores and the views.
        initValues();
        pageNumber = 1;
        callApiGetSellerList(pageNumber);
    }

    @Override
    public void onResponse(int request, Object response, Exception ex) {
        // Every reply, answered or failed, lowers the count before it is routed.
        pendingRequests--;
        dismissProgressIfIdle();
        if (response != null) {
            switch (request) {
                case WebConstants.GET_CATEGORY_WISE_STORE:
                    onResponseFindProduct(response);
                    break;
                case WebConstants.GET_CATEGORY_WISE_STORE_SEARCH:
                    onResponseFindProductSearch(response);
                    break;
            }
        } else if (ex != null) {
            onErrorResponse(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_received");
        // Registered here and unregistered in onPause, so the receiver is attached only while the
        // fragment is resumed; the two calls must stay paired, because unregistering a receiver
        // that is not registered throws.
        getActivity().registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(locationReceiver);
    }

    @Override
    public void onRefresh() {

    }


    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.hasExtra("location_status");
        }
    };

    private void showEmptyView() {
        if (stores.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    private void showEmptyViewSearch() {
        if (searchResults.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * query must not be null; a non-empty query starts a search from offset 0, and an empty one
     * returns to the store list.
     */
    public void onSearchTextChange(String query) {
        searchText = query;
        // No search runs until stores have loaded, though the query is still kept in searchText.
        if (stores == null || stores.size() == 0) {
            isSearching = false;
            return;
        }
        if (query.length() > 0) {
            isSearching = true;
            isLastPage = false;
            callApiGetSellerListSearch(query, 0);
        } else {
            // Nulling the adapter makes bindProductList attach a new one over stores instead of
            // notifying the search adapter.
            adapter = null;
            isSearching = false;
            isLastPage = false;
            // The rebind runs on the UI thread whichever thread delivered the text change.
            getActivity().runOnUiThread(() -> bindProductList());
        }
    }
}
