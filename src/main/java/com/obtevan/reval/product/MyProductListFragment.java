/*
 * Shows a paged list of the signed-in user's products, restricted by the "is_pending" argument to
 * status 1 (pending) or 0. A load starts in three ways. onResume reloads from the start with
 * resetFlag 1, pull-to-refresh reloads from the start, and scrolling to the end asks for the next
 * page, using the last received id as a cursor. Replies come back through onResponse into
 * onResponseGetProducts. That method replaces or extends the list, fixes the page size from the
 * first page, moves the cursor forward and marks the last page. bindProductList then redraws. An
 * inactive-account reply raises an alert whose submit calls the dashboard's logout.
 */
package com.obtevan.reval.product;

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

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.myorder.MyOrderListFragment;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyProductRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class MyProductListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DialogCallBack, OrderListCallBack, WebserviceWrapper.WebserviceResponse
{
    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    private final String TAG = MyOrderListFragment.class.getSimpleName();
    RecyclerView recyclerView;
    AdapterProductList productAdapter;
    TextView emptyMessageView;
    ArrayList<Products> products;
    ProgressBar progressBar;
    int activeRequests = 0;

    /**
     * 1 makes the next parsed reply replace the list even when lastDishId is not 0. onResume sets
     * it to 1, while refresh and scroll paging set it to 0.
     */
    int resetFlag = 0;
    /**
     * Paging cursor, sent as last_dish_id. It holds the id of the last product received, and 0
     * means "first page", so the reply replaces the list.
     */
    long lastDishId = 0;

    boolean isPending;

    private boolean isLoading;
    /**
     * The list request last sent. A newer one cancels it, so a page asked for before a refresh
     * never lands in the refreshed list.
     */
    private WebserviceWrapper.WebserviceCaller listCall;
    /**
     * Set when a page comes back empty or shorter than PAGE_SIZE, which stops scroll paging. A
     * reply that replaces the list clears it.
     */
    private boolean isLastPage = false;
    /**
     * Starts at 1 so the scroll check's totalItemCount >= PAGE_SIZE passes with a single item. It
     * is then replaced by the size of the first page. Example: a first page of 10 gives 10, and a
     * later page of 4 marks the last page.
     */
    private int PAGE_SIZE = 1;

    public static MyProductListFragment newInstance(boolean isPending)
    {
        Bundle args = new Bundle();
        args.putBoolean("is_pending", isPending);

        MyProductListFragment fragment = new MyProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_my_product_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is non-null only when the fragment was given arguments, as newInstance
        // does. The flag must be read before any request is built.
        isPending = getArguments().getBoolean("is_pending", false);
        initValues();
        // Binds the still-empty list, so the empty message shows. The first data request comes
        // from onResume, which runs after this.
        bindProductList();
    }

    private void initValues()
    {
        progressBar = rootView.findViewById(R.id.frgMyproductListFragment);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerListOrders);
        emptyMessageView = rootView.findViewById(R.id.txtEmptyMsg);
        recyclerView.addOnScrollListener(onListScrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorOrange);

        // From here on, the list is cleared and appended in place and never reassigned.
        products = new ArrayList<>();
    }

    private void bindProductList()
    {
        // Runs on every bind, including the finally after a failed reply, so visibility always
        // matches the current size.
        showEmptyView();
        // The adapter is built once. Later binds only notify it.
        if (productAdapter == null)
        {
            productAdapter = new AdapterProductList(getActivity(), products, this);
            recyclerView.setAdapter(productAdapter);
        }
        else
        {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh()
    {
        // Resetting the cursor to 0 makes the reply replace the list even though resetFlag is 0.
        lastDishId = 0;
        loadRecyclerViewData();
    }

    private void loadRecyclerViewData()
    {
        swipeRefreshLayout.setRefreshing(true);
        resetFlag = 0;
        // 0 skips the spinner, so the swipe indicator is the only progress shown.
        callApiGetProductList(0);
    }

    @Override
    public void onView(Object object, int pos)
    {
        // The cast requires that the adapter passes a Products item.
        ProductDetailActivity.openActivity(getActivity(),((Products)object).getId());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        lastDishId = 0;
        resetFlag = 1;
        // Every return to this screen reloads from the first page and replaces the list. The
        // spinner appears only for the pending list.
        callApiGetProductList(1);
    }

    /**
     * A showProgress value of 1 requests the spinner, but it is shown only for the pending list;
     * other loads rely on the swipe indicator.
     */
    private void callApiGetProductList(int showProgress)
    {
        // When offline, no request is sent and isLoading is left unchanged. Only the swipe
        // indicator is stopped and a toast is shown.
        if (Utility.isConnected(getActivity()))
        {
            try
            {
                // While true, the scroll listener will not start another page request. A parsed
                // response or an error clears it.
                isLoading = true;
                if (isPending && showProgress == 1)
                {
                    activeRequests++;
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                WebserviceWrapper webserviceWrapper;

                MyProductRequest productRequest = new MyProductRequest(getActivity());
                productRequest.setSecret_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                productRequest.setAccess_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                productRequest.setChefId(sessionVariables.getSesstionUserId());
                productRequest.setLast_dish_id(lastDishId);
                // 1 asks for pending products, 0 for the rest.
                productRequest.setStatus(isPending ? 1 : 0);
                webserviceWrapper = new WebserviceWrapper(getActivity(), productRequest, this, true);
                // 12 is the product list request type
                if (listCall != null)
                    listCall.cancel(false);
                listCall = webserviceWrapper.new WebserviceCaller();
                listCall.execute(WebConstants.GET_PRODUCT_LIST);
            }
            catch (Exception e)
            {
                // Clearing the flag when building or sending fails lets a later scroll try again.
                isLoading = false;
                activeRequests--;
                this.progressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private final RecyclerView.OnScrollListener onListScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            // The cast requires that the list's layout manager is a LinearLayoutManager.
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (!isLoading && !isLastPage)
            {
                // This asks for a page once the last item is on screen. Example: 10 items, first
                // visible at 6 and 4 visible gives 10 >= 10, so a request is sent.
                // firstVisibleItemPosition is -1 on an empty list, which this check excludes.
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE)
                {
                    // 0 makes the reply append to the list, with lastDishId as the cursor.
                    resetFlag = 0;
                    callApiGetProductList(0);
                }
            }
        }
    };

    private void onErrorResponse(Exception error)
    {
        // Clearing the flag lets scrolling retry. Only unknown-host and timeout errors produce a
        // toast, and other errors pass silently.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (error instanceof UnknownHostException)
        {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
        else if (error instanceof SocketTimeoutException)
        {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseGetProducts(Object response)
    {
        try
        {
            // Cleared before parsing, so scrolling can ask again even after a failed status or an
            // inactive-account reply.
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (response != null)
            {
                ResponseParent responseData = (ResponseParent) response;
                if (responseData.getStatus() != WebConstants.ResponseStatus.FAILED)
                {
                    // For an inactive account, the list is left as it is and the alert's callbacks
                    // come back to this fragment.
                    if (responseData.getIs_user_active() == 0)
                    {
                        ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.auto_logout_message), false, this);
                    }
                    else
                    {
                        // A first page or a resume reload replaces the list and allows paging
                        // again.
                        if (lastDishId == 0 || resetFlag == 1)
                        {
                            this.products.clear();
                            isLastPage = false;
                        }

                        ArrayList<Products> products = responseData.getDish();
                        if (products != null && products.size() > 0)
                        {
                            if (lastDishId == 0)
                            {
                                // The first page fixes the page size and the cursor. Example: 10
                                // items give PAGE_SIZE 10, and the cursor becomes the id of the
                                // tenth item.
                                PAGE_SIZE = products.size();
                                lastDishId = products.get(PAGE_SIZE - 1).getId();
                            }
                            else
                            {
                                // A later page shorter than the first ends paging. A full page of
                                // PAGE_SIZE items keeps it going.
                                if (products.size() < PAGE_SIZE)
                                    isLastPage = true;
                                lastDishId = products.get(products.size() - 1).getId();
                            }
                            this.products.addAll(products);
                        }
                        else
                        {
                            isLastPage = true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception, such as a reply that is not a ResponseParent, is printed and the list
            // keeps whatever state it had reached.
            e.printStackTrace();
        }
        finally
        {
            // Rebinds whatever the list now holds, whether or not parsing succeeded.
            bindProductList();
        }
    }

    private void showEmptyView()
    {
        if (products.size() == 0)
        {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Submitting the inactive-account alert logs out through the host activity, which must be a
     * DashboardActivity or the cast throws.
     */
    @Override
    public void onDialogSubmit()
    {
        ((DashboardActivity) getActivity()).callApiLogout();
    }

    @Override
    public void onDialogCancel()
    {
    }

    @Override
    public void onResponse(int webserviceType, Object response, Exception error)
    {
        activeRequests--;
        // The spinner is hidden on every reply. When both response and error are null, this is all
        // that happens.
        this.progressBar.setVisibility(View.GONE);
        if (response != null)
        {
            switch (webserviceType)
            {
                case WebConstants.GET_PRODUCT_LIST:
                    onResponseGetProducts(response);
                    break;
            }
        }
        else if (error != null)
        {
            switch (webserviceType)
            {
                case WebConstants.GET_PRODUCT_LIST:
                // Every error, whatever its request type, goes to onErrorResponse.
                default:
                    onErrorResponse(error);
                    break;
            }
        }
    }

    /**
     * These adapter callbacks do nothing here. Of the list actions, only onView acts.
     */
    @Override
    public void onAccept(Object object, int pos)
    {

    }
    @Override
    public void onReject(Object object, int pos)
    {

    }
    @Override
    public void onShare(Object object, int pos, boolean isShared)
    {

    }
    @Override
    public void onChat(Object object, int pos)
    {

    }
    @Override
    public void onReOrder(Object object, int pos)
    {

    }
}
