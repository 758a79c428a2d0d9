/*
 * Lets the user pick one of four fixed product categories or clear the saved filters. Each
 * category button goes through onCategorySelect, which logs an analytics event and opens the
 * sub-filter screen with the chosen category as an intent extra. removefilters deletes the stored
 * filter keys, raises a new-filter flag and opens the main screen. The tracker and preference
 * store are created in onCreate, which the click handlers rely on.
 */
package com.lanrolin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Activity_Filter extends AppCompatActivity {

    /**
     * Holds the filter keys that removefilters deletes.
     */
    private preferenceManager preferences;
    /**
     * Assigned in onCreate and used by onCategorySelect.
     */
    private Tracker mTracker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        preferences = new preferenceManager(this);
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~ FilterActivityLaunched");
        // A screen-view hit is sent on every onCreate, so a recreated activity logs the screen
        // again.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Lanrolin");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation icon acts exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__filter, menu);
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
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The label is passed unchanged as the "category" extra, so tapping the men's footwear button
     * sends the string "Men's Footwear".
     */
    public void onCategorySelect(String category){
        Intent filterPage = new Intent(this, Activity_SubFilter.class);
        filterPage.putExtra("category",category);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SubCaterySelection").build());
        startActivity(filterPage);
    }

    public void onMenFootwearSelect(View v){
        onCategorySelect("Men's Footwear");
    }
    public void onWomenFootwearSelect(View v){
        onCategorySelect("Women's Footwear");
    }
    public void onMenClothingSelect(View v){
        onCategorySelect("Men's Clothing");
    }
    public void onWomenClothingSelect(View v){
        onCategorySelect("Women's Clothing");
    }

    public void removefilters(View v){
        preferences.removePref("category");
        preferences.removePref("subcategory");
        preferences.removePref("subsubcategory");
        preferences.removePref("brand");
        // Removing the keys alone does not set this flag, so it is written explicitly after all
        // four removals.
        preferences.setPreference("isNewFilter", true);

        Intent swipe = new Intent(this, Activity_Main.class);
        Toast.makeText(getApplicationContext(), R.string.message_filter_clear
                , Toast.LENGTH_SHORT).show();
        startActivity(swipe);
    }


}
