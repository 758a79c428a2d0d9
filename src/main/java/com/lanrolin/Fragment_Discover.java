/*
 * Builds the discover screen: an image slider that advances by itself, above a two-column grid of
 * feed items, with three tabs that switch the grid among latest, popular and trending lists.
 * onCreateView wires the views, starts the slider runnable and sends three Volley GET requests.
 * Each response is parsed into its own list, and showFetched then refreshes whichever adapter the
 * grid holds at that moment. The grid starts on the shared Wishlist's item list and shows a
 * fetched list only after a tab is selected, which replaces tileList and the adapter. The host
 * activity calls fragmentBecameVisible and fragmentBecameInvisible to restart and pause the
 * slider, and onDestroyView stops it.
 */
package com.lanrolin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* This class contains the following elements: Wishlist (as this is synonymous with the discover section), grid layout to show images in the discover section and implementation of the sliding image cards */
public class Fragment_Discover extends Fragment implements iRequestStatus, Activity_Main.FragmentInterface {

    /*Instance Variable for the wishlist*/
    Wishlist wl;
    /**
     * The list the grid currently shows; it starts as the Wishlist's own list object and is
     * reassigned to one of the three fetched lists when a tab is selected.
     */
    List<FeedItem> tileList;
    /**
     * Replaced on each tab selection together with the grid's adapter, so later refresh calls
     * reach the adapter that is actually bound to the grid.
     */
    private Adapter_WishList wAdapter;
    RecyclerView tileListView;
    ProgressBar progress;
    TextView fetching;
    Button retry;
    /**
     * Each list is filled only by its own request's response, and this class appends to them
     * without clearing them.
     */
    List<FeedItem> latestList, trendingList, popularList;
    private MyRequestQueue myRequestQueue;

    /*Instance Variables for the viewpager cards*/
    private static int position = 0;
    Handler handler;
    preferenceManager preferences;
    ArrayList<Integer> images;
    Adapter_SlidingImage adapter;
    Runnable runnable;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*Expand the image sliding fragment*/
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        /* Add imagecards*/
        images = new ArrayList<>();
        images.add(R.drawable.women_footwear);
        images.add(R.drawable.womens_clothing);
        images.add(R.drawable.women_footwear);
        images.add(R.drawable.women_footwear);

        adapter = new Adapter_SlidingImage(getContext(), images);
        mViewPager = (ViewPager) view.findViewById(R.id.image_slider);
        mViewPager.setAdapter(adapter);
        /* Create an handler*/

        handler = new Handler();

        /*Defines a runnable that executes every 2.5 seconds to change the page*/
        runnable = new Runnable() {
            @Override
            public void run() {
                // Wraps around the slide count: with the four images, position 3 becomes (3 + 1) %
                // 4 = 0, the first slide.
                position = (position + 1) % images.size();
                mViewPager.setCurrentItem(position, true);
                // Reposts itself, so one call to run() starts a chain that fires every 2500 ms
                // until removeCallbacks cancels the pending post.
                handler.postDelayed(runnable, 2500);
            }
        };
        /*Start the runnable*/
        runnable.run();

        wl = Wishlist.getInstance(getActivity().getApplicationContext(), this);
        // Aliases the Wishlist's own list rather than a copy, so items the Wishlist holds appear
        // in the grid after a notify.
        tileList = wl.WishlistItemList;
        preferences = new preferenceManager(getActivity().getApplicationContext());

        /*Expand the two-column grid layout*/
        tileListView = (RecyclerView) view.findViewById(R.id.discover_masonry_grid);
        tileListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        myRequestQueue = MyRequestQueue.getInstance(getContext());

        // Every Adapter_WishList this fragment builds, here and in each tab case, gets false as
        // its third argument.
        wAdapter = new Adapter_WishList(tileList, getActivity(), false);
        tileListView.setAdapter(wAdapter);
        // Adds a spacing of 10 around the grid tiles.
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        tileListView.addItemDecoration(decoration);

        progress = (ProgressBar) view.findViewById(R.id.progressbar_discover);
        fetching = (TextView) view.findViewById(R.id.fetchdiscovermessage);
        // Both start hidden even though three requests begin below; only the error listeners and
        // retryfetchitems change them.
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);

        retry  = (Button)  view.findViewById(R.id.discover_retry);
        // Retry stays invisible until an error listener shows it, and retryfetchitems hides it
        // again.
        retry.setVisibility(View.INVISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){

                retryfetchitems();
            }
        });
        latestList = new ArrayList<>();
        trendingList = new ArrayList<>();
        popularList = new ArrayList<>();
        // The three requests run in parallel, so their responses can arrive in any order; each
        // fills only its own list.
        addLatestItems();
        addTrendingItems();
        addPopularItems();

        /*Code for adding tabs */
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.discover_tab_layout);
        TabLayout.Tab latest_tab = tabLayout.newTab().setText("Latest").setIcon(R.drawable.cards) ;
        TabLayout.Tab popular_tab = tabLayout.newTab().setText("Popular").setIcon(R.drawable.hearts) ;
        TabLayout.Tab trending_tab = tabLayout.newTab().setText("Trending").setIcon(R.drawable.hearts) ;
        int tabIconColor = ContextCompat.getColor(getContext(), R.color.selected_icon);

        int tabIconColorUnselected = ContextCompat.getColor(getContext(), R.color.unselected_icon);

        // Tabs take positions in add order, latest 0, popular 1, trending 2, and the switch in
        // onTabSelected depends on that order.
        tabLayout.addTab(latest_tab) ;
        tabLayout.addTab(popular_tab) ;
        tabLayout.addTab(trending_tab);
        // The first tab starts tinted as selected and the other two as unselected; the listener
        // below retints them as the selection moves.
        latest_tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        popular_tab.getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);
        trending_tab.getIcon().setColorFilter(tabIconColorUnselected, PorterDuff.Mode.SRC_IN);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL) ;

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIconColor = ContextCompat.getColor(getContext(), R.color.selected_icon);

                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                // Each case builds a fresh adapter over the chosen list and reassigns both
                // tileList and wAdapter, so fragmentBecameVisible and showFetched act on what the
                // grid is showing.
                switch (tab.getPosition()) {
                    case 0:
                        tileList = latestList;
                        tileListView.setAdapter(wAdapter = new Adapter_WishList(tileList, getActivity(), false));
                        wl.ChangeFetchHistoryStatus();
                        break;
                    case 1:
                        tileList = popularList;
                        tileListView.setAdapter(wAdapter = new Adapter_WishList(tileList, getActivity(), false));
                        wl.ChangeFetchHistoryStatus();
                        break;
                    case 2:
                        tileList = trendingList;
                        tileListView.setAdapter(wAdapter = new Adapter_WishList(tileList, getActivity(), false));
                        wl.ChangeFetchHistoryStatus();
                        break;
                    default:
                        wAdapter.notifyDataSetChanged();
                        wl.ChangeFetchHistoryStatus();
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                int tabIconColor = ContextCompat.getColor(getContext(), R.color.unselected_icon);

                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        return view;
    }
    @Override
    public void getSharedProducts(boolean status){

    }

    /**
     * Removing the pending post before run() keeps a single slider chain; without it a second
     * chain would start and pages would advance twice as often.
     */
    public void fragmentBecameVisible() {
        /* Start the runnable */
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable.run();
        }
        wAdapter.notifyDataSetChanged();
        // Hides the message only when the grid's current list has items, so empty or error text
        // stays visible otherwise.
        if(tileList.size() > 0){
            fetching.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels only the pending post; position keeps its value, so the slider resumes from the same
     * page.
     */
    public void fragmentBecameInvisible() {
        /*Stop the runnable */
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onComplete(boolean status){
        if(status) {
            wAdapter.notifyDataSetChanged();
            wl.ChangeFetchHistoryStatus();
        }
        else{
            fetching.setText("Looks like you haven't loved anyone yet. Start swiping to add items to your love list.");
        }
    }
    public void addLatestItems(){

        // The response listener passes the JSONObject to the private overload, then clears the
        // loading state; any exception from either step is swallowed, leaving the list as far as
        // parsing got.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, getLatestURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    addLatestItems(response);
                    showFetched();
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment has left its activity: nothing to show
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                /*Hide the progress bar*/
                progress.setVisibility(View.GONE);
                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                fetching.setVisibility(View.VISIBLE);
                retry.setVisibility(View.VISIBLE);

                error.printStackTrace();

            }
        });
        // Initial timeout of 8000 ms and up to 5 retries, with Volley's default backoff multiplier
        // lengthening the timeout on each retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);

    }


    /**
     * Same flow as addLatestItems, but it fills trendingList, and its error path sets the message
     * text without changing the message's visibility.
     */
    public void addTrendingItems(){

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, getTrendingURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    addTrendingItems(response);
                    showFetched();

                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment has left its activity: nothing to show
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                /*Hide the progress bar*/
                progress.setVisibility(View.GONE);
                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                retry.setVisibility(View.VISIBLE);

                error.printStackTrace();

            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);

    }

    /**
     * Same flow as addTrendingItems, filling popularList.
     */
    public void addPopularItems(){

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, getPopularURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    addPopularItems(response);
                    showFetched();

                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment has left its activity: nothing to show
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                /*Hide the progress bar*/
                progress.setVisibility(View.GONE);
                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                retry.setVisibility(View.VISIBLE);

                error.printStackTrace();

            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);

    }

    public String getLatestURL(){

        return "https://api.example/WindowShop/latest.php";
    }

    public String getTrendingURL(){

        return "https://api.example/WindowShop/latest.php";
    }

    public String getPopularURL(){

        return "https://api.example/WindowShop/popular.php";
    }

    /**
     * Expects a status of "yes" and a "links" array; any other status adds nothing, and a
     * malformed entry stops the loop with the earlier entries already appended.
     */
    private void addLatestItems(JSONObject response){
        try{
            if(response.getString("status").equals("yes")){
                JSONArray jsonArray = response.getJSONArray("links");
                for (int i= 0; i< jsonArray.length(); i++){
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    FeedItem item = new FeedItem(itemObj);
                    latestList.add(item);
                }
            }

        }catch(Exception e){

        }

    }

    /**
     * Same parsing as the latest overload, appending to trendingList.
     */
    private void addTrendingItems(JSONObject response){
        try{
            if(response.getString("status").equals("yes")){
                JSONArray jsonArray = response.getJSONArray("links");
                for (int i= 0; i< jsonArray.length(); i++){
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    FeedItem item = new FeedItem(itemObj);
                    trendingList.add(item);
                }
            }

        }catch(Exception e){

        }

    }

    /**
     * Same parsing as the latest overload, appending to popularList.
     */
    private void addPopularItems(JSONObject response){
        try{
            if(response.getString("status").equals("yes")){
                JSONArray jsonArray = response.getJSONArray("links");
                for (int i= 0; i< jsonArray.length(); i++){
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    FeedItem item = new FeedItem(itemObj);
                    popularList.add(item);
                }
            }

        }catch(Exception e){

        }

    }

    /**
     * Refetches only the lists that are still empty, because the parsers append, and refetching a
     * filled list would duplicate its items. For example, if only the popular request failed, only
     * addPopularItems runs.
     */
    public void retryfetchitems() {
        progress.setVisibility(View.VISIBLE);
        fetching.setText("Fetching styles...");
        // Fetches again each list that has not arrived
        if (latestList.isEmpty()) addLatestItems();
        if (trendingList.isEmpty()) addTrendingItems();
        if (popularList.isEmpty()) addPopularItems();
        retry.setVisibility(View.INVISIBLE);
    }

    // A list has arrived: stop the spinner and show the grid's list anew
    private void showFetched() {
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);
        // Notifies the adapter bound at this moment, which may hold a different list from the one
        // that just arrived.
        wAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting slider so it no longer moves the ViewPager of a destroyed view.
        handler.removeCallbacks(runnable);
    }


}
