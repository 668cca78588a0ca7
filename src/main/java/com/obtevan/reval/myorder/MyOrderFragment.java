/*
 * Hosts the order screen as tabs over a NonSwipableViewPager. onCreateView inflates the layout,
 * then onViewCreated finds the pager and tab bar and wires them to a TabPagerAdapter. Selecting a
 * tab moves the pager and, when that page is a MyOrderListFragment, asks it to refresh. The two
 * notification methods forward incoming order data to whichever page is current. They need
 * onViewCreated to have run first, because the adapter and pager fields are null until then.
 */
package com.obtevan.reval.myorder;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.NonSwipableViewPager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.model.MyOrder;

public class MyOrderFragment extends Fragment {

    View rootView;
    private TabLayout tabsLayoutOrder;
    TabPagerAdapter tabPagerAdapter;
    NonSwipableViewPager viewPager;

    @SuppressLint("ClickableViewAccessibility")
    private void initTabs() {
        tabPagerAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), true);
        viewPager.setAdapter(tabPagerAdapter);
        tabsLayoutOrder.setupWithViewPager(viewPager);

        // setupWithViewPager has already created one tab per adapter page, so this loop replaces
        // each tab's default view with a custom_tab TextView. Inflating with a null parent means
        // the layout_ attributes on that layout's root are not applied.
        for (int i = 0; i < tabsLayoutOrder.getTabCount(); i++) {
            TabLayout.Tab tab = tabsLayoutOrder.getTabAt(i);
            TextView tabView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            tab.setCustomView(tabView);

            // Any failure while reading the language settings or loading the font asset is only
            // logged, which leaves that tab with its default typeface. The Arabic font is applied
            // only when the user has chosen a language and its code is ar.
            try {
                SessionVariables sessionObj = SessionVariables.getInstance(getActivity());
                boolean userLngSelected = sessionObj.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                String languageCode = sessionObj.getStringData(SessionVariables.KEY_USER_LANGUAGE);

                if (userLngSelected && languageCode.equals("ar")) {
                    Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                    tabView.setTypeface(medium);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        tabsLayoutOrder.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The page comes from the adapter's getItem for the selected position. Refresh
                // runs only if that page is a MyOrderListFragment, so other page types are left
                // alone.
                Fragment fragment = tabPagerAdapter.getItem(tab.getPosition());
                if (fragment instanceof MyOrderListFragment) {
                    ((MyOrderListFragment) fragment).refreshFragment();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setupFont();
    }

    private void initValues() {
        viewPager = rootView.findViewById(R.id.viewPager);
        tabsLayoutOrder = rootView.findViewById(R.id.tabsLayout);

    }

    public static MyOrderFragment newInstance() {
        Bundle args = new Bundle();
        MyOrderFragment fragment = new MyOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupFont() {
        SessionVariables sessionObj = SessionVariables.getInstance(getActivity());
        boolean userLngSelected = sessionObj.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String languageCode = sessionObj.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (userLngSelected && languageCode.equals("ar")) {
            Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initValues must run before initTabs, because initTabs uses the pager and tab bar that
        // initValues looks up.
        initValues();
        initTabs();

    }

    public void refreshListFromNotification(MyOrder values) {
        // Only the page shown now receives the new order; pages that are not on screen are not
        // told.
        Fragment fragment = tabPagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof MyOrderListFragment) {
            MyOrderListFragment myOrderListFragment = (MyOrderListFragment) fragment;
            myOrderListFragment.refreshListFromNotification(values);
        }
    }

    public void updateListFromNotification(int orderID, int pos, String status) {
        Fragment fragment = tabPagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof MyOrderListFragment) {
            MyOrderListFragment myOrderListFragment = (MyOrderListFragment) fragment;
            myOrderListFragment.updateObjectFromNotification(orderID, pos, status);
        }
    }


}
