/*
 * Supplies the three sign-up step fragments to the SignUpStepsActivity pager by position, with
 * empty page titles.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SignUpStepsPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public SignUpStepsPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Must stay 3, because SignUpStepsActivity jumps to pages 0, 1 and 2 by index.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return SelectCategoryFragment.newInstance();

            case 1:
                return SelectDeliveryMethodFragment.newInstance();

            case 2:
                return SelectVerificationDocFragment.newInstance();
        }

        // Positions outside 0 to 2 return null; the count keeps the pager from asking for them.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
