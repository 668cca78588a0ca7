/*
 * Supplies the two pages of a tabbed pager: either two order lists or two product lists, chosen by
 * isOrderTab. The fragments are created once in the constructor and returned by position.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obtevan.reval.R;
import com.obtevan.reval.product.MyProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private Context mContext;

    boolean isOrderTab;

    public TabPagerAdapter(Context context, FragmentManager fm, boolean isOrderTab) {
        super(fm);
        mContext = context;

        this.isOrderTab = isOrderTab;

        if (isOrderTab) {
            // newInstance(true) is added first, so it is page 0, whose title below is pending or
            // active.
            mFragmentList.add(MyOrderListFragment.newInstance(true));
            mFragmentList.add(MyOrderListFragment.newInstance(false));
        } else {
            mFragmentList.add(MyProductListFragment.newInstance(true));
            mFragmentList.add(MyProductListFragment.newInstance(false));
        }
    }

    @Override
    public int getCount() {
        // Fixed at 2, which matches the two fragments the constructor always adds.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is the pending or active tab and position 1 is the past or inactive tab. Any
        // other position gets an empty title.
        switch (position) {
            case 0:
                return isOrderTab ? mContext.getString(R.string.my_orders_pending) :
                        mContext.getString(R.string.my_product_active);
            case 1:
                return isOrderTab ? mContext.getString(R.string.my_orders_past) :
                        mContext.getString(R.string.my_product_inactive);
        }
        return "";
    }
}
