/*
 * Shows a filter screen, hosted inside a CustomerHomeFragment, where the user picks one emirate
 * from a list and a delivery method from three radio buttons. newInstance packs the emirate list,
 * the previously chosen emirate id and the delivery method into arguments. onViewCreated then runs
 * initValues, which restores both choices, before setupFilter builds the list. The emirate choice
 * is kept as a list position in AdapterPosition, updated by the adapter through onView, and the
 * method in deliveryMethod, updated by the radio group listener. Save hands both to the parent's
 * applyFilter and pops the back stack; Cancel or the title just pop it.
 */
package com.obtevan.reval.filter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.findproduct.CustomerHomeFragment;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultCallBack;
import com.obtevan.reval.model.EmirateModel;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener, DefaultCallBack {

    View rootView;
    RecyclerView recyclerEmirates;

    TextView cancelButton;
    TextView toolbarTitle;
    TextView saveButton;
    TextView emirateSelectionText;
    TextView deliveryMethodText;
    String userLanguage;
    CustomerHomeFragment homeFragment;
    /**
     * Index into the emirate list. It stays -1 while no emirate matches or has been tapped, and
     * Save is ignored while it is negative.
     */
    private int AdapterPosition = -1;

    /**
     * Holds one of the AppConstants delivery method values that is passed to applyFilter.
     */
    int deliveryMethod;
    private RadioGroup RGdelivaryMethod;
    private RadioButton radioPickUp;
    private RadioButton radioDelivery;
    private RadioButton radioBoth;


    public FilterFragment() {
    }

    /**
     * The key "select_emirate_position" carries an emirate id here, not a position; initValues and
     * setupFilter read it back as an id.
     */
    public static FilterFragment newInstance(ArrayList<EmirateModel> emirates, long lastSelectedEmirate, int deliveryMethod) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("emirate_array_list", emirates);
        args.putLong("select_emirate_position", lastSelectedEmirate);
        args.putInt("emirate_delivary_method", deliveryMethod);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initValues() {
        recyclerEmirates = rootView.findViewById(R.id.recyclerSelectEmirate);
        cancelButton = rootView.findViewById(R.id.tvCancel);
        toolbarTitle = rootView.findViewById(R.id.txtToolbarTitle);
        saveButton = rootView.findViewById(R.id.tvSave);
        RGdelivaryMethod = rootView.findViewById(R.id.RGdelivaryMethod);
        radioPickUp = rootView.findViewById(R.id.radioPickUp);
        radioDelivery = rootView.findViewById(R.id.radioDelivery);
        radioBoth = rootView.findViewById(R.id.radioBoth);
        deliveryMethodText = rootView.findViewById(R.id.txtDelivaryMethod);
        emirateSelectionText = rootView.findViewById(R.id.txtEmirateSelection);
        userLanguage = SessionVariables.getInstance(getContext()).getUserLanguage();
        // Starts from the position of the ticked emirate (the id argument), so Save without a tap
        // keeps it.
        ArrayList<EmirateModel> emirates = getArguments().getParcelableArrayList("emirate_array_list");
        // Example: ids 4, 7 and 9 with argument 7 give AdapterPosition 1. With no match it stays
        // -1, and with duplicate ids the last match wins.
        for (int i = 0; i < emirates.size(); i++)
            if (emirates.get(i).getId() == getArguments().getLong("select_emirate_position"))
                AdapterPosition = i;

        // The pick-up and both buttons swap their left and right rounded backgrounds between
        // English and Arabic; other languages keep the layout's backgrounds.
        if (userLanguage.equals("en")) {
            radioBoth.setBackground(getResources().getDrawable(R.drawable.right_rounded));
            radioPickUp.setBackground(getResources().getDrawable(R.drawable.left_rounded));

        } else if (userLanguage.equals("ar")) {
            radioBoth.setBackground(getResources().getDrawable(R.drawable.left_rounded));
            radioPickUp.setBackground(getResources().getDrawable(R.drawable.right_rounded));
        }

        int delivaryMethod = getArguments().getInt("emirate_delivary_method");
        // An argument matching none of the three constants still checks Both, but leaves
        // deliveryMethod at its current value instead of setting it.
        switch (delivaryMethod) {
            case AppConstants.DELIVERY_METHOD_PICKUP:
                radioPickUp.setChecked(true);
                deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
                break;

            case AppConstants.DELIVERY_METHOD_HOME_DELIVERY:
                radioDelivery.setChecked(true);
                deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                break;

            case AppConstants.DELIVERY_METHOD_BOTH:
                radioBoth.setChecked(true);
                deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
                break;

            default:
                radioBoth.setChecked(true);
                break;
        }

        // Registered after the initial setChecked calls above, so restoring the saved choice does
        // not run this listener.
        RGdelivaryMethod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID) {
                RadioButton rb = radioGroup.findViewById(radioButtonID);
                // The method is found by matching the button's visible text against string
                // resources. A label that differs from cap_pickup, cap_delicary or cap_both leaves
                // deliveryMethod unchanged. Both language branches compare the same three strings,
                // and other languages skip the mapping.
                if (rb.isChecked()) {
                    String selectedRadioButton = rb.getText().toString();
                    if (userLanguage.equals("en")) {

                        if (selectedRadioButton.equals(getString(R.string.cap_pickup))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
                        } else if (selectedRadioButton.equals(getString(R.string.cap_delicary))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                        } else if (selectedRadioButton.equals(getString(R.string.cap_both))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
                        }
                    } else if (userLanguage.equals("ar")) {
                        if (selectedRadioButton.equals(getString(R.string.cap_pickup))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_PICKUP;
                        } else if (selectedRadioButton.equals(getString(R.string.cap_delicary))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_HOME_DELIVERY;
                        } else if (selectedRadioButton.equals(getString(R.string.cap_both))) {
                            deliveryMethod = AppConstants.DELIVERY_METHOD_BOTH;
                        }
                    }

                }
            }
        });
        // Requires the parent fragment to be a CustomerHomeFragment. Any other parent fails this
        // cast, and a missing parent only fails later on Save.
        homeFragment = (CustomerHomeFragment) getParentFragment();


        setupClickListner();
        setupFont();
    }

    private void setupClickListner() {
        cancelButton.setOnClickListener(this);
        toolbarTitle.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Reads the language again from the session. The Arabic medium and condensed bold fonts are
     * loaded from assets only when a language has been explicitly chosen and it is "ar"; the bold
     * face is used for the toolbar title alone.
     */
    private void setupFont() {
        SessionVariables session = SessionVariables.getInstance(getActivity());
        boolean isUserLanguageSelected = session.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = session.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isUserLanguageSelected) {
            if (userLanguage.equals("ar")) {
                Typeface arbNormalFont = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/arbfonts_swissra_medium.ttf");
                Typeface arbBoldFont = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/arbfonts_swissra_condensed_bold.ttf");

                saveButton.setTypeface(arbNormalFont);

                cancelButton.setTypeface(arbNormalFont);
                radioPickUp.setTypeface(arbNormalFont);
                radioDelivery.setTypeface(arbNormalFont);
                radioBoth.setTypeface(arbNormalFont);
                emirateSelectionText.setTypeface(arbNormalFont);
                deliveryMethodText.setTypeface(arbNormalFont);
                toolbarTitle.setTypeface(arbBoldFont);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                getFragmentManager().popBackStack();

                break;
            // Tapping the toolbar title closes the screen like Cancel, discarding any unsaved
            // choices.
            case R.id.txtToolbarTitle:
                getFragmentManager().popBackStack();

                break;

            case R.id.tvSave:
                // Save does nothing unless an emirate position is known; the parent receives the
                // list position, not the emirate id.
                if (AdapterPosition < 0) {
                    return;
                }
                if (deliveryMethod < 0) {
                    return;
                }

                homeFragment.applyFilter(AdapterPosition, deliveryMethod);
                getFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_filter, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initValues must run first, because it finds recyclerEmirates, which setupFilter uses.
        initValues();
        setupFilter();
    }


    /**
     * Called by FilterEmirateAdapter on each tap on a radio or name, keeping AdapterPosition in
     * step with the ticked row.
     */
    @Override
    public void onView(int position) {
        AdapterPosition = position;
    }


    public void setupFilter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerEmirates.setLayoutManager(layoutManager);

        // The adapter gets the same list and emirate id as initValues, so its ticked row matches
        // AdapterPosition from the start.
        FilterEmirateAdapter emirateAdapter = new FilterEmirateAdapter(getContext(),
                getArguments().getParcelableArrayList("emirate_array_list"), this, getArguments().getLong("select_emirate_position"));
        recyclerEmirates.setAdapter(emirateAdapter);

    }


}
