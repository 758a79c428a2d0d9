/*
 * Creates a new fragment for each of the five pages on request. FragmentPagerAdapter keeps the
 * ones already made, so getItem runs once per page while the manager holds it.
 */
package com.lanrolin;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the main screen, in the order of its tabs.
 */
public class Adapter_MainActivity_Tabs extends FragmentPagerAdapter {

    public Adapter_MainActivity_Tabs(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Fragment_Swipe();
            case 1:
                return new Fragment_Discover();
            case 2:
                return new Fragment_Wishlist();
            case 3:
                return new Fragment_SocialFeed();
            // Any position other than 0 to 3, which in practice is 4, gives the friends page.
            default:
                return new Fragment_Friends();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
