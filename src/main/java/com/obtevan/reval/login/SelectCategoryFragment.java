/*
 * Lets the user pick one category from a server-supplied list and saves that choice for the
 * session user. onViewCreated reads the edit flag, binds the views over an empty list, then
 * requests the categories. Both server replies arrive through onResponse, which dispatches by tag
 * to the fetch or save handler. The chosen row lives in selectedPosition, which is set by adapter
 * row taps through onView and, in edit mode, preset from the stored category id. The button needs
 * a selection before it sends the save request; on success the stored id is updated and the
 * sign-up flow advances or the screen closes.
 */
package com.obtevan.reval.login;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.CategoryModel;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

public class SelectCategoryFragment extends Fragment implements View.OnClickListener, DefaultListCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = SelectCategoryFragment.class.getSimpleName();
    View rootView;
    RecyclerView recyclerView;
    TextView emptyMsgView;
    ArrayList<CategoryModel> categories;
    AdapterCategoryList categoryAdapter;
    ProgressBar progressBar;
    /**
     * Raised before each request starts and lowered when its reply arrives or when starting it
     * throws.
     */
    int pendingRequests = 0;
    /**
     * Index into categories; -1 means no row is chosen.
     */
    int selectedPosition = -1;
    private TextView txtCategoryInfo;
    private Button btnNext;

    /**
     * Taken from the "edit" argument; false when the fragment is built by the no-argument factory.
     */
    boolean isEditMode;

    /**
     * The adapter is built once over the shared categories list, so rows added to that list later
     * appear after notifyDataSetChanged without a new adapter.
     */
    private void bindCategorylist() {
        showEmptyView();

        if (categoryAdapter == null) {
            categoryAdapter = new AdapterCategoryList(getActivity(), categories, this);
            recyclerView.setAdapter(categoryAdapter);
        } else {
            // In edit mode selectedPosition may have been set from the stored id in
            // onResponseGetCategories, so it is passed to the adapter before redrawing.
            if(isEditMode) categoryAdapter.setSelected_position(selectedPosition);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void callApiGetCategory() {

        if (Utility.isConnected(getActivity())) {
            try {
                // The counter and progress bar are set before the request, and the catch undoes
                // both if building or starting it throws. With no connection only a toast is
                // shown.
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                MyOrderRequest myOrderRequest = new MyOrderRequest(getActivity());
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), myOrderRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_CATEGORIES);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void callApiSaveCategory() {

        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                ProfileRequest profileRequest = new ProfileRequest(getActivity());
                profileRequest.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());
                // selectedPosition must be a valid index here; onClick only calls this when it is
                // not -1.
                profileRequest.setCategory_id(categories.get(selectedPosition).getId());

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), profileRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.UPDATE_SELLER_CATEGORY);
            } catch (Exception e) {
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void initValues() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.frgSelectCategoryProgressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerList);
        emptyMsgView = (TextView) rootView.findViewById(R.id.txtEmptyMsg);
        txtCategoryInfo = (TextView) rootView.findViewById(R.id.txtCategoryInfo);

        btnNext =  (Button) rootView.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(this);

        // Starts empty, so the first bindCategorylist shows the empty message until the fetch
        // reply arrives.
        categories = new ArrayList<>();
        setupFont();
        // Runs after setupFont because setupFont sets the button to "next" when a language is
        // chosen, which would overwrite "save".
        if(isEditMode) btnNext.setText(getString(R.string.save));
    }

    /**
     * Puts no "edit" key, so isEditMode reads as false.
     */
    public static SelectCategoryFragment newInstance() {
        Bundle args = new Bundle();
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SelectCategoryFragment newInstance(boolean isEdit) {
        Bundle args = new Bundle();
        SelectCategoryFragment fragment = new SelectCategoryFragment();
        args.putBoolean("edit", isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only an unknown host or a socket timeout produces a toast; any other exception just hides
     * the progress bar.
     */
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseGetCategories(Object result) {
        if (result != null) {
            try {
                ResponseParent categoryResponse = (ResponseParent) result;
                // Any status other than FAILED counts as success, and the returned rows are
                // appended to the existing list rather than replacing it.
                if (categoryResponse.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    ArrayList<CategoryModel> list = categoryResponse.getCategory();
                    if (list != null && list.size() > 0) {
                        categories.addAll(list);
                        if(isEditMode) {
                            // Picks the first row whose id equals the stored one; for a stored id
                            // of 7 and ids [3, 7, 9], selectedPosition becomes 1. With no match it
                            // keeps its previous value.
                            int category_id = SessionVariables.getInstance(getActivity()).getIntegerData(SessionVariables.KEY_CATEGORY_ID);
                            for(int i = 0 ; i < categories.size() ; i++) {
                                if(categories.get(i).getId() == category_id) {
                                    selectedPosition = i; break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The list is rebound even when the cast or reading the response throws.
                bindCategorylist();
            }
        } else {
            bindCategorylist();
        }
    }

    private void onResponseUpdateCategory(Object result) {
        if (result != null) {
            try {
                ResponseParent responseGetUser = (ResponseParent) result;
                if (responseGetUser.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivity(), null, responseGetUser.getMessage());
                } else {
                    User user = responseGetUser.getUser();
                    // The returned user's category id is stored so the next edit-mode visit
                    // preselects it.
                    SessionVariables.getInstance(getActivity()).putIntegerData(SessionVariables.KEY_CATEGORY_ID, user.getCategory_id());

                    // Inside the sign-up flow the next step is opened; anywhere else the server
                    // message is shown and the screen is left.
                    if(getActivity() instanceof SignUpStepsActivity) {
                        ((SignUpStepsActivity) getActivity()).openDeliveryMethodSelection();
                    } else {
                        ViewUtils.showToast(getActivity(), responseGetUser.getMessage());
                        getActivity().onBackPressed();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bindCategorylist();
            }
        } else {
            bindCategorylist();
        }
    }

    private void setupFont() {

        SessionVariables instance = SessionVariables.getInstance(getActivity());

        // apply the stored language only when the user has chosen one
        boolean isLanguageSelected = instance.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String sesstionLanguage = instance.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        // When no language was chosen, the locale, texts and fonts all keep their layout defaults.
        if (isLanguageSelected) {
            // For Arabic, custom typefaces are loaded from assets and the medium one is applied to
            // the info text and the button.
            if (sesstionLanguage.equals("ar")) {
                Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                Typeface rugBoldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

                // Sets the default locale and updates the resource configuration before reading
                // strings, so getString returns text in the chosen language.
                Locale locale = new Locale(sesstionLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                txtCategoryInfo.setText(getString(R.string.str_category_text));

                btnNext.setText(getString(R.string.next));

                txtCategoryInfo.setTypeface(mediumFont);
                btnNext.setTypeface(mediumFont);

            } else {
                // Other languages get the same locale switch and reloaded texts but keep the
                // default typeface.
                Locale locale = new Locale(sesstionLanguage);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                txtCategoryInfo.setText(getString(R.string.str_category_text));
                btnNext.setText(getString(R.string.next));

            }
        }
    }

    private void showEmptyView() {
        // An empty list hides the recycler and shows the message; any rows reverse this.
        if (categories.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMsgView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnNext: {
                // -1 remains when no row has been tapped and edit mode found no stored match.
                if (selectedPosition == -1) {
                    ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.select_category));
                } else {
                    callApiSaveCategory();
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_category, container, false);
        return rootView;
    }

    @Override
    public void onDelete(Object object, int position) { }

    /**
     * Shared callback for both requests, told apart by tag.
     */
    @Override
    public void onResponse(int tag, Object result, Exception exception) {

        // The counter and progress bar are reset before anything else, whatever the outcome.
        pendingRequests--;
        progressBar.setVisibility(View.GONE);

        // A result takes precedence over an exception; when both are null nothing further happens.
        if (result != null) {
            switch (tag) {
                case WebConstants.GET_CATEGORIES:
                    onResponseGetCategories(result);
                    break;
                case WebConstants.UPDATE_SELLER_CATEGORY:
                    onResponseUpdateCategory(result);
                    break;
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

    @Override
    public void onView(Object object, int position) {
        // Called by the adapter when a row is tapped; the position is stored and passed back so
        // the adapter can redraw the chosen row.
        selectedPosition = position;

        categoryAdapter.setSelected_position(selectedPosition);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both factories set an arguments Bundle; a missing key reads as false.
        isEditMode = getArguments().getBoolean("edit", false);

        // Views must be bound before bindCategorylist touches them, and the empty list is shown
        // before the fetch starts.
        initValues();
        bindCategorylist();
        callApiGetCategory();
    }
}
