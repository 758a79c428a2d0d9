/*
 * Lets the user send a product to friends in the list or share its image through other apps.
 * onCreate reads the product id and image URL extras and binds Adapter_ShareFriends to the static
 * FriendList.friendInfoList. Only when FriendList reports no earlier fetch does it show a loading
 * message and request the friends JSON through Volley. A successful response refills that shared
 * list, notifies the adapter and marks the fetch done, so later visits reuse the list. Failures
 * show a message and a Retry button that sends the request again. The share-as-message button
 * follows the same permission, download, save-as-PNG and send-chooser path as the product page,
 * with its own text and event.
 */
package com.lanrolin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Share extends AppCompatActivity
{
    /**
     * Product id string from the launching Intent, handed to the adapter.
     */
    String product;
    /**
     * Image URL that shareItem downloads.
     */
    String productImage;
    LogManager logManager;
    TextView fetching;
    ProgressBar progress;

    /**
     * Set in onCreate to the static FriendList.friendInfoList, so clearing or adding here changes
     * that shared list, and the contents outlive this activity instance.
     */
    List<FriendInfo> friendlist;
    Adapter_ShareFriends adapter;

    private SparseBooleanArray selectedItems;
    private Context mcontext;
    private MyRequestQueue myRequestQueue;
    private Tracker mTracker;
    private Target shareTarget;

    preferenceManager preferences;
    iRequestStatus status;
    Button retry;

    FriendList fl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        MainApplication application = (MainApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Image~ Share");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intent = getIntent();
        product = intent.getStringExtra("product");
        productImage = intent.getStringExtra("productImage");


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.friend_list);

        recyclerView.setHasFixedSize(true);
        // Singleton whose fetched flag decides below whether a network request is needed.
        fl = FriendList.getInstance(getApplicationContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);


        recyclerView.setLayoutManager(linearLayoutManager);

        mcontext = this;
        myRequestQueue = MyRequestQueue.getInstance(mcontext);
        progress = (ProgressBar) findViewById(R.id.progressbarfriends);
        fetching = (TextView) findViewById(R.id.fetchfriendsmessage);
        // Both stay hidden unless a fetch starts further down.
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);

        friendlist = FriendList.friendInfoList;

        // The adapter is built on the shared list before any fetch. It first shows whatever an
        // earlier fetch left, and notifyDataSetChanged refreshes it when a response is parsed.
        adapter = new Adapter_ShareFriends(friendlist, product, this);
        preferences = new preferenceManager(this);

        retry = (Button) findViewById(R.id.retry);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so showing it later
        // does not move other views.
        retry.setVisibility(View.INVISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryfriendlistfetch(v);
            }
        });

        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(itemDecoration);

        logManager = new LogManager(this);

        recyclerView.setAdapter(adapter);

        final LinearLayout btn = (LinearLayout) findViewById(R.id.shareasmessage);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission gate as the product page: below M, or once granted, it shares at
                // once; otherwise onRequestPermissionsResult continues the share after the user
                // answers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(mcontext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                2909);
                    } else {
                        shareItem(productImage);
                    }
                } else {
                    shareItem(productImage);
                }
            }
        });

        // The network call is skipped when FriendList already records a fetch. That flag is set
        // only after a "yes" response has been fully parsed.
        if (!fl.DidFetchFriendList()) {
            progress.setVisibility(View.VISIBLE);
            fetching.setVisibility(View.VISIBLE);
            addFriendItems();
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Share with friends");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Calls the adapter's removeAllSharedIcons before the default back handling; the toolbar's
        // navigation click also comes through here.
        adapter.removeAllSharedIcons();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean retVal = true;
        switch (item.getItemId()) {
            //action with ID action_settings was selected
            case R.id.action_settings:
                // The settings item is consumed without any action, because retVal stays true.
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Queues the GET for the current user's friends. The private overload that takes a JSONObject
     * parses the reply.
     */
    public void addFriendItems () {
        String url = getURL();

        // Callbacks run on the main thread, so they may change views directly; a malformed
        // response shows the error message and Retry.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            addFriendItems(response);
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mcontext, "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.GONE);
                        // The fetching text view is reused to show the error while the progress
                        // bar is hidden.
                        fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                        retry.setVisibility(View.VISIBLE);
                        error.printStackTrace();
                    }
                }
        );

        // Apply RetryPolicy to the request -- adds TimeOut
        // Policy is	new RetryPolicy(int Timeout (in ms), max retries, multiple timeout)
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add to request queue
        myRequestQueue.addToRequestQueue(jsonRequest);
    }

    public String getURL() {
        // Appends the user id stored under the "id" preference as the id query parameter.
        return "https://api.example/WindowShop/getfriends.php?id=" + preferences.getStringPreference("id");
    }

    private void addFriendItems(JSONObject response) {

        // The list is cleared before the status check, so a "no" answer leaves it empty; a parse
        // failure shows what was read, with Retry.
        friendlist.clear();

        try {
            String responseStatus = response.getString("status");
            // Only the exact string "yes" counts as success. Any other status shows the no-friends
            // message with no Retry button and leaves the fetch unmarked, so the next visit
            // fetches again.
            if (responseStatus.equals("yes")) {
                JSONArray jsonArray = response.getJSONArray("friends");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    // FriendInfo builds itself from each element of the friends array.
                    FriendInfo item = new FriendInfo(itemObj);
                    friendlist.add(item);
                }

                progress.setVisibility(View.GONE);
                fetching.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Marked only after the whole array is parsed; this makes onCreate skip the
                // request on later visits.
                fl.ChangeFetchFriendsStatus();

            } else {
                progress.setVisibility(View.GONE);
                fetching.setText("Looks like you do not have any friends yet. Please invite your friends to enjoy shopping with them.");
            }

        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
            retry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wired to the Retry button in onCreate. It restores the progress bar and loading text, then
     * sends the request again.
     */
    public void retryfriendlistfetch(View view) {
        progress.setVisibility(View.VISIBLE);
        fetching.setText("Fetching your friends...");
        addFriendItems();
        // Volley callbacks run later on the main thread, so an error cannot show the button again
        // before this line hides it.
        retry.setVisibility(View.INVISIBLE);
    }

    /**
     * Same download, save and send path as the product page's recommend, but with a different
     * message and with the ShareButton event sent before loading.
     */
    public void shareItem(String url) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("ShareButton").build());

        // Storing the Target in a field keeps Picasso's weak reference alive until onBitmapLoaded
        // runs; a failed load does nothing.
        Picasso.with(getApplicationContext()).load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                // The image is saved first because EXTRA_STREAM takes a URI.
                i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                i.putExtra(Intent.EXTRA_TEXT, "I would like your opinion on this style. Get on Lanrolin and let me know. https://play.google.com/store/apps/details?id=com.lanrolin");
                startActivity(Intent.createChooser(i, "Recommend Product..."));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    // Saves the bitmap as a PNG file and returns the file's URI
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;

        try {
            // The timestamp in the name keeps files from different shares apart within the
            // app-specific pictures directory.
            File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // The quality value is ignored for lossless PNG.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            // On failure null is returned and the chooser gets a null stream extra.
            e.printStackTrace();
        }

        return bmpUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2909: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant resumes the share that the button tried to start.
                    shareItem(productImage);
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry. File access permission required to recommend product.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
