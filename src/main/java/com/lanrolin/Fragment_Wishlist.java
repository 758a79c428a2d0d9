/*
 * Shows the user's wishlist as a two-column grid backed by the static Wishlist.WishlistItemList,
 * downloading it with Volley only while the Wishlist instance reports no completed fetch. Results
 * append FeedItem objects to that list; failures change the message text and reveal a retry
 * button. Grid touches go through a gesture detector: a tap opens an item through the host
 * activity, or toggles its selection while a contextual action mode is open, and a long press
 * opens that mode. The mode's delete action removes the selected items locally and sends one
 * delete request per item.
 */
package com.lanrolin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for the grid and its own ActionMode.Callback; selection state
 * lives in the adapter, and the open mode is held in actionMode.
 */
public class Fragment_Wishlist extends Fragment implements iRequestStatus, Activity_Main.FragmentInterface, RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback{

    private Context mcontext;

    /**
     * Shared Wishlist instance whose fetch flag decides whether onCreateView downloads the list.
     */
    Wishlist wl;
    preferenceManager preferences;

    private Tracker mTracker;

    private Adapter_WishList adapter ;

    /**
     * Same list object as Wishlist.WishlistItemList, not a copy, so adds and removes here change
     * the static list that the adapter draws from.
     */
    List<FeedItem> tileList;
    RecyclerView tileListView;

    //For multi-select delete of wishlist items
    ActionMode actionMode;
    /**
     * Created at the end of onCreateView and fed by onInterceptTouchEvent; it turns raw events
     * into onSingleTapConfirmed and onLongPress calls.
     */
    GestureDetectorCompat gestureDetector;

    private MyRequestQueue myRequestQueue;

    ProgressBar progress ;
    /**
     * Status text whose wording switches between loading, empty-list and connection-error
     * messages.
     */
    TextView fetching;

    Button retry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        MainApplication application = (MainApplication)getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        wl = Wishlist.getInstance(getActivity().getApplicationContext(), this);
        tileList = Wishlist.WishlistItemList;

        preferences = new preferenceManager(getActivity().getApplicationContext());
        mcontext = getActivity();

        tileListView = (RecyclerView)view.findViewById(R.id.masonry_grid);
        // Two tiles per row.
        tileListView.setLayoutManager(new GridLayoutManager(mcontext, 2));

        myRequestQueue = MyRequestQueue.getInstance(mcontext);
        adapter = new Adapter_WishList(tileList, getActivity(), true);
        tileListView.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        tileListView.addItemDecoration(decoration);

        progress = (ProgressBar)view.findViewById(R.id.progressbarwishlist);
        fetching = (TextView)view.findViewById(R.id.fetchwishlistmessage);

        // Spinner and message start hidden and are shown below only when a download is needed;
        // retry uses INVISIBLE, so it keeps its layout space.
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);

        retry = (Button)view.findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryfetchwishlist(v);
            }
        });

        // With no completed fetch, show the loading state and request the list; otherwise the list
        // already in memory is shown as it is, so returning to this page does not download again.
        if(!wl.DidFetchHistory()){
            progress.setVisibility(View.VISIBLE);
            fetching.setVisibility(View.VISIBLE);
            addHistoryItems();
        }

        // Lets onInterceptTouchEvent see every touch on the grid.
        tileListView.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(mcontext, new RecyclerViewDemoOnGestureListener());

        return view;
    }

    /**
     * Called by the host activity when this page is shown. It sends a screen view, redraws the
     * grid and hides the message once items exist. The tracker is fetched here if still null, and
     * any exception, such as views not yet created, is only logged.
     */
    @Override
    public void fragmentBecameVisible() {
        try {
            if(mTracker == null){
                MainApplication application = (MainApplication) getActivity().getApplication();
                mTracker = application.getDefaultTracker();
            }
            mTracker.setScreenName("Fragment~ Wishlist");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            adapter.notifyDataSetChanged();
            if(tileList.size() > 0) fetching.setVisibility(View.INVISIBLE);
        }catch(Exception e){
            Log.d("game:", "Exception");
        }
    }

    @Override
    public void fragmentBecameInvisible() {
        // Leaving the page closes an open selection mode; onDestroyActionMode then clears the
        // adapter's selections.
        if(actionMode!=null) actionMode.finish();
    }

    //iRequestStatus
    @Override
    public void getSharedProducts(boolean completed) { }

    /**
     * Request-status callback: true refreshes the grid and marks the list as fetched; false shows
     * the empty-list text.
     */
    @Override
    public void onComplete(boolean completed) {
        if(completed){
            adapter.notifyDataSetChanged();
            wl.ChangeFetchHistoryStatus();
        }else {
            fetching.setText("Looks like you haven't loved anyone yet. Start swiping to add items to your love list.");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only sets the screen name; the hit itself is sent from fragmentBecameVisible. mTracker
        // is already set because onCreateView runs before onResume.
        mTracker.setScreenName("Fragment~ Wishlist");
    }

    /**
     * Sends the list request, and the private overload parses a success. On error the fetch flag
     * is left unset, so the next onCreateView tries again, and the retry button appears.
     */
    public void addHistoryItems(){
        String url = getURL();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            addHistoryItems(response);
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();

                        progress.setVisibility(View.GONE);
                        fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                        retry.setVisibility(View.VISIBLE);
                        error.printStackTrace();
                    }
                }
        );

        // Volley policy: an 8000 ms initial timeout and up to 5 retries with the default backoff
        // multiplier before onErrorResponse runs.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);
    }

    /**
     * The user id comes from the string preference "id".
     */
    public String getURL(){
        return "https://api.example/WindowShop/history.php?id=" + preferences.getStringPreference("id");
    }

    /**
     * The row to delete is identified by the user id plus the item's id.
     */
    public String getDeleteURL(String itemid){
        return "https://api.example/WindowShop/deletefromwishlist.php?fb_id=" + preferences.getStringPreference("id") + "&item_id=" + itemid;
    }

    /**
     * Status "yes" means items exist: each "links" entry becomes a FeedItem appended, in order, to
     * the end of the shared list. For example {"status":"yes","links":[a,b]} adds two tiles and
     * marks the list as fetched. Any other status shows the empty text. Any exception, including a
     * missing key, shows the connection error and the retry button.
     */
    private void addHistoryItems(JSONObject response){
        try {
            String status = response.getString("status") ;
            if(status.equals("yes")){
                JSONArray jsonArray = response.getJSONArray("links");
                JSONObject itemObj;
                FeedItem item;

                for (int i = 0; i < jsonArray.length(); i++) {
                    itemObj = jsonArray.getJSONObject(i);
                    item = new FeedItem(itemObj);
                    tileList.add(item);
                }

                progress.setVisibility(View.GONE);
                fetching.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                wl.ChangeFetchHistoryStatus();
            }else{
                //No history yet
                progress.setVisibility(View.GONE);
                fetching.setText("Looks like there are not loved ones yet. Start swiping to add styles to your love list.");
            }
        }catch (Exception e){
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
            retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one delete request and only logs the reply; the caller removes the item from the list
     * whatever the outcome, and a failure just shows a toast.
     */
    private void deletefromWL(String itemid){
        String url = getDeleteURL(itemid);

        Log.d("shop:", url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("shop:", response.toString());
                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                }
        );

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Retry button handler: restores the loading state, resends the request and hides the button
     * until the next failure.
     */
    public void retryfetchwishlist(View view){
        progress.setVisibility(View.VISIBLE);
        fetching.setText("Fetching your wishlist...");
        addHistoryItems();
        retry.setVisibility(View.INVISIBLE);
    }

    //Recycler View OnItemTouch
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    //ActionMode Call Backs
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_items_selected, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Nothing needs updating when the mode is shown again.
        return false;
    }

    /**
     * Delete removes each selected item and requests its deletion on the server. It then reports
     * one analytics event for the whole batch, refreshes the grid and closes the mode, which
     * clears the selections.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        boolean isHandledClick = false;
        switch (item.getItemId()){
            case R.id.menu_delete:
                List<Integer> selectedItemPositions =
                        adapter.getSelectedItems();
                int currPos;
                // Walks positions from last to first so a removal does not shift indexes still to
                // be used. With selections [1, 3] in ascending order, removing 3 and then 1 is
                // correct; removing 1 first would make index 3 point at the former item 4.
                for(int i=selectedItemPositions.size()-1;i>=0;i--){
                    currPos = selectedItemPositions.get(i);
                    deletefromWL(tileList.get(currPos).getId());
                    tileList.remove(currPos);
                }

                //Analytics
                mTracker.setScreenName("Fragment~ Wishlist");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentWishlistItemDeleted")
                        .build());

                adapter.notifyDataSetChanged();

                actionMode.finish();
                isHandledClick = true;
                break;
        }
        return isHandledClick;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the field lets the next long press open a new mode and makes single taps open
        // items again.
        this.actionMode = null;
        adapter.clearSelections();
    }

    /**
     * Toggles one tile. When none remain selected the mode closes; otherwise its title shows the
     * count through the selected_count format string. Both callers reach it only after actionMode
     * has been assigned.
     */
    private void myToggleSelection(View view, int idx) {
        adapter.toggleSelection(view, idx);
        if(adapter.getSelectedItemCount() == 0 && this.actionMode != null)
            this.actionMode.finish();
        else {
            String title = getString(R.string.selected_count,
                    adapter.getSelectedItemCount());
            this.actionMode.setTitle(title);
        }
    }


    private class RecyclerViewDemoOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            View view = tileListView.findChildViewUnder(e.getX(), e.getY());
            int idx = tileListView.getChildPosition(view);
            if(actionMode != null) {
                myToggleSelection(view, idx);
            }else{
                // Skips a tap that resolves to no tile position (RecyclerView.NO_POSITION is -1).
                if(idx>=0){
                    mTracker.setScreenName("Fragment~ Wishlist");
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("FragmentWishlistProductClick")
                            .build());
                    ((iLoadFragment) mcontext).onItemClick(0, tileList.get(idx));
                }

            }

            onClick(view);
            return super.onSingleTapConfirmed(e);
        }

        /**
         * A long press while a mode is already open is ignored; otherwise the mode starts and the
         * pressed tile becomes its first selection.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            View view = tileListView.findChildViewUnder(e.getX(), e.getY());
            if (actionMode != null) {
                return;
            }
            // Start the CAB using this fragment as the ActionMode.Callback
            actionMode = ((Activity) mcontext).startActionMode(Fragment_Wishlist.this);
            int idx = tileListView.getChildPosition(view);
            myToggleSelection(view, idx);
            super.onLongPress(e);
        }
    }
}
