package com.lanrolin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Lets the user choose categories. Cancel restores the filters that were stored when the screen
 * opened.
 */
public class Activity_OnBoardingGrid extends AppCompatActivity implements iRequestStatus {
    // Instance Variables
    preferenceManager preference;
    String initialPref;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboardinggrid);
        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~ OnBoardingActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Get the intent calling this
        boolean cancelOn = (Boolean) getIntent().getSerializableExtra("cancelOn");
        Button cancel = (Button) findViewById(R.id.buttonCancelSelectCategories);
        // The cancel button is shown only when the caller passes cancelOn as true, as
        // Activity_Main does.
        if (cancelOn) {
            cancel.setVisibility(View.VISIBLE);
        }

        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select minimum of 1 item");

        preference = new preferenceManager(this);
        // Snapshot of the filters taken before any selection, restored on cancel.
        initialPref = preference.getFilters();
        Button okButton = (Button) findViewById(R.id.buttonSelectCategories);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("OnBoardingFiltersSelected")
                        .build());
                String fil = preference.getFilters();
                // The filter string is read as two 10-character numeric blocks, and both being 0
                // means nothing is selected. It needs at least 20 characters, and a block above
                // 2147483647 makes parseInt throw.
                if (Integer.parseInt(fil.substring(0, 10)) == 0 && Integer.parseInt(fil.substring(10, 20)) == 0) {
                    Toast.makeText(Activity_OnBoardingGrid.this, "Please select atleast 1 style.", Toast.LENGTH_SHORT).show();
                } else {
                    launchMain();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCancel();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_onboardinggrid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request status callback; not used by this activity.
     */
    @Override
    public void onComplete(boolean complete) {

    }

    /**
     * Helper method that opens up the main activity.
     */
    private void launchMain() {
        // Clear off the category, subCategory, subsubcategory and brand
        preference.removePref("category");
        preference.removePref("subcategory");
        preference.removePref("subsubcategory");
        preference.removePref("brand");
        // Marks the filters as changed after the category keys above are removed.
        preference.setPreference("isNewFilter", true);
        Intent swipe = new Intent(Activity_OnBoardingGrid.this, Activity_Main.class);
        // CLEAR_TASK drops the old main activity, so a fresh one starts with the new preferences.
        swipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Toast.makeText(getApplicationContext(), "New preference saved! Thanks!", Toast.LENGTH_SHORT).show();
        startActivity(swipe);
    }

    /**
     * Method to define the functionality when a user chooses cancel option.
     */
    public void onClickCancel() {
        // Filters are restored before leaving, so selections made here are discarded on cancel.
        preference.setFilters(initialPref);
        super.onBackPressed();
    }
}
