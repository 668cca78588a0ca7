/*
 * Lets the user pick emirates in one of two modes, set by the delivery_mode extra. When that extra
 * is true a single emirate is chosen; when it is false several are chosen and each needs a
 * delivery fee typed into a second list. onCreate reads the extras, sets up the views, then
 * requests the emirate list, and the response fills emirates, preloads selectedIds and refreshes
 * both adapters. Row taps and fee edits come back through the callback methods, which keep
 * selectedIds and the fees list in step. Done validates the choice and returns it to the caller as
 * an activity result.
 */
package com.obtevan.reval.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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
import com.obtevan.reval.interfaces.EmirateSelectionCallBack;
import com.obtevan.reval.model.EmirateModel;
import com.obtevan.reval.settings.SelectSettingsParentActivity;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

public class EmirateSelectionActivity extends BaseActivity implements View.OnClickListener,
        EmirateSelectionCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = EmirateSelectionActivity.class.getSimpleName();

    RecyclerView recyclerEmirates, recyclerEmiratesFees;
    ImageView imgBack;
    ProgressBar progressBar;
    AdapterEmiratesList emiratesAdapter;
    AdapterEmiratesFees feesAdapter;
    /**
     * Selects the mode; onCreate reads it with true as the default when the extra is absent.
     */
    boolean deliveryMode = false;
    boolean fromSetting = false;
    String languageCode, emirateId;
    /**
     * Raised before the emirate request and lowered when it answers or fails to start.
     */
    int pendingRequests = 0;
    /**
     * Shared by reference with the emirates adapter, so clearing and refilling it here changes
     * what that adapter shows.
     */
    ArrayList<EmirateModel> emirates = new ArrayList<>();
    /**
     * In multi-select mode the order of ids matches the fees list. Both start from emirateArray
     * and grow or shrink together in onSelectItem, which lets one index serve both.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Fees passed in by the caller. It also becomes the fees adapter's backing list, so items
     * added and removed there land here.
     */
    ArrayList<EmirateModel> emirateArray = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    void initViews() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        languageCode = sessionVariables.getUserLanguage();

        progressBar = findViewById(R.id.actEmirateSelectionProgressBar);

        if (fromSetting) {
            TextView textView = findViewById(R.id.txtToolbarTitle);
            // The title text is set only for "en" or "ar"; other codes keep the layout's title but
            // still get the size and font.
            if (languageCode.equals("en") || languageCode
                    .equals("ar")) {
                textView.setText(getString(R.string.emirate_title));
            }
            textView.setAllCaps(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeTitle));
            textView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.arimo_font));
        }

        recyclerEmirates = findViewById(R.id.recyclerListEmirate);
        recyclerEmiratesFees = findViewById(R.id.recyclerListEmirateFees);

        recyclerEmirates.setNestedScrollingEnabled(false);
        recyclerEmiratesFees.setNestedScrollingEnabled(false);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(EmirateSelectionActivity.this);
        findViewById(R.id.btnDone).setOnClickListener(this);
        // Other language codes leave the layout's default back icon.
        if (languageCode.equals("en")) {
            imgBack.setImageResource(R.drawable.icon_back_orange);
        } else {
            if (languageCode.equals("ar")) {
                imgBack.setImageResource(R.drawable.vector_smart_object);
            }
        }
    }

    void setupBottomLayout() {
        if (deliveryMode) {
            Resources resources = this.getBaseContext().getResources();
            TextView textView = findViewById(R.id.txtEmirateSelection);
            textView.setText(resources.getString(R.string.str_emirate_selection_pickup));
        }
        // The bottom layout always starts hidden; refreshFeesAdapter reveals it once the fees list
        // has items.
        findViewById(R.id.bottomLayout).setVisibility(View.GONE);
    }

    Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnDone:
                if (deliveryMode) {
                    if (selectedIds.size() == 0) {
                        ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.str_select_pickup_emirate));
                        return;
                    } else {
                        intent = new Intent();
                        intent.putExtra("delivery_mode", deliveryMode);
                        // Single-select mode keeps at most one id, so index 0 is the choice.
                        intent.putExtra("emirate_id", selectedIds.get(0));
                        String emirate_name = "";
                        // The name comes from the last model whose id matches, and stays empty if
                        // none does.
                        for (EmirateModel tempModel : emirates) {
                            if (String.valueOf(tempModel.getId()).equals(selectedIds.get(0))) {
                                emirate_name = tempModel.getEmirate_name_en();
                            }
                        }
                        intent.putExtra("emirate_name", emirate_name);
                    }
                } else {
                    if (selectedIds.size() == 0) {
                        ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.str_select_delivery_emirate));
                        return;
                    } else {
                        try {
                            ArrayList<EmirateModel> tempArray = feesAdapter.getArrayList();
                            Iterator<EmirateModel> iterator = tempArray.iterator();
                            // Counts fees up to the first blank one, and the result is built only
                            // if every entry passed. For 3 entries with the second blank, the
                            // count stops at 1, a toast names that emirate and the screen stays
                            // open.
                            int countValidData = 0;
                            // every selected emirate needs a delivery fee
                            while (iterator.hasNext()) {
                                EmirateModel eNext = iterator.next();
                                if (eNext.getDelivery_fee().trim().isEmpty()) {
                                    ViewUtils.showToast(getActivity(), String.format(getString(R.string.str_emirate_delivery_selection), eNext.getEmirate_name_en()));
                                    break;
                                }
                                countValidData++;
                            }
                            if (tempArray.size() == countValidData) {
                                intent = new Intent();
                                intent.putExtra("delivery_mode", deliveryMode);
                                intent.putExtra("emirate_array", tempArray);
                                intent.putExtra("emirate_count", tempArray.size());
                            }
                        } catch (Exception ex) {
                            // Any exception leaves intent null, so the screen stays open with no
                            // result.
                            ex.printStackTrace();
                        }
                    }
                }
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emirate_selection);
        deliveryMode = getIntent().getBooleanExtra("delivery_mode", true);
        fromSetting = getIntent().getBooleanExtra("from_setting", false);
        // The hasExtra guard keeps the empty list when the caller passed no fees, as the delivery
        // opener does for a null list.
        if (getIntent().hasExtra("emirate_array")) {
            emirateArray = getIntent().getParcelableArrayListExtra("emirate_array");
        }
        if (deliveryMode) {
            // Read only in single-select mode. onResponseGetEmirates calls equals on it, so pickup
            // callers must pass a non-null id.
            emirateId = getIntent().getStringExtra("emirate_id");
        }
        initViews();
        setupBottomLayout();
        callApiGetEmirates();
    }

    private void callApiGetEmirates() {
        // With no connection only a toast is shown: the spinner stays hidden and no adapter is
        // attached.
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);
                MyOrderRequest getEmiratesRequest = new MyOrderRequest(getActivity());
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), getEmiratesRequest, this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_EMIRATES);
            } catch (Exception ex) {
                // Restores the counter and spinner to their state before the attempt.
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }


    @Override
    public void onResponse(int type, Object response, Exception error) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        // A non-null response takes precedence over an error; the spinner is hidden in both cases.
        if (response != null) {
            switch (type) {
                case WebConstants.GET_EMIRATES:
                    onResponseGetEmirates(response);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    private void onErrorResponse(Exception error) {
        // Other exception types are ignored without a message.
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseGetEmirates(Object response) {
        try {
            if (response != null) {
                ResponseParent parent = (ResponseParent) response;
                // A FAILED status or a missing list leaves emirates and selectedIds unchanged.
                if (parent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    ArrayList<EmirateModel> tempArray = parent.getEmirates();
                    if (tempArray != null) {
                        emirates.clear();
                        emirates.addAll(tempArray);
                        selectedIds.clear();
                        if (deliveryMode) {
                            // "0" and "" both mean no preselected emirate.
                            if (!emirateId.equals("0") && !emirateId.equals("")) {
                                selectedIds.add(emirateId);
                            }
                        } else {
                            // Preselects every emirate the caller already has a fee for, in the
                            // same order as emirateArray.
                            for (EmirateModel feesTemp : emirateArray) {
                                selectedIds.add(String.valueOf(feesTemp.getId()));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs in finally so the lists are attached even when parsing fails or the status is
            // FAILED.
            refreshEmiratesAdapter();
            if (!deliveryMode) {
                refreshFeesAdapter();
            }
        }
    }

    void refreshEmiratesAdapter() {
        if (emiratesAdapter == null) {
            // Created once; later calls only pass the id list again and redraw every row.
            emiratesAdapter = new AdapterEmiratesList(getActivity(), emirates, this);
            emiratesAdapter.setArrayIds(selectedIds);
            recyclerEmirates.setAdapter(emiratesAdapter);
        } else {
            emiratesAdapter.setArrayIds(selectedIds);
            emiratesAdapter.notifyDataSetChanged();
        }
    }

    void refreshFeesAdapter() {
        if (feesAdapter == null) {
            // Passing null keeps the adapter's empty list, which emirateArray then replaces when
            // present.
            feesAdapter = new AdapterEmiratesFees(getActivity(), null, this);
            if (emirateArray != null) {
                feesAdapter.setArrayList(emirateArray);
            }
            recyclerEmiratesFees.setAdapter(feesAdapter);
        }
        // Runs on every call so the bottom layout follows the count after each add or remove.
        if (feesAdapter.getItemCount() > 0) {
            findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectItem(Object object, int position) {
        EmirateModel model = (EmirateModel) object;
        // Tapping a selected emirate deselects it. In multi-select mode the fee row at the same
        // index goes too, which relies on the parallel order.
        if (selectedIds.contains(String.valueOf(model.getId()))) {
            int index = selectedIds.indexOf(String.valueOf(model.getId()));
            if (!deliveryMode) {
                feesAdapter.removeItem(index);
            }
            selectedIds.remove(index);
        } else {
            if (deliveryMode) {
                // Single-select drops any earlier choice before adding the new one: with ids
                // ["3"], tapping emirate 5 leaves ["5"].
                selectedIds.clear();
            } else {
                feesAdapter.addItem(model);
            }
            selectedIds.add(String.valueOf(model.getId()));
        }
        refreshEmiratesAdapter();
        if (!deliveryMode) {
            refreshFeesAdapter();
        }
    }

    @Override
    public void onTextChange(Object object, int index, String text) {
        EmirateModel model = (EmirateModel) object;
        // Writes the typed fee onto the model, then stores it at index in the fees list.
        model.setDelivery_fee(text);
        feesAdapter.updateItem(model, index);
    }

    public static void openActivityForResultDelivery(Activity activity, int requestCode,
                                                     ArrayList<EmirateModel> emirateFees) {
        Intent intent = new Intent(activity, EmirateSelectionActivity.class);
        // Opens in multi-select mode; a null list makes the screen start with no fees.
        intent.putExtra("delivery_mode", false);
        if (emirateFees != null) {
            intent.putExtra("emirate_array", emirateFees);
        }
        // Tells the screen to restyle the toolbar title when launched from the settings screen.
        intent.putExtra("from_setting", activity instanceof SelectSettingsParentActivity);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    public static void openActivityForResultPickup(Activity activity, int requestCode,
                                                   String selectedId) {
        Intent intent = new Intent(activity, EmirateSelectionActivity.class);
        // Opens in single-select mode with selectedId preselected.
        intent.putExtra("delivery_mode", true);
        intent.putExtra("emirate_id", selectedId);
        intent.putExtra("from_setting", activity instanceof SelectSettingsParentActivity);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }
}
