/*
 * Shows the user's friends from a single Volley request and offers a share chooser to invite more.
 * The list object belongs to the FriendList singleton, so the adapter displays that shared list.
 * The request runs only while the singleton reports no completed fetch; a successful parse marks
 * it fetched, so a recreated view reuses the list without a new request. The parser clears the
 * list before refilling it, so a retry replaces the list rather than appending to it. Failures
 * show a message and a retry button that repeats the request.
 */
package com.lanrolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Friends extends Fragment implements iRequestStatus, Activity_Main.FragmentInterface {
    List<FriendInfo> friendlist;
    Adapter_FriendList adapter;
    private Context mcontext;
    preferenceManager preferences;
    LogManager logManager;
    private MyRequestQueue myRequestQueue;
    iRequestStatus status;
    ProgressBar progress;
    TextView fetching;
    FriendList fl;
    Button retry;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*Expand the fragment layout*/
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.friend_list);
        // Tells RecyclerView that changes to the list's content do not change the size of the
        // RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        fl = FriendList.getInstance(getActivity().getApplicationContext());

        /*Set recycler view layout*/
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        mcontext = getActivity();
        myRequestQueue = MyRequestQueue.getInstance(mcontext);
        progress = (ProgressBar)view.findViewById(R.id.progressbarfriends);
        fetching = (TextView)view.findViewById(R.id.fetchfriendsmessage);
        progress.setVisibility(View.GONE);
        fetching.setVisibility(View.GONE);
        // Aliases the singleton's list, so filling it here also fills it for later views of this
        // fragment.
        friendlist = fl.friendInfoList;
        adapter = new Adapter_FriendList(friendlist, getActivity());
        preferences = new preferenceManager(getActivity().getApplicationContext());


        retry  = (Button)  view.findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){

                retryfriendlistfetch(view);
            }
        });

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        logManager = new LogManager(mcontext);
        recyclerView.setAdapter(adapter);
        LinearLayout btn = (LinearLayout)view.findViewById(R.id.invite) ;
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                // Logs the invite click before opening the system chooser with a plain-text
                // subject and body.
                logManager.createLog("InviteFriends", "FriendsFragment");
                String shareBody = getString(R.string.invite_friends_string);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Lets Shop Together");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using..."));

            }
        });

        // Requests the list only while the singleton reports no completed fetch; otherwise the
        // list it already holds is shown at once.
        if(!fl.DidFetchFriendList()){
            progress.setVisibility(View.VISIBLE);
            fetching.setVisibility(View.VISIBLE);
            addFriendItems();
        }
        return view;

    }

    @Override
    public void fragmentBecameVisible() {

    }

    @Override
    public void fragmentBecameInvisible() {

    }

    @Override
    public void getSharedProducts(boolean status) {

    }

    @Override
    public void onComplete(boolean status){
        // The spinner is hidden in both cases; on failure the empty-list text is set, but the
        // message's visibility is left as it was.
        progress.setVisibility(View.GONE);
        if(status) {
            fetching.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        else{
            fetching.setText("Looks like you do not have any friends yet. Please invite your friends to enjoy shopping with them.");
        }
    }

    public void addFriendItems(){
        String url = getURL();

        // The response goes to the private overload, which handles its own parse errors; the error
        // listener shows the connection message and reveals retry.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    addFriendItems(response);
                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mcontext, "Cannot connect to the internet.", Toast.LENGTH_SHORT).show();
                /*Hide the progress bar*/
                progress.setVisibility(View.GONE);
                fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
                retry.setVisibility(View.VISIBLE);

                error.printStackTrace();

            }
        });
        // Initial timeout of 8000 ms and up to 5 retries with Volley's default backoff.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myRequestQueue.addToRequestQueue(jsonRequest);

    }

    public String getURL(){

        // Appends the stored "id" preference as the query value of the request.
        return "https://api.example/WindowShop/getfriends.php?id="+preferences.getStringPreference("id");
    }

    private void addFriendItems(JSONObject response){
        // Cleared before parsing, so a retry replaces the list instead of duplicating it, and a
        // failed parse leaves the list emptied or partly filled.
        friendlist.clear();
        try{
            if(response.getString("status").equals("yes")){
                JSONArray jsonArray = response.getJSONArray("friends");
                for (int i= 0; i< jsonArray.length(); i++){
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    FriendInfo item = new FriendInfo(itemObj);
                    friendlist.add(item);
                }

                progress.setVisibility(View.GONE);
                fetching.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Marks the singleton as fetched, so later onCreateView calls skip the request.
                fl.ChangeFetchFriendsStatus();

            }else{
                progress.setVisibility(View.GONE);
                fetching.setText("Looks like you do not have any friends yet. Please invite your friends to enjoy shopping with them.");
            }

        }catch(Exception e){
            // A parse error is reported as a connection failure: the list is redrawn in whatever
            // state it reached, and retry is offered.
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            fetching.setText("Cannot connect.\nPlease check your internet connection and try again.");
            retry.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the spinner and loading text, then repeats the request; retry stays hidden until
     * another failure shows it.
     */
    public void retryfriendlistfetch(View view) {
        progress.setVisibility(View.VISIBLE);
        fetching.setText("Fetching your friends...");
        addFriendItems();
        retry.setVisibility(View.INVISIBLE);
    }
}
