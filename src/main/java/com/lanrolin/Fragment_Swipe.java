/*
 * Shows a swipeable card deck of feed items loaded from a remote JSON API, and reacts to each
 * swipe. A swipe sends the like (1) or dislike (0) to the server, puts liked items at the front of
 * the wishlist, and marks shared items as seen. When the deck runs out, the next page is fetched.
 * Items shared with the user are slotted in just after the last swiped card. feedList is the list
 * held by Feed, and the same reference is handed to the adapter; last_position is mirrored in
 * preferences so the deck can reopen at the same card. onCreateView must run first, because every
 * callback and request handler uses the views and helpers it assigns.
 */
package com.lanrolin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daprlabs.cardstack.SwipeDeck;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * iRequestStatus supplies onComplete, which this class's own JSON parsers call once a fetch has
 * been applied. Activity_Main.FragmentInterface lets the host activity report visibility changes
 * and ask for shared products.
 */
public class Fragment_Swipe extends Fragment implements iRequestStatus,Activity_Main.FragmentInterface{
    Feed feed;
    private Adapter_SwipeDeck adapter;
    TextView fetching;
    SwipeDeck cardStack;
    ProgressBar  progress;
    List<FeedItem> feedList;
    private preferenceManager pref;
    /**
     * Index in feedList of the most recently swiped card. The card on top of the deck is always
     * treated as last_position + 1, both for setSelection and for sharing.
     */
    private int last_position= 0;
    iRequestStatus status;
    Button retry;
    Context mcontext;
    private MyRequestQueue myRequestQueue;
    LogManager logManager;
    private Tracker mTracker;

    public Fragment_Swipe() {
        // Required empty public constructor


    }

    /**
     * The tracker is fetched lazily here in case this runs before onCreateView has assigned it.
     * Any exception is swallowed, for example getActivity() returning null, so an analytics
     * problem can never crash the swipe screen.
     */
    @Override
    public void fragmentBecameVisible() {

        try {

            if (mTracker == null) {
                MainApplication application = (MainApplication) getActivity().getApplication();
                mTracker = application.getDefaultTracker();
            }
            mTracker.setScreenName("Fragment~ Swipe");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
        catch (Exception e){

        }
    }

    @Override
    public void fragmentBecameInvisible() {

    }
    /**
     * Relies on onCreateView having assigned fetching. The message stays visible until onComplete
     * hides it or replaces its text.
     */
    @Override
    public void getSharedProducts(boolean fetchall) {
        fetching.setText("Fetching styles shared with you..");
        fetching.setVisibility(View.VISIBLE);
        addSharedProducts(fetchall);
    }


    /**
     * The string form of feedList is saved only so that restore can test for its presence. The
     * cards themselves are not rebuilt from it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("last_position", last_position);
        outState.putString("data", ""+feedList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so cardStack exists by now. Restoring
        // last_position = 4 moves the deck to card 5.
        if (savedInstanceState != null) {

            String data_extracted = savedInstanceState.get("data").toString();

            if (data_extracted != null) {
                try {
                    last_position= savedInstanceState.getInt("last_position");
                    cardStack.setSelection(last_position + 1);
                } catch (Exception e) {

                }
            }


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        //starting Tracker.
        MainApplication application = (MainApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        //get progress bar and text view.
        fetching= (TextView)view.findViewById(R.id.fetchswipemessage);
        progress = (ProgressBar) view.findViewById(R.id.progressbarswipe);
        // The spinner and status text stay hidden unless a fetch is actually started below.
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);

        //Get feed list;
        feed = Feed.getInstance(getActivity().getApplicationContext(), this);

        cardStack = (SwipeDeck) view.findViewById(R.id.swipe_deck);
        cardStack.setHardwareAccelerationEnabled(true);

        // This aliases the list owned by Feed, so every clear and add in this class changes that
        // shared list. The deck only redraws after notifyDataSetChanged.
        feedList = feed.feedItemList;
        pref = new preferenceManager(getActivity().getApplicationContext());
        myRequestQueue = MyRequestQueue.getInstance(getActivity());
        mcontext = getActivity();

        //bind Feed to adapter and then to View.
        adapter = Adapter_SwipeDeck.getInstance(feedList, getActivity());
        cardStack.setAdapter(adapter);
        logManager = new LogManager(mcontext);


        // The flag is turned off before clearing, so the wipe happens once per filter change. The
        // emptied list then falls into the fetch branch just below.
        if (pref.getBooleanPreference("isNewFilter")) {
            //If new filter then clear the feedlist and refill it with new results.
            pref.setPreference("isNewFilter", false);
            feedList.clear();
            adapter.notifyDataSetChanged();

        }

        //if size of feedList is 0 then fetch new products, else load the products from feedlist.
        if (feedList.size() == 0) {


            // A null category makes getURL leave out the category parameters. The spinner shows
            // until onComplete or an error handler hides it.
            addToFeed(pref.getStringPreference("category"),pref.getStringPreference("subcategory"),
                    pref.getStringPreference("subsubcategory"));

            progress.setVisibility(View.VISIBLE);
            fetching.setVisibility(View.VISIBLE);

        } else {
            // The position is stored as a decimal string, so "4" becomes 4 and the deck opens at
            // card 5. A non-numeric value would make parseInt throw here.
            String lastCard = pref.getStringPreference("last_position");

            if (lastCard != null) {
                last_position = Integer.parseInt(lastCard);
                cardStack.setSelection(last_position + 1);
            }

        }

        //Setting images for right and left swipe.
        cardStack.setLeftImage(R.id.left_image);
        cardStack.setRightImage(R.id.right_image);
        //set callbacks for swipe events.


        cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                // position is the swiped card's index in feedList. It is saved before the item is
                // read so that onComplete and the share button agree on which card is on top.
                last_position = position;
                pref.setPreference("last_position",""+last_position);
                // 0 marks a dislike. Only a like adds the item to the wishlist inside
                // RegisterCardStatus.
                RegisterCardStatus(pref.getStringPreference("id"), feedList.get(position).getId(), 0, position);
                SetSharedStatusSeen(feedList.get(position));

                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeLeft")
                        .build());

            }

            @Override
            public void cardSwipedRight(int position) {
                last_position = position;
                pref.setPreference("last_position",""+last_position);
                // 1 marks a like, which also puts this item at the front of the wishlist.
                RegisterCardStatus(pref.getStringPreference("id"), feedList.get(position).getId(), 1, position);
                SetSharedStatusSeen(feedList.get(position));
                // The walkthrough flag is set right after starting it, so it appears only on the
                // first right swipe.
                if(!pref.isWalkthroughWishlistShown()){
                    startWishlistWalkthrough();
                    pref.setWishlistWalkthroughShown();
                }

                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeRight")
                        .build());
                // Runs after RegisterCardStatus has queued the wishlist addition for this card.
                handleLikesCount();

            }

            // An empty deck resets the position and clears the shared list. The same category
            // preferences then fetch a fresh page, and onComplete redraws the deck.
            @Override
            public void cardsDepleted() {
                //if all cards are Depleted then show progress bar and fetch cards
                last_position = 0;
                feedList.clear();

                addToFeed(pref.getStringPreference("category"),pref.getStringPreference("subcategory"),
                        pref.getStringPreference("subsubcategory"));

                progress.setVisibility(View.VISIBLE);
                fetching.setVisibility(View.VISIBLE);

            }

            @Override
            public void cardActionDown() {

            }

            @Override
            public void cardActionUp() {

            }
        });

        //setting up imageButtons
        ImageButton likebtn = (ImageButton) view.findViewById(R.id.buttonlike);

        //If walkthrough is not started.
        if (!pref.isWalkthroughStarted()) {
            // This is the first step of a two-step tour. Hiding the like-button showcase starts
            // the filter showcase. The started flag is set right after show(), so the tour runs
            // once.
            Button customButton = (Button) getActivity().getLayoutInflater().inflate(R.layout.view_custom_button, null);
            ViewTarget navigationButtonViewTarget = new ViewTarget(likebtn);
            ShowcaseView showcase = new ShowcaseView.Builder(getActivity())
                    .withMaterialShowcase()
                    .setTarget(navigationButtonViewTarget)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setContentText("\nSwipe right if you like a style. You can also press the love button.")
                    .setContentTitle("Like Me :)")
                    .replaceEndButton(customButton)

                    .setShowcaseEventListener(new SimpleShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            startFilterWalkthrough(view.findViewById(R.id.filter));
                        }
                    })

                    .build();
            showcase.show();
            pref.setWalkthroughStarted();
        }
        likebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Programmatic swipes are only attempted when there are cards in the list.
                if (feedList.size() > 0) {
                    cardStack.swipeTopCardRight(500);
                }

                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeLikeButton")
                        .build());
            }
        });

        ImageButton hatebutton = (ImageButton) view.findViewById(R.id.buttonhate);
        hatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedList.size() > 0) {
                    cardStack.swipeTopCardLeft(500);
                }

                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeHateButton")
                        .build());
            }
        });

        ImageButton filterbutton = (ImageButton) view.findViewById(R.id.filter);
        filterbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logManager.createLog("Filter","SwipeCards");
                Intent filterPage = new Intent(getActivity(), Activity_Filter.class);

                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeFilterBtn")
                        .build());
                // hasClickedFilter is recorded after the filter screen is launched.
                getActivity().startActivity(filterPage);
                pref.setPreference("hasClickedFilter",true);


            }
        });

        ImageButton sharebutton = (ImageButton) view.findViewById(R.id.buy);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard checks only that the list is non-empty. The top card at last_position
                // + 1 must also be a valid index, for example below 6 for a 6-item list.
                if (feedList.size() > 0) {
                    logManager.createLog("Share","SwipeCards");
                    //tracking action
                    mTracker.setScreenName("Fragment~ Swipe");
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("FragmentSwipeShareBtn")
                            .build());

                    Intent share = new Intent(getActivity(), Activity_Share.class);
                    share.putExtra("product",feedList.get(last_position+1).getId());
                    share.putExtra("productImage", feedList.get(last_position+1).getimage());
                    pref.setPreference("hasClickedShare",true);
                    getActivity().startActivity(share);

                }
            }
        });

          //retry button, shown when fetching fails.
        retry = (Button) view.findViewById(R.id.retry);
        // INVISIBLE keeps the button's layout space while it is hidden. Only the fetch failure
        // paths make it visible.
        retry.setVisibility(View.INVISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //tracking action
                mTracker.setScreenName("Fragment~ Swipe");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("FragmentSwipeRetryFetching")
                        .build());

                retryfetchitems(v);
            }
        });

        return view;
    }

    /**
     * The spinner is hidden in both cases. On success the adapter is refreshed and the deck moves
     * to the card after the last swipe. On failure the status text stays on screen with a message
     * saying this selection has no more styles.
     */
    @Override
    public void onComplete(boolean statuscode) {

        progress.setVisibility(View.GONE);

        if (statuscode) {
            fetching.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            cardStack.setSelection(last_position + 1);
        } else {
            fetching.setText("No more styles to display from this selection. Please change the selected category and enjoy shopping.");
        }

    }


    /**
     * The vote is a fire-and-forget GET whose reply is ignored. The user id comes from
     * preferences. No retry policy is set, so Volley's default applies. The wishlist is updated
     * locally at once, without waiting for the server.
     */
    public void RegisterCardStatus(String fb_id,String item_id,int like,int position){

        String url = "https://shop-api.example/WindowShop/like.php?"+"fb_id="+pref.getStringPreference("id")+
                "&item_id="+item_id+"&like="+like;

        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET,url,null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                            }
                        });

        MyRequestQueue.getInstance(getActivity()).addToRequestQueue(jsonRequest);

        if(like==1) {

                    // position must still index the swiped item in feedList when this runs.
                    Wishlist.getInstance(getActivity().getApplicationContext(), this).addToFront(feedList.get(position));

        }

    }

    /**
     * This is the second step of the tour, pointed at whichever view is passed in (the filter
     * button). The end button's label is replaced with "Okay".
     */
    public void startFilterWalkthrough(View view){

        Button customButton = (Button) getActivity().getLayoutInflater().inflate(R.layout.view_custom_button, null);
        customButton.setText("Okay");
        ViewTarget navigationButtonViewTarget = new ViewTarget(view);
        ShowcaseView showcase = new ShowcaseView.Builder(getActivity())
                .withMaterialShowcase()
                .setTarget(navigationButtonViewTarget)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setContentText("\n Select the styles you want to see with the filter button.")
                .setContentTitle("Wanna Filter!")
                .replaceEndButton(customButton)
                .build();
        showcase.show();
    }
    /**
     * Casts the host to Activity_Main, so hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    public void startWishlistWalkthrough() {
        ((Activity_Main)getActivity()).startWishlistWalkthrough();
    }


    /**
     * Reissues the same category fetch and resets the status text. Retry is hidden again until
     * another failure shows it.
     */
    public void retryfetchitems(View v){
        progress.setVisibility(View.VISIBLE);
        fetching.setText("Fetching styles just for you...");
        addToFeed(pref.getStringPreference("category"),pref.getStringPreference("subcategory"),
                pref.getStringPreference("subsubcategory"));
        retry.setVisibility(View.INVISIBLE);
    }

    /**
     * Asynchronous: the reply is parsed by the private addToFeed(JSONObject) overload, chosen by
     * the argument type. A network error shows a toast, a status message and the retry button.
     */
    public void addToFeed(String cat,String subcat,String subsubcategory){

        String url = getURL(cat,subcat,subsubcategory);

        Log.d("game", url);

        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET,url,null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // Exceptions thrown past the parser are only logged here. The
                                    // parser shows its own retry UI for JSON errors.
                                    addToFeed(response);
                                } catch (Exception e) {

                                    logManager.createLog("Excep:response_addfeed",String.valueOf(e.getMessage()));
                                    Log.d("game", String.valueOf(e.getMessage()));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                error.printStackTrace();
                                Toast.makeText(mcontext,"Cannot connect to the internet.",Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                                retry.setVisibility(View.VISIBLE);
                                Log.d("game", error.toString());
                                logManager.createLog("Excep:swipecard_urlerror",url+" "+error.toString());

                            }
                        });
                // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds, the
                // maximum number of retries and a backoff multiplier. That allows up to six
                // attempts, and each retry's timeout grows by the current timeout times the
                // multiplier.
                jsonRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                8000,
                                5,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                myRequestQueue.addToRequestQueue(jsonRequest);


    }

    /**
     * A non-empty brand preference selects the brand endpoint with id, category and brand.
     * Otherwise the general endpoint is used with gender, id and the filter string. The category
     * parameters are added only when category is non-null. Values are joined as plain strings, so
     * a null subcategory is sent as the text "null".
     */
    public String getURL(String category,String subcategory,String subsubcategory){
        String brand = pref.getStringPreference("brand");
        String url = null;

        if(brand!=null && !brand.isEmpty()) {
            url = "https://shop-api.example/WindowShop/getitems2.php?" + "&id=" + pref.getStringPreference("id");
            if(category!=null){
                url+="&category="+category+"&brand="+brand;
            }
        }
        else {
            url = "https://shop-api.example/WindowShop/getitems3.php?" + "gender=" + pref.getStringPreference("gender") + "&id=" +
                    pref.getStringPreference("id")+"&filters="+pref.getFilters();
            if(category!=null){
                url+="&category="+category+"&subcategory="+subcategory+"&subsubcategory="+subsubcategory;
            }


        }
        Log.d("swipe:", url);

        return url;
    }

    /**
     * Each shared item is inserted right after the last swiped card. With last_position 2 and 10
     * items, every item goes in at index 3, so later items end up ahead of earlier ones. With 2
     * items and last_position 4, min(5, 2) appends at the end. Parse errors are swallowed
     * silently.
     */
    private void addSharedToFeed(JSONObject response) {

        try {
           if(response.getString("status").equals("yes")){

               JSONArray jsonArray = response.getJSONArray("items");
               for (int i = 0; i < jsonArray.length(); i++) {
                   JSONObject itemObj = jsonArray.getJSONObject(i);

                   FeedItem item = new FeedItem(itemObj);
                   // An empty list has no position after the last swipe, so the item goes in at
                   // the head.
                   if(feedList.size()==0)
                    feedList.add(0,item);
                   else
                    feedList.add(Math.min(last_position + 1, feedList.size()), item);

               }

               onComplete(true);


           }
            else{
               onComplete(false);

           }

        }catch(Exception e){

        }

    }



    /**
     * Items are appended after any cards already in the deck. Any other status value is reported
     * as onComplete(false). A JSON error shows the same retry UI as a lost connection.
     */
    private void addToFeed(JSONObject response) {

        try {
            if(response.getString("status").equals("yes")){
                JSONArray jsonArray = response.getJSONArray("items");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);

                    FeedItem item = new FeedItem(itemObj);
                    feedList.add(item);
                }
                onComplete(true);
            }
            else{
                onComplete(false);

            }


        } catch (Exception e) {
            Log.d("game:", "Addtolist exception: "+String.valueOf(e.getMessage()));
            logManager.createLog("Excep:swipcardjsonexcep", String.valueOf(e.getMessage()));
            progress.setVisibility(View.GONE);
            fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
            retry.setVisibility(View.VISIBLE);

        }


    }


    /**
     * None of the removal or clearing methods notify the adapter, so the deck redraws only on the
     * next notifyDataSetChanged.
     */
    public void remove() {
        remove(0);
    }

    public void remove(int i) {
        // An index at or past the end is ignored instead of throwing.
        if (i < feedList.size())
            feedList.remove(i);
    }

    public void clearFeed() {
        feedList.clear();
    }


    /**
     * The toast is shown before parsing. addSharedToFeed runs before the host is cast to
     * iNotification, so the items are still added even if that cast fails and the exception is
     * swallowed. The error path hides only the spinner and leaves the status text showing.
     */
    public void addSharedProducts(boolean fetchall){

        String url = getSharedProductsURL(fetchall);

        Log.d("game:", url);

        JsonObjectRequest jsonRequest =
                new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    Toast.makeText(mcontext,"Added shared items to your Feed.",Toast.LENGTH_LONG).show();
                                    addSharedToFeed(response);
                                    ((iNotification)mcontext).resetNotificationCount();
                                    // Re-pins the deck to the card after the last swipe, so
                                    // inserted shared items appear next.
                                    cardStack.setSelection(last_position + 1);


                                } catch (Exception e) {
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                error.printStackTrace();
                                Log.d("game", String.valueOf(error.getMessage()));
                                Toast.makeText(mcontext,"Cannot connect to the internet.",Toast.LENGTH_SHORT).show();
                                progress.setVisibility(View.GONE);
                                Log.d("game:", String.valueOf(error.getMessage()));

                            }
                        });
        jsonRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        8000,
                        5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);




    }

    /**
     * fetchall true sends all=yes and false sends all=no, with the user id from preferences.
     */
    public String getSharedProductsURL(boolean fetchall){

        String url = "https://shop-api.example/WindowShop/getsharedproducts.php?"+"id="+pref.getStringPreference("id");
        if(fetchall){
            url +="&all="+"yes";
        }
        else{
            url +="&all="+"no";
        }
        return url;
    }

    public String getSharedSeenURL(String itemid){
        return "https://shop-api.example/WindowShop/updatesharedproduct.php?"+"id="+pref.getStringPreference("id")+
                "&item="+itemid;

    }

    /**
     * Items that are not shared are skipped entirely. On a successful reply the host's
     * notification count is lowered by one through the iNotification cast, and any failure there
     * is ignored.
     */
    public void SetSharedStatusSeen(FeedItem item){
        if(item.isShared()){

            String url = getSharedSeenURL(item.getId());
            Log.d("game:", url);

            JsonObjectRequest jsonRequest =
                    new JsonObjectRequest(Request.Method.GET, url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        ((iNotification)mcontext).reduceNotificationCount();
                                    } catch (Exception e) {
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    error.printStackTrace();
                                }
                            });
            jsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            8000,
                            5,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            myRequestQueue.addToRequestQueue(jsonRequest);

        }

    }


    /**
     * The invite shows when the likes count is 3 or a multiple of 10, at least two launches have
     * passed since the last invite, and launchCount - 1 is divisible by 5. For example, launch 6,
     * last invite 0 and 10 likes gives 0+2<=6 and 5%5==0, so the popup shows and 6 is stored. The
     * next chance is launch 11.
     */
    public void handleLikesCount(){

        try {
            int launchCount = Integer.parseInt(pref.getStringPreference("launchcount"));
            int likesCount = Wishlist.getInstance(getContext(), this).WishlistItemList.size();
            // The count is the wishlist size plus one, and it is saved as a string preference.
            likesCount+=1;
            pref.setPreference("likescount",""+likesCount);
            int launchInviteCount = Integer.parseInt(pref.getStringPreference("launchInviteCount"));
            if((likesCount==3 || likesCount%10==0) && (launchInviteCount + 2) <= launchCount && (launchCount-1)% 5 == 0) {
                showInvitePopup();
                pref.setPreference("launchInviteCount" , "" + launchCount);
            }
            Log.d("Invite" , "launch : " + launchCount + " invite : " + launchInviteCount + " likes " + likesCount);

        }catch (Exception e){
            // A missing or non-numeric count makes parseInt throw, which resets the last invite
            // launch to 0 so later checks can proceed.
            pref.setPreference("launchInviteCount", "" + 0);
        }

    }

    public void showInvitePopup(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so only the two buttons can dismiss the dialog.
        builder.setCancelable(false);
        builder.setMessage("Great choice. Want to share with your friends?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logManager.createLog("InviteFriends","FriendsFragment");
                        String shareBody = getString(R.string.invite_friends_string);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lets Shop Together");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // createChooser lets the user pick any app that accepts plain-text
                        // ACTION_SEND.
                        startActivity(Intent.createChooser(sharingIntent, "Share using..."));

                        //tracking action
                        mTracker.setScreenName("Fragment~ Swipe");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("FragmentSwipeInvitepopup")
                                .build());

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Not now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    @Override public void onResume() {

        super.onResume();
        // Only sets the screen name and sends no hit. mTracker is already assigned because
        // onCreateView runs before onResume.
        mTracker.setScreenName("Fragment~ Swipe");
    }

}
