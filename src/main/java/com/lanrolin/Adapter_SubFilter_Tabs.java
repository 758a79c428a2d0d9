/*
 * Gives two pages: position 0 makes the category filter fragment and every other position makes
 * the brand one, while getCount limits the pager to those two.
 */
package com.lanrolin;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the filter screen: categories, then brands.
 */
public class Adapter_SubFilter_Tabs extends FragmentPagerAdapter {

    public Adapter_SubFilter_Tabs(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new Fragment_SubFilter_Category();
        }
        return new Fragment_SubFilter_Brand();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
