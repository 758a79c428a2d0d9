/*
 * Runs the app's main screen: a five-tab pager of fragments, a toolbar menu with a badge showing a
 * shared-item count, and dialogs for feedback, rating and logout. Launch extras are first written
 * into the preference store (a share flag or a new category filter). A Timer then polls the server
 * for the count every 15 seconds until onDestroy cancels it. Each poll reply updates badgecount
 * through setBadgeCount, and a pending share flag makes it select the first tab and ask that tab's
 * fragment, through FragmentInterface, for shared products. Fragments call back through
 * reduceNotificationCount and resetNotificationCount, and the latter switches later polls and
 * fetches from all=yes to all=no via showallnotifs.
 */
package com.lanrolin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.actionitembadge.library.ActionItemBadge;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The main activity of the application.
 */
public class Activity_Main extends AppCompatActivity implements iLoadFragment, iLoadFriend, iNotification {

    // Instance Variables
    // Context
    private Context mcontext;
    // Tab Layout
    private ViewPager viewPager;
    /**
     * Gives the pager its tab fragments; instantiateItem on it is how the activity reaches the
     * fragment at a position, and every result is cast to FragmentInterface, so each of the five
     * tab fragments must implement that interface.
     */
    private Adapter_MainActivity_Tabs adapter;
    // Counters
    MenuItem notificationBadge;
    /**
     * Last count applied to the badge; it is never negative, because setBadgeCount sends zero or
     * negative values to resetBadgeCount. It is kept here because a poll reply can arrive before
     * onCreateOptionsMenu has created the badge item.
     */
    private int badgecount;
    /**
     * Backs the user id sent in each request, the launch count, the share flag, the filters and
     * the feedback and review flags.
     */
    private preferenceManager preferences;
    /**
     * Starts true, so polls send all=yes and the first tab's fragment gets true; after
     * resetNotificationCount clears it, polls send all=no and the fragment gets false.
     */
    private boolean showallnotifs;
    // ALert Dialog variables
    private View alertView;
    // Showcase View
    private View wishlisttabview;
    /**
     * Analytics tracker taken from the application; it records one screen view in onCreate and one
     * event per menu selection.
     */
    private Tracker mTracker;
    private int last_position = 0;
    private String latest_data = "";
    private String cat = null;
    private String subcat = null;
    private String subsubcat = null;
    // Polls the notification count until the activity is destroyed
    private Timer updater;

    /**
     * Calls the activity makes into tab fragments: visibility changes as tabs gain or lose
     * selection, and a request for shared products whose showAll argument is the current
     * showallnotifs.
     */
    public interface FragmentInterface {
        void fragmentBecameVisible();
        void fragmentBecameInvisible();
        void getSharedProducts(boolean showAll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~ MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Initialize the instance variables
        showallnotifs = true;
        mcontext = this;
        preferences = new preferenceManager(this);
        badgecount = 0;
        // If notification came as a share item
        if (getIntent().getBooleanExtra("Share", false)) {
            // The flag is stored rather than acted on, because the tabs don't exist yet; the first
            // successful poll reads it, clears it, selects the first tab and fetches shared
            // products.
            preferences.setPreference("ShareNot", true );
        }
        // If notification came as an alert
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // If it came as a preference
            String filter = data.getString("filter");
            // A filter is applied only when the string extra "filter" equals "true" in any letter
            // case; any other value or a missing extra leaves the stored filters alone.
            if (filter != null && (filter.equalsIgnoreCase("true"))) {
                // set the new filters
                preferences.setPreference("category", data.getString("category"));
                // Subcategory values are stored with spaces and ampersands escaped, and in that
                // order: "Shoes & Bags" becomes "Shoes%20&%20Bags" and then "Shoes%20%26%20Bags".
                // The category itself is stored unescaped.
                preferences.setPreference("subcategory", data.getString("subcategory").replace(" ", "%20").replace("&", "%26"));
                preferences.setPreference("subsubcategory", data.getString("subsubcategory").replace(" ", "%20").replace("&", "%26"));
                // Marks the stored filter as new for whatever later reads isNewFilter; the
                // onboarding grid sets the same flag after a fresh selection.
                preferences.setPreference("isNewFilter", true);
            }
        }
        // get notifications count
        getnotificationCount();
        /* Tab Layout: Initialise the Adapter and add it to View Pager */
        // initialise the tab layout
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // add the fragment tabs
        TabLayout.Tab swipe_tab = tabLayout.newTab().setIcon(R.drawable.cards).setText("SWIPE");
        // Tab 0 starts selected, so only the swipe tab gets the selected colour below, and the
        // other four get the unselected one.
        int tabIconColor = ContextCompat.getColor(mcontext, R.color.selected_icon);
        TabLayout.Tab wishlist_tab = tabLayout.newTab().setIcon(R.drawable.hearts).setText("WISHLIST");
        // The showcase target is the whole tab strip, so startWishlistWalkthrough highlights the
        // TabLayout view rather than the single wishlist tab.
        wishlisttabview = tabLayout;
        TabLayout.Tab socialfeed_tab = tabLayout.newTab().setIcon(R.drawable.news).setText("FEED");
        tabLayout.addTab(swipe_tab);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.logo).setText("DISCOVER"));
        tabLayout.addTab(wishlist_tab);
        tabLayout.addTab(socialfeed_tab);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.userprofile).setText("FRIENDS"));
        swipe_tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        int tabIconColorUnselected = ContextCompat.getColor(mcontext, R.color.unselected_icon);
        socialfeed_tab.getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);
        wishlist_tab.getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);
        // Tabs 1 (discover) and 4 (friends) were added without keeping a reference, so they are
        // reached by index; positions run swipe 0, discover 1, wishlist 2, feed 3, friends 4.
        tabLayout.getTabAt(1).getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // initialise the view pager
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new Adapter_MainActivity_Tabs(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // The two listeners keep pager and tabs in step: a swipe selects the matching tab, and a
        // tab tap moves the pager through onTabSelected.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fragment is told it became visible before the pager moves to it; the null
                // check skips the call if no fragment comes back.
                FragmentInterface frag = (FragmentInterface) adapter.instantiateItem(viewPager, tab.getPosition());
                if (frag != null) {
                    frag.fragmentBecameVisible();
                }
                // When the selection came from a swipe, the pager is already at this position and
                // the call changes nothing.
                viewPager.setCurrentItem(tab.getPosition());
                int tabIconColor = ContextCompat.getColor(mcontext, R.color.selected_icon);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(mcontext, R.color.unselected_icon);
                // The leaving tab's fragment is told it is hidden, and its icon goes back to the
                // unselected colour.
                FragmentInterface frag = (FragmentInterface) adapter.instantiateItem(viewPager, tab.getPosition());
                if (frag != null) {
                    frag.fragmentBecameInvisible();
                }
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Show the logo in the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Start a timer to check for notifications in background every 15 seconds.
        updater = new Timer();
        updater.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getnotificationCount();
            }
        }, 0, 1000*15);
        // Runs after the UI is built, so a rating dialog can appear over the tabs on qualifying
        // launches.
        shouldGetRating();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the polling; without it the timer thread keeps queuing count requests
        // after the activity is gone.
        updater.cancel();
        super.onDestroy();
    }


    /**
     * Method to create the options menu.
     *
     * @param menu The menu from the application.
     * @return true After inflating.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Save the interested item in the menu
        notificationBadge = menu.findItem(R.id.item_samplebadge);
        // Set the count if already obtained a badge count
        if (badgecount > 0) {
            // Applies a count that a poll stored before the menu existed; otherwise the badge is
            // drawn grey with zero.
            setBadgeCount(badgecount);
        } else {
            resetBadgeCount();
        }
        return true;
    }

    /**
     * Method is called when any item on the Menu is selected.
     *
     * @param item The item that's selected.
     * @return true After processing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is logged, including items passed on to super in the default case.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("MenuOptionSelected")
                .build());
        // Get the item clicked
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                // Do Nothing
                break;
            case R.id.rateUs:
                showRatingWindow();
                break;
            case R.id.changePreference:
                changePreferences();
                break;
            case R.id.sendEmail:
                initializeFeedbackDialog();
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.item_samplebadge:
                // Tapping the badge acts only while the count is positive: it selects the swipe
                // tab, then asks its fragment for shared products with the current showallnotifs.
                if (badgecount > 0) {
                    switchTab();
                    fetchsharedproducts();
                } else {
                    Toast.makeText(this, "No shared items currently.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Override the inherited method.
     *
     * @return The fragment manager at the current state.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    /**
     * Method that's called from fragment when a product is selected.
     *
     * @param position The Item position of the selected product.
     * @param data     The data of the feed item that's represented.
     */
    @Override
    public void onItemClick(int position, FeedItem data) {
        // The product page receives the whole FeedItem under the "product" key.
        Intent productPage = new Intent(this, Activity_ProductPage.class);
        productPage.putExtra("product", data);
        startActivity(productPage);
    }

    /**
     * Method called from Friends list when a friend is clicked. Goes to the activity for the friend.
     *
     * @param position The position of the item that's clicked.
     * @param data     The data of the friend that's clicked.
     */
    @Override
    public void onFriendClick(int position, FriendInfo data) {
        Intent friendProfile = new Intent(this, Activity_FriendProfile.class);
        friendProfile.putExtra("friend", data);
        startActivity(friendProfile);
    }


    /**
     * Method to initialize the feedback dialog.
     */
    public void initializeFeedbackDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inflated view is kept in a field so the Submit listener can read the feedback
        // EditText from it later.
        alertView = factory.inflate(R.layout.alert_dialog, null);
        builder.setView(alertView);
        builder.setTitle("Your opinion matters :)");
        builder.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText feedbackView = (EditText) alertView.findViewById(R.id.feedback);
                        String feedback = feedbackView.getText().toString();
                        sendFeedback(feedback);
                        Toast.makeText(Activity_Main.this, "Succesfully submitted.   Thanks for providing feedback.", Toast.LENGTH_SHORT).show();
                        // Both Submit and Cancel mark feedback as given, so closing the dialog
                        // either way records it.
                        preferences.setFeedbackGiven();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setFeedbackGiven();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Helper method that actually sends feedback to the server.
     *
     * @param feedback The feedback that's given by the user.
     */
    public void sendFeedback(String feedback) {

        try {
            // Only the feedback text is URL-encoded, for example "a b&c" becomes "a+b%26c". The
            // user id is appended as stored, and an encoding exception falls to the outer catch,
            // so nothing is sent.
            String url = "https://backend.example/WindowShop/feedback.php?id=" + preferences.getStringPreference("id") + "&feedback=" + URLEncoder.encode(feedback, "UTF-8");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                response.getString("result").equalsIgnoreCase("success");
                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            // Volley retry policy: 8000 ms initial timeout, up to 5 retries, with the timeout
            // grown by the default backoff multiplier on each retry.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                    5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes on the shared queue from MyRequestQueue; its listeners run when
            // Volley delivers the reply, after this method has returned.
            MyRequestQueue.getInstance(this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Method that starts showcase view for wishlist tab.
     */
    public void startWishlistWalkthrough() {
        // The inflated button replaces the showcase's default end button, so "Okay" closes the
        // walkthrough.
        Button customButton = (Button) getLayoutInflater().inflate(R.layout.view_custom_button, null);
        customButton.setText("Okay");
        ViewTarget navigationButtonViewTarget = new ViewTarget(wishlisttabview);
        new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(navigationButtonViewTarget)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setContentText("\n You just swiped right. You can see your loved ones in the wishlist tab.")
                .setContentTitle("Hurrah!")
                .replaceEndButton(customButton)
                .build()
                .show();
    }

    /**
     * Method to log out the user.
     */
    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("Do you really want to logout?");
        builder.setPositiveButton("Logout",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local preferences are cleared first, so the app's logout still happens
                        // if the Facebook calls below throw; that exception is only logged.
                        preferences.logout();
                        try {
                            // The Facebook SDK is initialised before LoginManager is used, because
                            // this path can run without it having been set up.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            Log.d("game:", e.toString());
                        }
                        Intent login = new Intent(mcontext, Activity_Login.class);
                        // NEW_TASK with CLEAR_TASK removes this activity from the stack, so Back
                        // from the login screen can't return to the logged-in main screen.
                        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mcontext.startActivity(login);
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Initial, Basic rating work flow.
     */
    public void showRatingWorkFlow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose; "Oh Yes!" leads to the store prompt and "Not
        // Really" opens the feedback dialog.
        builder.setCancelable(false);
        builder.setMessage("Having a nice time on Lanrolin?");
        builder.setPositiveButton("Oh Yes!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGivenRatingDialog();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Not Really",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initializeFeedbackDialog();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Helper method to complete rating work flow.
     */
    public void showGivenRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("How about Rating us on Google Play Store, then?");
        builder.setPositiveButton("Ok, sure",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRatingWindow();
                        // Only this button records a review; "Not Now" leaves it unset, so
                        // shouldGetRating asks again on a later qualifying launch.
                        preferences.setReviewed();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Not Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    // Fetches the notification count from the server.
    public void getnotificationCount() {
        try {
            // The stored user id goes into the query unencoded, followed by all=yes or all=no from
            // showallnotifs.
            String url = "https://backend.example/WindowShop/getnotificationcount.php?id=" + preferences.getStringPreference("id");
            if (showallnotifs) {
                url += "&all=yes";
            } else {
                url += "&all=no";
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("result");
                                if (result.equalsIgnoreCase("success")) {
                                    // Obtain the new badge count
                                    int newbadgecount = Integer.parseInt(response.getString("text"));
                                    // If the count has changed, set the new count.
                                    if (badgecount != newbadgecount) {
                                        setBadgeCount(newbadgecount);
                                    }
                                    // The share flag set in onCreate is consumed once, here, on
                                    // the first successful reply, after the tabs and adapter
                                    // exist.
                                    if (preferences.getBooleanPreference("ShareNot")) {
                                        preferences.setPreference("ShareNot", false);
                                        switchTab();
                                        fetchsharedproducts();
                                    }
                                }
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000,
                    5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyRequestQueue.getInstance(this).addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            // Do Nothing
        }
    }

    // Selects the first tab
    public void switchTab() {
        // Selecting tab 0 fires onTabSelected, which notifies the fragment, moves the pager and
        // recolours the icon; if tab 0 is already selected, that listener is not called.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabLayout.Tab swipe_tab = tabLayout.getTabAt(0);
        swipe_tab.select();
    }

    // Fetches the shared products
    public void fetchsharedproducts() {
        // Position 0 is the swipe tab; it is the only fragment asked for shared products.
        FragmentInterface frag = (FragmentInterface) adapter.instantiateItem(viewPager, 0);
        if (frag != null) {
            frag.getSharedProducts(showallnotifs);
        }
    }

    // Reduces the notification count by 1.
    @Override
    public void reduceNotificationCount() {
        // The guard keeps the count from going below zero: 3 becomes 2 and shows green, 1 becomes
        // 0 and shows grey, and 0 stays 0.
        if (badgecount > 0) {
            badgecount--;
        }
        setBadgeCount(badgecount);
    }

    /*Helper method to resetBadgeCount*/
    public void resetBadgeCount() {
        badgecount = 0;
        // Grey style with a count of 0 is the badge's idle look; the icon drawable is the same one
        // the green style uses.
        ActionItemBadge.update(this, notificationBadge, ResourcesCompat.getDrawable(getResources(), R.drawable.userprofile, null),
                ActionItemBadge.BadgeStyles.GREY, badgecount);
    }

    /*Helper method to set the badge count*/
    public void setBadgeCount(int count) {
        badgecount = count;
        // Any positive count is drawn green; zero or a negative count from the server goes through
        // resetBadgeCount, which stores 0.
        if (badgecount > 0) {
            ActionItemBadge.update(this, notificationBadge, ResourcesCompat.getDrawable(getResources(), R.drawable.userprofile, null),
                    ActionItemBadge.BadgeStyles.GREEN, badgecount);
        } else {
            resetBadgeCount();
        }
    }

    /* Resets the notification count */
    @Override
    public void resetNotificationCount() {
        resetBadgeCount();
        // After this, polls send all=no and the next fetchsharedproducts passes false to the first
        // tab's fragment.
        showallnotifs = false;
    }

    /**
     * Method to simply redirect the user to google play store to rate the app.
     */
    public void showRatingWindow() {
        // Opens the store page for this package through an ACTION_VIEW intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrolin")));
    }

    public void changePreferences() {
        Intent onBoarding = new Intent(this, Activity_OnBoardingGrid.class);
        // With cancelOn set, the onboarding grid shows its Cancel button, which restores the
        // earlier filters and goes back here.
        onBoarding.putExtra("cancelOn", true);
        startActivity(onBoarding);
    }

    /**
     * Method to decide if rating workflow should be started or not.
     */
    public void shouldGetRating() {
        // Users who accepted the store prompt are never asked again.
        if (!preferences.hasReviewed()) {
            try {
                // launchcount is stored as a string, and a missing or non-numeric value is caught
                // and logged. Counts 0, 3, 6 and so on start the workflow; 4 or 5 do not.
                int count = Integer.parseInt(preferences.getStringPreference("launchcount"));
                // If the launch count is a multiple of 3, then it's time to get rating.
                if (count % 3 == 0) {
                    showRatingWorkFlow();
                }
            } catch (Exception e) {
                Log.d("game:", e.getMessage().toString());
            }
        }
    }


}
