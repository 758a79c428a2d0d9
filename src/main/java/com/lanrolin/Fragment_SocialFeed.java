/*
 * Shows a social feed in a RecyclerView, fetched as JSON over HTTP through a shared Volley request
 * queue and rebuilt into one list that the fragment, its adapter and the SocialFeedList singleton
 * all hold. onCreateView wires the views, starts the first fetch only when the singleton reports
 * no earlier fetch, and hooks swipe-to-refresh to refetch from the first item's timestamp. A
 * native ad manager loads one ad for the adapter. Screen views, swipes, scroll-ups and ad results
 * are reported to an analytics Tracker.
 */
package com.lanrolin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the host activity's visibility callbacks, the iRequestStatus completion callback and
 * the native ad listener, so one instance receives all three kinds of events.
 */
public class Fragment_SocialFeed extends Fragment implements iRequestStatus, Activity_Main.FragmentInterface, NativeAdsManager.Listener {
    /**
     * Set to the static SocialFeedList.SocialFeedItemList in onCreateView, so clearing or filling
     * it here changes what the adapter and any other holder of that list see.
     */
    List<SocialFeedItem> feedItemList;
    SocialFeedList fl;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar progress;
    preferenceManager preferences;
    LogManager logManager;
    LinearLayoutManager linearLayoutManager;
    Adapter_SocialFeed adapter;
    private MyRequestQueue myRequestQueue;
    private Context mcontext;
    private Tracker mTracker;
    NativeAdsManager nativeAdsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socialfeed, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.socialfeedlist);
        recyclerView.setHasFixedSize(true);
        progress=(ProgressBar) view.findViewById(R.id.progressbarsocialfeed);
        progress.setVisibility(View.GONE);
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        fl = SocialFeedList.getInstance(getActivity().getApplicationContext());

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mcontext = getActivity();
        myRequestQueue = MyRequestQueue.getInstance(mcontext);
        feedItemList = SocialFeedList.SocialFeedItemList;

        // Asks for a single ad, and registers this fragment as listener before loadAds so
        // onAdsLoaded or onAdError reach it.
        nativeAdsManager = new NativeAdsManager(mcontext, "YOUR_PLACEMENT_ID", 1);
        if(nativeAdsManager!=null)
        {
            nativeAdsManager.setListener(this);
            nativeAdsManager.loadAds();
        }

        // The adapter receives this same list instance, so notifyDataSetChanged after in-place
        // edits is enough to redraw it.
        adapter = new Adapter_SocialFeed(feedItemList, getActivity(),nativeAdsManager);
        preferences=new preferenceManager(getActivity().getApplicationContext());

        SpacesItemDecoration decoration = new SpacesItemDecoration(4);
        recyclerView.addItemDecoration(decoration);
        logManager=new LogManager(mcontext);


        recyclerView.setAdapter(adapter);
        // Fetches only when the singleton reports no fetch yet; otherwise the list already held in
        // SocialFeedList is shown as is, with no network call.
        if(fl.DidFetchSocialFeedList()==false)
        {
            // The progress bar shown here is hidden again by either the success or the error
            // callback.
            addSocialFeedItems("up","000000");
            progress.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTracker.setScreenName("Fragment~ SocialFeed");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                        .setAction("FragmentSocialFeedSwipeRefresh").build());
                // Passes the first item's timestamp; on an empty list get(0) throws
                // IndexOutOfBoundsException and the catch falls back to a fixed timestamp string.
                try {
                    addSocialFeedItems("up", feedItemList.get(0).timestamp);
                } catch (Exception e) {
                    addSocialFeedItems("up", "00000");
                }
            }
        });
        final ImageButton actionButton = (ImageButton) view.findViewById(R.id.scroll);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.setScreenName("Fragment~ SocialFeed");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                        .setAction("FragmentSocialFeedScrollUp").build());
                // Jumps straight to the top without smooth scrolling, aligning item 0 with the top
                // edge.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);

            }
        });
        return view;
    }

    @Override
    public void fragmentBecameVisible() {
        // mTracker can still be null if this runs before onCreateView; any exception, such as one
        // from a null activity while detached, is caught and dropped.
        try {
            if (mTracker == null) {
                MainApplication application = (MainApplication) getActivity().getApplication();
                mTracker = application.getDefaultTracker();
            }
            mTracker.setScreenName("Fragment~ SocialFeed");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {

        }
    }

    @Override
    public void fragmentBecameInvisible() {

    }

    @Override
    public void getSharedProducts(boolean status) {

    }

    @Override
    public void onComplete(boolean status){
        // Only a successful status redraws; false leaves the list as it was.
        if(status == true){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen name only and sends no hit, so later events carry it; relies on
        // onCreateView having set mTracker, which the lifecycle runs before onResume.
        mTracker.setScreenName("Fragment~ SocialFeed");
    }

    /**
     * Returns as soon as the GET is queued; the list is replaced later in the response callback,
     * and both callbacks stop the progress bar and the refresh spinner.
     */
    public void addSocialFeedItems(String direction,String timestamp) {
        String url=getURL(direction,timestamp);
        Log.d("game::",url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("game::",response.toString());
                            // The private JSONObject overload catches its own parse errors, so the
                            // two hide calls below still run on a malformed response.
                            addSocialFeedItems(response);
                            progress.setVisibility(View.INVISIBLE);
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.INVISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        error.printStackTrace();

                    }
                });
        // 8000 ms initial timeout and up to 5 retries; with Volley's default multiplier of 1 each
        // retry doubles the timeout, 8000 then 16000 then 32000 ms and so on.
        req.setRetryPolicy(new DefaultRetryPolicy(8000,5,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(req);
    }

    public String getURL(String direction,String timestamp)
    {
        // The user id comes from the stored "id" preference; all three values are concatenated
        // into the query without URL encoding, so they must already be URL-safe.
        return "https://feedserver.example/WindowShop/getSocialFeed.php?id="+preferences.getStringPreference("id")+"&timestamp="+timestamp+"&direction="+direction;
    }

    private void addSocialFeedItems(JSONObject response)
    {
        try {
            // Any status other than "yes" leaves the list untouched; a missing key throws
            // JSONException and lands in the catch below.
            if(response.getString("status").equals("yes")) {
                JSONArray jsonArray = response.getJSONArray("feeds");
                response.getString("direction");
                // The whole list is replaced whatever the direction, so the feed shows exactly the
                // server's feeds array, and an empty array empties it.
                feedItemList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    SocialFeedItem item = new SocialFeedItem(itemObj);
                    feedItemList.add(item);
                }
                adapter.notifyDataSetChanged();
                // Reached only when every item in the array parsed.
                fl.ChangeFetchSocialFeedStatus();
            }
        }catch(Exception e)
        {
            // If an item fails mid-loop the items added before it stay, e.g. three feeds with the
            // third malformed leaves two, and ChangeFetchSocialFeedStatus is not called.
            adapter.notifyDataSetChanged();
        }
    }

    public void retrysocialfeedfetch(View view)
    {

    }

    @Override
    public void onAdError(AdError adError) {
        // Ad results are only reported to analytics and the log; the adapter is not notified from
        // here.
        mTracker.setScreenName("Fragment~ SocialFeed");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction("FragmentSocialFeedAdsError").build());
        Log.d("FbAds","Error");
    }

    @Override
    public void onAdsLoaded() {
        mTracker.setScreenName("Fragment~ SocialFeed");
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction("FragmentSocialFeedAdsLoaded").build());
        Log.d("FbAds","Success");
    }
}
