/*
 * Shows the status entries of one product. The dish id and a Products object arrive as intent
 * extras put there by openActivity. The first load shows a spinner, pull-to-refresh reloads
 * without it, and each successful reply replaces the whole list. The adapter is built once and
 * gets the passed product's title and quantity alongside the list. LocaleHelper wraps the base
 * context so resources follow the chosen language, and the saved language picks the back icon.
 */
package com.obtevan.reval.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyProductRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ProductStatusActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, WebserviceWrapper.WebserviceResponse
{
    ArrayList<Products> products;
    ImageView backButton;
    String language;
    AdapterProductStatusList statusAdapter;
    private final String TAG = ProductStatusActivity.class.getSimpleName();
    Products product;
    ProgressBar progressBar;
    int activeRequests = 0;
    long dishId = 0;
    RecyclerView recyclerView;
    TextView emptyMessageView;
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping happens before any resource is loaded, so strings and layouts use the locale
        // that LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_status);

        // The keys must match those used in openActivity. A missing dish id becomes 0.
        dishId = getIntent().getLongExtra("dish_id", 0);
        // The product must be present, because bindProductList reads its title and quantity when
        // it builds the adapter.
        product = (Products) getIntent().getSerializableExtra("data");

        // Order matters: the views and the list are created first, then the adapter is bound to
        // the empty list, then the request is sent.
        initViews();
        bindProductList();
        callApiGetProductStatus(1);

    }

    private void bindProductList()
    {
        showEmptyView();
        if (statusAdapter == null)
        {
            // Title and quantity are read once, when the adapter is built. Refreshes do not update
            // them.
            statusAdapter = new AdapterProductStatusList(getHostActivity(), products, product.getTitle(), product.getQuantity());
            recyclerView.setAdapter(statusAdapter);
        }
        else
        {
            statusAdapter.notifyDataSetChanged();
        }
    }

    void initViews()
    {
        {
            progressBar = findViewById(R.id.actProductStatusProgressBar);
            SessionVariables sessionVariables = SessionVariables.getInstance(getHostActivity());
            // This must not be null, because equals is called on it below.
            language = sessionVariables.getUserLanguage();

            TextView txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText(getString(R.string.product_status));

            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            recyclerView = findViewById(R.id.recyclerList);
            emptyMessageView = findViewById(R.id.txtEmptyMsg);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorOrange);

            backButton = findViewById(R.id.imgBack);
            backButton.setOnClickListener(this);

            // Languages other than "en" and "ar" keep the icon set in the layout.
            if (language.equals("en"))
            {
                this.backButton.setImageResource(R.drawable.icon_back_orange);
            }
            else if (language.equals("ar"))
            {
                this.backButton.setImageResource(R.drawable.vector_smart_object);
            }

            // The list is created here, so initViews must run before bindProductList.
            products = new ArrayList<>();
        }
    }

    @Override
    public void onRefresh()
    {
        loadRecyclerViewData();
    }

    private void loadRecyclerViewData()
    {
        swipeRefreshLayout.setRefreshing(true);
        callApiGetProductStatus(0);
    }

    Activity getHostActivity()
    {
        return this;
    }

    private void callApiGetProductStatus(int showProgress)
    {
        if (Utility.isConnected(getHostActivity()))
        {
            try
            {
                // The spinner appears only for the first load from onCreate. Refreshes rely on the
                // swipe indicator.
                if (showProgress == 1)
                {
                    activeRequests++;
                    this.progressBar.setVisibility(View.VISIBLE);
                }

                SessionVariables sessionVariables = SessionVariables.getInstance(getHostActivity());
                MyProductRequest dishRequest = new MyProductRequest(getHostActivity());
                dishRequest.setSecret_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                dishRequest.setAccess_key(sessionVariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                dishRequest.setChefId(sessionVariables.getLongData(SessionVariables.KEY_USER_ID));
                // The request carries the single product's id and no paging cursor.
                dishRequest.setDishId(dishId);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getHostActivity(), dishRequest, this, true);
                // 18 is the product status request type
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_PRODUCT_STATUS);
            }
            catch (Exception e)
            {
                // If building or sending throws, the counter is decremented and the spinner
                // hidden, and no reply will follow.
                activeRequests--;
                this.progressBar.setVisibility(View.GONE);
            }
        }
        else
        {
            // When offline, no request is sent and only a toast is shown.
            ViewUtils.showToast(getHostActivity(), getString(R.string.no_internet));
        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResponse(int webserviceType, Object response, Exception error)
    {
        activeRequests--;
        // The spinner is hidden on every reply before routing.
        this.progressBar.setVisibility(View.GONE);
        if (response != null)
        {
            switch (webserviceType)
            {
                case WebConstants.GET_PRODUCT_STATUS:
                    onResponseGetProductStatus(response);
                    break;
            }
        }
        else if (error != null)
        {
            switch (webserviceType)
            {
                case WebConstants.GET_PRODUCT_STATUS:
                default:
                    // Any error, whatever its request type, goes to onErrorResponse.
                    onErrorResponse(error);
                    break;
            }
        }
    }

    private void onErrorResponse(Exception error)
    {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // Only unknown-host and timeout errors produce a toast, and other errors just stop the
        // indicators.
        if (error instanceof UnknownHostException)
        {
            ViewUtils.showToast(getHostActivity(), getString(R.string.no_internet));
        }
        else if (error instanceof SocketTimeoutException)
        {
            ViewUtils.showToast(getHostActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseGetProductStatus(Object response)
    {
        try
        {
            swipeRefreshLayout.setRefreshing(false);

            if (response != null)
            {
                ResponseParent responseData = (ResponseParent) response;
                // A failed status leaves the previous entries in place.
                if (responseData.getStatus() != WebConstants.ResponseStatus.FAILED)
                {
                    products.clear();
                    // If getDish() returns null, addAll throws and the catch prints it. The list
                    // stays cleared, so the empty message shows.
                    products.addAll(responseData.getDish());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Rebinds after success and failure alike, so the empty message always matches the
            // list.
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
     * Products must be Serializable, because onCreate reads it back with getSerializableExtra.
     */
    public static void openActivity(Activity callingActivity, long dishId, Products products)
    {
        Intent callingIntent = new Intent(callingActivity, ProductStatusActivity.class);
        callingIntent.putExtra("dish_id", dishId);
        callingIntent.putExtra("data", products);
        callingActivity.startActivity(callingIntent);
        // Called right after startActivity, this sets the slide animation for this launch.
        callingActivity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }
}
