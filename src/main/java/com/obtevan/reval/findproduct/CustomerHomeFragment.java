/*
 * Lets a customer browse stores by emirate and category. Loading runs as a chain: the emirate
 * reply picks an emirate, setSelectedEmirate requests that emirate's categories for the current
 * delivery method, and the category reply rebuilds the category strip and tabs and opens the first
 * category's store list as a child fragment. Taps on the strip and tab picks both go through
 * loadNewCategory, which swaps the store list. Search input is debounced and passed to the current
 * store list. The filter screen and the cart conflict dialog lead to applyFilter and
 * onDialogSubmit, which save the choice and reload the categories.
 */
package com.obtevan.reval.findproduct;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.quickaction.ActionItem;
import com.obtevan.reval.customcontrols.quickaction.QuickAction;
import com.obtevan.reval.filter.FilterFragment;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.helper.RealmHelper;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.login.AdapterCategoryList;
import com.obtevan.reval.model.CategoryModel;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.StoreListRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for tabs, search text, clicks, category taps (onView), the
 * two-button dialog and web service replies, so all of these callbacks read and write the shared
 * fields below.
 */
public class CustomerHomeFragment extends Fragment implements
        TabLayout.OnTabSelectedListener, TextWatcher, View.OnClickListener, DefaultListCallBack, DialogCallBack,
        WebserviceWrapper.WebserviceResponse {
    private final String TAG = CustomerHomeFragment.class.getSimpleName();

    /**
     * Counts web service calls that have started and have no reply yet. Each call raises it before
     * it starts, onResponse lowers it, and a call that fails to start lowers it again before
     * dismissProgressIfIdle checks it.
     */
    int pendingRequests = 0;

    AdapterCategoryList categoryAdapter;

    CoordinatorLayout coordinatorLayout;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    TabLayout tabLayout;
    ProgressBar progressBar;

    /**
     * Id of the category whose store list is shown. Each rebuild sets it to the first category,
     * and loadNewCategory sets it to the picked one.
     */
    long selectedCategoryId = 0;
    /**
     * Delivery method id sent with the category request. It is read from the session when the view
     * is created and is replaced by the delivery menu or by applyFilter.
     */
    int deliveryMethod;
    /**
     * Set only when applyFilter shows the different-emirate dialog, so onDialogSubmit can tell
     * that this dialog is the one being confirmed.
     */
    Dialog dlgDifferentSeller;

    /**
     * Debounce timer for search input. A keystroke cancels the pending one, and afterTextChanged
     * starts a new one.
     */
    Timer searchTimer;
    FrameLayout frameView, mainFrameLayout;

    RecyclerView categoryRecycler;
    TextView emirateText;
    TextView emptyMessageView;
    EditText searchEdit;
    View rootView;
    ArrayList<EmirateModel> emirates = new ArrayList<>();
    /**
     * selectedEmirate is the emirate whose categories are loaded. pendingEmirate holds the
     * filter's choice while the cart conflict dialog waits for an answer.
     */
    EmirateModel selectedEmirate, pendingEmirate;
    int emirateIndex;
    QuickAction deliveryMethodMenu;
    ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Index into categories of the highlighted category. The adapter highlight, the tabs and
     * onView's repeat-tap check all use it.
     */
    int selectedPosition = 0;

    /**
     * Creates the fragment with an empty arguments bundle. The delivery method and emirate are
     * read from the session and the server once the view exists.
     */
    public static CustomerHomeFragment newInstance() {
        Bundle args = new Bundle();

        CustomerHomeFragment fragment = new CustomerHomeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Pixel sizes read from dimension resources in initValues. They are handed to each new
     * category adapter in bindCategoryList.
     */
    int categoryIconSize = 0;
    int categorySelectedIconSize = 0;
    /**
     * Last search text delivered to the store list. The debounced task compares new text against
     * it, so unchanged text is not sent twice.
     */
    String searchText = "";

    /**
     * Store list child fragment last created by openStoreListScreen, or null before the first one
     * opens. Search text is forwarded to it.
     */
    @Nullable
    Fragment currentFragment;
    String userLanguage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initValues must run first because every later step and callback uses the views it looks
        // up. The load chain starts with the emirate request and goes on to categories and then
        // the store list.
        initValues();
        deliveryMethod = (int) SessionVariables.getInstance(getActivity()).getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID);
        callApiGetEmirates();
    }

    @Override
    public void onResume() {
        // The cast means the host activity must be a DashboardActivity. It is asked to refresh its
        // unread count each time this fragment resumes.
        super.onResume();
        ((DashboardActivity)getActivity()).callApiUnreadCount();
    }

    private void initValues() {
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();
        progressBar = (ProgressBar) rootView.findViewById(R.id.actCustomerHomeFragmentProgressBar);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.layoutCoordinator);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.layoutAppbar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.layoutCollapsingToolbar);
        emirateText = (TextView) rootView.findViewById(R.id.txtEmirate);
        searchEdit = (EditText) rootView.findViewById(R.id.edtSearch);
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerListCategory);
        tabLayout = (TabLayout) rootView.findViewById(R.id.layoutTabs);
        frameView = (FrameLayout) rootView.findViewById(R.id.frameView);
        mainFrameLayout = (FrameLayout) rootView.findViewById(R.id.mainFrameLayout);
        emptyMessageView = (TextView) rootView.findViewById(R.id.txtEmptyMsg);
        // Tabs start hidden. appBarListener shows them only when the toolbar collapses and the
        // category strip is hidden.
        tabLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
        emirateText.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Categories scroll sideways. Adapter position i and tab index i refer to the same
        // category, so either one can drive the selection.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        searchEdit.addTextChangedListener(this);

        // getDimension returns a float pixel size. The cast drops the fraction, so for example
        // 40.5 px becomes 40.
        categoryIconSize = (int)getResources().getDimension(R.dimen.category_img_size_small);
        categorySelectedIconSize = (int)getResources().getDimension(R.dimen.category_img_selected_size_small);

        setupFont();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The strip scrolls to the tab's category so it stays in step if the toolbar expands
        // again.
        selectedPosition = tab.getPosition();
        categoryRecycler.smoothScrollToPosition(tab.getPosition());
        loadNewCategory(selectedPosition);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Rebuilds the strip and the tabs from categories, then opens the first category's store list.
     * With no categories it removes the current store list instead. It runs from the finally block
     * of the category reply, so it also runs after a failed or empty reply.
     */
    private void bindCategoryList() {
        categoryAdapter = new AdapterCategoryList(getActivity(), categories, this);
        categoryAdapter.setSelected_position(selectedPosition);
        categoryAdapter.setCategoryIconSize(categoryIconSize);
        categoryAdapter.setCategorySelectedIconSize(categorySelectedIconSize);
        categoryRecycler.setAdapter(categoryAdapter);

        // Both listeners are removed before the tabs are cleared. Otherwise the removal and the
        // new addTab calls could fire onTabSelected and load store lists in the middle of the
        // rebuild.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeOnTabSelectedListener(this);
            appBarLayout.removeOnOffsetChangedListener(appBarListener);
            tabLayout.removeAllTabs();
        }

        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                // Tab labels use the English or the Arabic category name, chosen by userLanguage.
                if (userLanguage.equals("en"))
                    tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getCategory_name()));
                else if (userLanguage.equals("ar"))
                    tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getCategory_name_ar()));
            }

            if (getActivity() == null)
                return;

            // A second pass gives each tab an inflated custom_tab TextView with the same label, so
            // the tab text takes its styling from that layout.
            for (int i = 0; i < categories.size(); i++) {
                TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                if (userLanguage.equals("en")) {
                    textView.setText(categories.get(i).getCategory_name());
                } else if (userLanguage.equals("ar")) {
                    textView.setText(categories.get(i).getCategory_name_ar());
                }
                tabLayout.getTabAt(i).setCustomView(textView);
            }
            // Each rebuild resets the selection to the first category, which matches the position
            // 0 set before the reply was parsed.
            selectedCategoryId = categories.get(0).getId();
            selectedPosition = 0;
            openStoreListScreen(selectedEmirate.getId(), selectedEmirate.getEmirate_name_en(), deliveryMethod, selectedCategoryId);
            if (userLanguage.equals("en")) {
                resetSearchBar(categories.get(0).getCategory_name());
            } else if (userLanguage.equals("ar")) {
                resetSearchBar(categories.get(0).getCategory_name_ar());
            }
            // The tab listener is attached only after the tabs exist and the first store list is
            // open, so building the tabs loads nothing extra.
            tabLayout.addOnTabSelectedListener(this);
            // Attaching the app bar listener is posted to the main thread's queue, so it happens
            // after this rebuild returns rather than during it.
            tabLayout.post(new Runnable() {
                @Override
                public void run()
                {
                    appBarLayout.addOnOffsetChangedListener(appBarListener);
                }
            });
        } else {
            // With no categories, the old store list is removed and the search hint is filled with
            // an empty category name.
            if (currentFragment != null)
                getChildFragmentManager().beginTransaction().remove(currentFragment).commit();
            resetSearchBar("");
        }
        Utility.hideKeyboardFrom(getActivity(),searchEdit);
    }

    /**
     * Swaps the category strip for the tabs when the toolbar fully collapses, and back again when
     * it fully expands. Other states leave both as they are.
     */
    AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state == State.COLLAPSED)
            {
                categoryRecycler.setVisibility(View.INVISIBLE);
                categoryRecycler.setEnabled(false);
                tabLayout.setVisibility(View.VISIBLE);

            }
            else if (state == State.EXPANDED)
            {
                categoryRecycler.setVisibility(View.VISIBLE);
                categoryRecycler.setEnabled(true);
                tabLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Replaces the content of frameView with a new store list for the emirate, delivery method and
     * category, passing the English emirate name. If the commit throws, for example an
     * IllegalStateException after the state was saved, it is only logged, and currentFragment
     * still refers to the new fragment.
     */
    public void openStoreListScreen(long emirate_id, String emirate_name, int delivery_method_id, long categoryIDs) {
        currentFragment = StoreListFragment.newInstance(emirate_id, emirate_name, delivery_method_id, categoryIDs);
        if(currentFragment==null)
            return;
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.frameView, currentFragment);
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the Arabic typefaces on the emirate label and the search field only when a language was
     * explicitly chosen and that language is Arabic. In every other case the layout fonts stay.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLangaugeSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String language = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (isLangaugeSelected && language.equals("ar")) {
            Typeface select_city_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface select_your_city_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface heading_on_your_bottom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

            emirateText.setTypeface(select_your_city_font);
            searchEdit.setTypeface(heading_on_your_bottom_font);
        }
    }

    /**
     * Moves the highlight and the tab to position, resets the search bar and opens that category's
     * store list. After a strip tap, select() fires onTabSelected, which runs this method again
     * for the same position. On that inner run the tab is already selected, so the nesting goes no
     * deeper.
     */
    private void loadNewCategory(int position)
    {
        categoryAdapter.setSelected_position(position);
        categoryAdapter.notifyDataSetChanged();
        tabLayout.getTabAt(position).select();

        if (userLanguage.equals("en")) {
            resetSearchBar(categories.get(position).getCategory_name());
        } else if (userLanguage.equals("ar")) {
            resetSearchBar(categories.get(position).getCategory_name_ar());
        }

        selectedCategoryId = categories.get(position).getId();

        openStoreListScreen(selectedEmirate.getId(), selectedEmirate.getEmirate_name_en(), deliveryMethod, selectedCategoryId);// Requesting store list
    }

    /**
     * The menu icon toggles the host's drawer, and the emirate label opens the filter screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imgMenu:
                ((DashboardActivity)getActivity()).toggleDrawer();
                break;

            case R.id.txtEmirate:
                popupMenuEmirates();
                break;
        }
    }

    /**
     * Builds the delivery method menu once and reuses it. Picking an item stores its action id as
     * the delivery method and reloads the categories for the current emirate. The menu height is
     * fixed from getActionbarHeight when the menu is first built.
     */
    public void popupMenuDeliveryMethods(View view) {
        if (deliveryMethodMenu == null) {
            deliveryMethodMenu = new QuickAction(getActivity(), QuickAction.VERTICAL);
            ActionItem item1 = new ActionItem(AppConstants.DELIVERY_METHOD_PICKUP, getString(R.string.pickup_from_seller_location));
            deliveryMethodMenu.addActionItem(item1);
            ActionItem item2 = new ActionItem(AppConstants.DELIVERY_METHOD_HOME_DELIVERY, getString(R.string.deliver_to_your_location));
            deliveryMethodMenu.addActionItem(item2);
            ActionItem item3 = new ActionItem(AppConstants.DELIVERY_METHOD_BOTH, getString(R.string.seller_both));
            deliveryMethodMenu.addActionItem(item3);
            ActionItem item4 = new ActionItem(AppConstants.FILTER_BY, getString(R.string.filter_by));

            deliveryMethodMenu
                    .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(ActionItem item) {
                            deliveryMethod = item.getActionId();
                            callApiGetEmiratesCategories();
                        }
                    });

            deliveryMethodMenu.setOnDismissListener(new QuickAction.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            deliveryMethodMenu.setFixHeight(getActionbarHeight());
        }
        deliveryMethodMenu.show(view);
    }

    public void popupMenuEmirates() {
        // The FilterFragment is added over mainFrameLayout on the back stack. currentFragment stays
        // the store list, which is still there once the filter is popped. Before the emirates
        // have loaded no emirate is selected, so none is ticked.
        Fragment filter = FilterFragment.newInstance(emirates, selectedEmirate == null ? 0 : selectedEmirate.getId(), deliveryMethod);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.mainFrameLayout, filter);
        transaction.addToBackStack("adding");
        transaction.setCustomAnimations(R.anim.translate,R.anim.grow_from_top);
        transaction.commit();
    }

    /**
     * Closes the shared progress dialog only when no counted request is still open. A count below
     * zero also counts as idle.
     */
    void dismissProgressIfIdle()
    {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    /**
     * Requests the emirate list with no extra parameters. When offline it only shows a toast and
     * returns, so no later step of the load chain runs.
     */
    private void callApiGetEmirates() {
        if (!Utility.isConnected(getActivity().getApplicationContext())) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
            return;
        }

        try {
            // The count is raised before the call, so that a failure while building or starting
            // the request can lower it again in the catch.
            pendingRequests++;
            progressBar.setVisibility(View.VISIBLE);
            StoreListRequest request = new StoreListRequest(getActivity());
            WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
            // GET_EMIRATES is the api code that onResponse routes to onResponseGetEmirates.
            wrapper.new WebserviceCaller().execute(WebConstants.GET_EMIRATES);
        }
        catch (Exception e)
        {
            pendingRequests--;
            dismissProgressIfIdle();
        }
    }

    /**
     * Requests the categories for selectedEmirate and deliveryMethod. selectedEmirate must already
     * be set, because its id is read here.
     */
    private void callApiGetEmiratesCategories() {
        if (!Utility.isConnected(getActivity().getApplicationContext())) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
            return;
        }

        try {
            pendingRequests++;
            progressBar.setVisibility(View.VISIBLE);
            StoreListRequest request = new StoreListRequest(getActivity());
            request.setEmirate_id(selectedEmirate.getId());
            request.setDelivery_method(deliveryMethod);
            WebserviceWrapper wrapper = new WebserviceWrapper(getActivity(), request, this, true);
            // GET_EMIRATE_WISE_CATEGORY is the api code that onResponse routes to onResponseGetEmirateCategories.
            wrapper.new WebserviceCaller().execute(WebConstants.GET_EMIRATE_WISE_CATEGORY);
        }
        catch (Exception e)
        {
            pendingRequests--;
            dismissProgressIfIdle();
        }
    }

    /**
     * Each reply, whether success or error, lowers pendingRequests and hides the bar before it is
     * routed by apiCode. A reply with neither a response nor an error only does this bookkeeping.
     */
    @Override
    public void onResponse(int apiCode, Object response, Exception error) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (response != null) {
            switch (apiCode) {
                case WebConstants.GET_EMIRATES:
                    onResponseGetEmirates(response);
                    break;

                case WebConstants.GET_EMIRATE_WISE_CATEGORY:
                    onResponseGetEmirateCategories(response);
            }
        }
        else if (error != null) {
            onErrorResponse(error);
        }
    }

    /**
     * Only an unknown host or a timeout shows a toast. Any other error just leaves the bar hidden.
     */
    private void onErrorResponse(Exception error) {
        progressBar.setVisibility(View.GONE);
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * Refills emirates and chooses the selection: the emirate whose id is stored in the session,
     * or else the first one. For example, a stored id of 7 with a list of [3, 5] selects 3, and a
     * stored 0 also selects 3. A failed status or a null list keeps the old list. An empty list
     * leaves no emirate, so no categories are requested.
     */
    private void onResponseGetEmirates(Object response) {
        try {
            ResponseParent responseParent = (ResponseParent) response;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                return;
            }

            ArrayList<EmirateModel> emirateList = responseParent.getEmirates();
            if (emirateList == null)
                return;
            emirates.clear();

            if (emirateList.size() == 0) {
                selectedEmirate = null;
                setSelectedEmirate(selectedEmirate);
                return;
            }

            emirates.addAll(emirateList);
            long selectedEmirateId = SessionVariables.getInstance(getActivity()).getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID);
            if (selectedEmirateId != 0) {
                boolean canSelect = false;
                for (int i = 0; i < emirates.size(); i++) {
                    if (selectedEmirateId == emirates.get(i).getId()) {
                        selectedEmirate = emirates.get(i);
                        canSelect = true;
                        break;
                    }
                }
                if (canSelect) {
                    setSelectedEmirate(selectedEmirate);
                } else {
                    // We could not find emirate based on the session data
                    selectedEmirate = emirates.get(0);
                    setSelectedEmirate(selectedEmirate);
                }
            } else {
                selectedEmirate = emirates.get(0);
                setSelectedEmirate(selectedEmirate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears categories and the position before parsing. A failed status, a null list or a cast
     * error therefore all end in bindCategoryList with an empty list, which removes the store
     * list. A failed status also hides frameView, and any other reply shows it.
     */
    private void onResponseGetEmirateCategories(Object response) {
        try {
            categories.clear();
            selectedPosition = 0;
            ResponseParent responseParent = (ResponseParent) response;
            if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                frameView.setVisibility(View.GONE);
                return;
            } else {
                frameView.setVisibility(View.VISIBLE);
            }

            ArrayList<CategoryModel> categoryResponse = responseParent.getCategory();
            if (categoryResponse == null)
                return;
            categories.addAll(categoryResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            bindCategoryList();
        }
    }

    private void resetSearchBar(String category) {
        searchEdit.setText("");
        // The hint is the search_category format string filled with the category name.
        searchEdit.setHint(String.format(getString(R.string.search_category), category));
    }

    /**
     * True when the user has no current cart or the cart's emirate id equals the model's. Only a
     * cart tied to another emirate gives false.
     */
    private boolean isCartFromSameEmirate(EmirateModel model) {
        CartTableRealmMethod cartTableRealmMethod = new CartTableRealmMethod(getActivity());
        CartRealm cartRealm = cartTableRealmMethod.getCurrentCartDetail(SessionVariables.getInstance(getActivity()).getSesstionUserId());
        if (cartRealm == null || cartRealm.getEmirate_id() == model.getId()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the emirate and, when it is non-null, requests its categories and shows its name. A
     * null emirate leaves the label and the loaded categories unchanged. Unlike applyFilter, this
     * method does not write the session.
     */
    private void setSelectedEmirate(EmirateModel selectedEmirate) {
        this.selectedEmirate = selectedEmirate;
        if (this.selectedEmirate != null) {
            callApiGetEmiratesCategories();

            if (userLanguage.equals("en")) {
                emirateText.setText(this.selectedEmirate.getEmirate_name_en());
            } else if (userLanguage.equals("ar")) {
                emirateText.setText(this.selectedEmirate.getEmirate_nam_ar());
            }
        }
    }

    /**
     * The category adapter calls this with the tapped position as viewId. Tapping the category
     * that is already selected does nothing.
     */
    @Override
    public void onView(Object data, int viewId) {
        if (selectedPosition == viewId)
            return;
        selectedPosition = viewId;
        loadNewCategory(selectedPosition);
    }

    @Override
    public void onDelete(Object data, int viewId) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // A cancelled Timer cannot schedule again, which is why afterTextChanged always creates a
        // new one.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // With no categories there is no store list to search, so no timer is started.
        if (categories == null || categories.size() == 0)
            return;

        // The 600 ms delay makes the search run only after typing pauses for that long. For
        // example, typing "abc" quickly cancels the first two timers and sends a single search for
        // "abc".
        searchTimer = new Timer();
        // The task runs on the Timer's own thread, which hands the search to the main thread that
        // owns the views. Clearing the field in resetSearchBar also passes through this watcher.
        searchTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                searchEdit.post(() -> {
                    // Because of the trim, adding only trailing spaces does not resend the search.
                    String text = searchEdit.getText().toString().trim();
                    if (text.equals(searchText))
                        return;
                    searchText = text;
                    // Before the first store list opens there is none. In that case the search
                    // text is kept but not delivered.
                    if(currentFragment instanceof StoreListFragment)
                        ((StoreListFragment)currentFragment).onSearchTextChange(searchText);
                });
            }
        }, 600);
    }

    /**
     * Gives the menu height as the top of the visible frame (the status bar) plus the home toolbar
     * height, minus 8 dp. For example, 24 px plus 56 px, at a density where 8 dp is 8 px, gives
     * 72. The toolbar must already be laid out, or its height reads as 0.
     */
    public int getActionbarHeight()
    {
        Rect frameRect = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frameRect);

        int headerHeight =  rootView.findViewById(R.id.layoutToolbarHome).getHeight();
        int navHeaderHeight = frameRect.top;

        return navHeaderHeight + headerHeight -Utility.dpToPx(getActivity(), 8);
    }

    /**
     * Takes the filter's choice: emirateIndex is an index into emirates, and the delivery method
     * is stored in memory at once. If the cart belongs to another emirate, a confirm dialog opens
     * and the change waits for onDialogSubmit. Otherwise the new emirate is shown, the emirate and
     * delivery method are saved to the session, and the categories reload.
     */
    public void applyFilter(int emirateIndex, int deliveryMethodId) {
        this.emirateIndex = emirateIndex;
        this.deliveryMethod = deliveryMethodId;
        // Before the emirates have loaded there is nothing to index, so only the index and the
        // delivery method are kept.
        if (emirates.size() == 0)
            return;
        pendingEmirate = emirates.get(this.emirateIndex);

        if (!isCartFromSameEmirate(pendingEmirate)) {
            // The message names the emirate that is currently selected. Passing this fragment as
            // the callback sends the answer to onDialogSubmit or onDialogCancel.
            dlgDifferentSeller = ViewUtils.showAlertWithTwoButton(getActivity(), String.format(getString(R.string.alert_different_seller), selectedEmirate.getEmirate_name_en()), false, this);
            return;
        }
        selectedEmirate = emirates.get(this.emirateIndex);
        String language = SessionVariables.getInstance(getActivity()).getUserLanguage();
        if (language.equals("en")) {
            emirateText.setText(selectedEmirate.getEmirate_name_en());
        } else if (language.equals("ar")) {
            emirateText.setText(selectedEmirate.getEmirate_nam_ar());
        }
        SessionVariables.getInstance(getActivity()).putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, selectedEmirate.getId());
        SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME, selectedEmirate.getEmirate_name_en());
        SessionVariables.getInstance(getActivity()).putLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID, deliveryMethod);
        callApiGetEmiratesCategories();
    }

    @Override
    public void onDialogSubmit() {
        // dlgDifferentSeller is non-null only after applyFilter showed the conflict dialog. Confirming
        // drops the whole cart table and then applies and stores pendingEmirate and the delivery
        // method that applyFilter set in memory.
        if (dlgDifferentSeller != null) {
            RealmHelper realmHelper = new RealmHelper(getActivity());
            // Dropping the table empties every stored cart, so the new emirate then passes
            // isCartFromSameEmirate.
            realmHelper.dropTable(CartRealm.class);
            realmHelper.getRealm().close();
            dlgDifferentSeller = null;
            selectedEmirate = pendingEmirate;
            if (userLanguage.equals("en")) {
                emirateText.setText(selectedEmirate.getEmirate_name_en());
            } else if (userLanguage.equals("ar")) {
                emirateText.setText(selectedEmirate.getEmirate_nam_ar());
            }
            SessionVariables.getInstance(getActivity()).putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, selectedEmirate.getId());
            SessionVariables.getInstance(getActivity()).putStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME, selectedEmirate.getEmirate_name_en());
            SessionVariables.getInstance(getActivity()).putLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID, deliveryMethod);
            callApiGetEmiratesCategories();
        }
    }

    /**
     * Cancelling leaves the emirate, the categories and the store list as they were.
     * deliveryMethod and emirateIndex still hold the values applyFilter stored.
     */
    @Override
    public void onDialogCancel() {

    }
}
