/*
 * Shows a tabbed product screen: after the view exists, it looks up the pager, tab strip and add
 * button, then builds the tabs. Pages come from TabPagerAdapter built with false as its third
 * argument. Each tab gets its own TextView, set in an Arabic font from assets when the saved
 * language flag is set and the language is "ar". Tapping the add button opens AddProductActivity
 * for a result. initValues must run before initTabs, because initTabs uses the views that
 * initValues assigns.
 */
package com.obtevan.reval.product;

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
import com.obtevan.reval.myorder.TabPagerAdapter;

public class MyProductFragment extends Fragment implements View.OnClickListener
{
    View rootView;
    NonSwipableViewPager viewPager;
    TabPagerAdapter tabAdapter;
    private TabLayout tabsLayout;

    @SuppressLint("ClickableViewAccessibility")
    private void initTabs()
    {
        // The child fragment manager makes the page fragments nested under this fragment rather
        // than under the activity.
        tabAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), false);
        viewPager.setAdapter(tabAdapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below sees the page
        // count. It must follow setAdapter.
        tabsLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabsLayout.getTabCount(); i++)
        {
            // The custom_tab layout's root must be a TextView for this cast, which sits outside
            // both catches. It is inflated with no parent.
            TextView tabOne = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);

            try
            {
                // If this step throws, for example on a null tab, the outer catch prints it and
                // the loop goes on to the next tab.
                tabsLayout.getTabAt(i).setCustomView(tabOne);

                try
                {
                    SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                    boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                    String language = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

                    // If the flag is unset or the language differs, the tab keeps the layout's
                    // font. A null language throws here, and the inner catch prints it and leaves
                    // the tab in place.
                    if (isLanguageSelected && language.equals("ar"))
                    {
                        tabOne.setTypeface(
                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf")
                        );
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    private void initValues()
    {

        viewPager = (NonSwipableViewPager) rootView.findViewById(R.id.viewPager);
        tabsLayout = (TabLayout) rootView.findViewById(R.id.tabsLayout);
        rootView.findViewById(R.id.imgAdd).setOnClickListener(this);

        viewPager.setOffscreenPageLimit(0);
    }

    public static MyProductFragment newInstance()
    {
        Bundle args = new Bundle();
        MyProductFragment fragment = new MyProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgAdd:
                // For a result, so the dashboard logs out an account the add finds inactive.
                AddProductActivity.openActivityForResult(getActivity(), false, 0);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_product, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The lookups must come first, because initTabs dereferences viewPager and tabsLayout.
        initValues();
        initTabs();
    }
}
