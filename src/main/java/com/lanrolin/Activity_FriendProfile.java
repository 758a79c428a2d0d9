/*
 * Shows a friend's profile from a FriendInfo passed in the launching intent, then loads the items
 * that friend has liked into a two-column grid. addHistoryItems(String) sends a Volley GET
 * request, and its listener passes the JSON reply to the private addHistoryItems(JSONObject),
 * which appends FeedItems to tileList. That list is shared by reference with the adapter. Network
 * or parse failures show an error message and a Retry button, and retryfriendfetch sends the same
 * request again. Tapping a tile opens the product page, and back at the task root goes to the
 * login screen instead of leaving the app.
 */
package com.lanrolin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_FriendProfile extends AppCompatActivity implements iLoadFragment {

    /**
     * Read from the "friend" extra, which the launching intent must carry; it is used again by
     * retryfriendfetch.
     */
    private FriendInfo friend;
    ProgressBar progress;
    TextView fetching;
    Button retry;
    RecyclerView tileListView;
    /**
     * The adapter holds this same list, so parsed items appear only after notifyDataSetChanged.
     */
    List<FeedItem> tileList;
    private MyRequestQueue myRequestQueue;
    private Adapter_WishList adapter;
    preferenceManager pref;

    private Tracker mTracker;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);

        //Initialize-Tracker
        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Image~ FriendsProfile");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        progress = (ProgressBar)  findViewById(R.id.progressbar);
        fetching = (TextView)     findViewById(R.id.fetchmessage);
        // The spinner stays visible until a response or error arrives.
        progress.setVisibility(View.VISIBLE);

        CircularImageView profilepic = (CircularImageView) findViewById(R.id.profile_image);

        friend = (FriendInfo) getIntent().getSerializableExtra("friend");
        String imageUrl = friend.getImageURL();
        Picasso.with(this).load(imageUrl)
                .fit()
                .into(profilepic);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(friend.getName());


        tileList = new ArrayList<>();
        tileListView = (RecyclerView)findViewById(R.id.wishlist_grid);
        tileListView.setLayoutManager(new GridLayoutManager(this, 2));
        myRequestQueue = MyRequestQueue.getInstance(this);
        adapter = new Adapter_WishList(tileList, this,false);
        tileListView.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        tileListView.addItemDecoration(decoration);

        // The request is sent before retry is looked up, but Volley delivers its callbacks later
        // on the main thread, so retry is already assigned when they run.
        addHistoryItems(friend.getId());

        retry = (Button) findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__friend_profile, menu);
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
     * Public entry point that builds and queues the request. The private overload of the same name
     * does the parsing.
     */
    public void addHistoryItems(String profile){
        String url = getURL(profile);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The parser catches its own exceptions, so this catch only guards the
                            // call itself.
                            addHistoryItems(response);
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Activity_FriendProfile.this, "Cannot connect to the internet...", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                retry.setVisibility(View.VISIBLE);
                error.printStackTrace();
            }
        });

        // Each attempt waits 8000 ms, with up to 5 retries. Because the default multiplier is 1,
        // each timeout doubles: 8 s, 16 s, 32 s and so on. A dead connection can therefore take
        // minutes before the error shows.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        myRequestQueue.addToRequestQueue(jsonRequest);

    }

    public String getURL(String profile){
        // The profile id is appended to the query string without encoding.
        return "https://api.shop.example/WindowShop/history.php?id="+profile;
    }

    private void addHistoryItems(JSONObject response){
        try {
            // Any status other than "yes" is treated as an empty history. A missing "status" or
            // "links" key throws and ends in the catch below.
            if (response.getString("status").equals("yes")) {
                JSONArray jsonArray = response.getJSONArray("links");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    FeedItem item = new FeedItem(itemObj);
                    tileList.add(item);
                }
                // The spinner and message are hidden only after every link parses; a bad entry
                // shows the items parsed before it with the error message and Retry.
                progress.setVisibility(View.GONE);
                fetching.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                progress.setVisibility(View.GONE);
                fetching.setText("Looks like your friend has not liked any style yet.");
            }
        } catch (Exception e) {
            // Items parsed before the failing entry stay in the list and are shown alongside the
            // error.
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
            retry.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(int position, FeedItem data) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("ProductPageFromFriendsProfile").build());
        Intent productPage = new Intent(this, Activity_ProductPage.class);
        // The tapped FeedItem is passed whole as the "product" extra.
        productPage.putExtra("product", data);
        startActivity(productPage);
    }

    public void retryfriendfetch(View v){
        progress.setVisibility(View.VISIBLE);
        // Resets the message that an error replaced, then queues the same request again.
        fetching.setText("Fetching friend's profile...");
        addHistoryItems(friend.getId());
        retry.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // At the task root there is no activity underneath, so login is started in a fresh,
        // cleared task instead of closing the app.
        if (this.isTaskRoot()) {
            Intent login= new Intent(this, Activity_Login.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
            finish();
        }
        else{
            super.onBackPressed();
        }
    }



}
