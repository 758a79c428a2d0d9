/*
 * Presents a two-tab filter screen titled with the "category" Intent extra. A TabLayout and a
 * ViewPager backed by Adapter_SubFilter_Tabs are kept in step by listeners in both directions.
 * removefilters clears the stored category, subcategory, subsubcategory and brand preferences,
 * sets isNewFilter, and restarts Activity_Main as the root of a fresh task.
 */
package com.lanrolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Activity_SubFilter extends AppCompatActivity implements iRequestStatus {
    private Adapter_SubFilter_Tabs adapter;
    private ViewPager viewPager;
    Context mcontext;
    private Tracker mTracker;

    private preferenceManager preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfilter);
        mcontext = this;

        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Image~ SubFilterActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intent = getIntent();
        String category = intent.getStringExtra("category");
        preferences = new preferenceManager(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(category);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tabs are added in this order, Category at position 0 and Brand at 1, and onTabSelected
        // maps a tab position straight to the same pager page.
        TabLayout.Tab category_tab = tabLayout.newTab().setText("Category");
        TabLayout.Tab brand_tab = tabLayout.newTab().setText("Brand");

        tabLayout.addTab(category_tab);
        tabLayout.addTab(brand_tab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        adapter = new Adapter_SubFilter_Tabs(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.filterPager);
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab, and the listener below handles the other
        // direction by moving the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The event name carries the tab position, for example SubFilterTabSelect1 for
                // Brand.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SubFilterTabSelect" + tab.getPosition()).build());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Required by iRequestStatus; nothing happens here.
     */
    @Override
    public void onComplete(boolean status) {

    }

    /**
     * The View parameter suits a layout onClick binding. All four filter keys are removed first,
     * then isNewFilter is set to true.
     */
    public void removefilters (View view) {
        preferences.removePref("category");
        preferences.removePref("subcategory");
        preferences.removePref("subsubcategory");
        preferences.removePref("brand");
        preferences.setPreference("isNewFilter", true);

        Intent mainIntent = new Intent(mcontext, Activity_Main.class);
        // Uses the application context, which stays valid after the task below is cleared.
        Toast.makeText(getApplicationContext(), R.string.message_filter_clear, Toast.LENGTH_SHORT).show();
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
        // included, and makes Activity_Main the new root, so Back does not return to the filter
        // screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mcontext.startActivity(mainIntent);
    }
}
