/*
 * Lists friends with a Share button each. A tap sends a GET to shareproduct.php with the signed-in
 * user's id from preferences, the friend's id and the product id given at construction, through
 * the app-wide MyRequestQueue. When the reply's result reads success, the friend is marked shared
 * and the whole list rebinds, which turns that button into a disabled "Shared".
 */
package com.lanrolin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

/**
 * RecyclerView adapter of friends to share one product with; a friend once shared with shows
 * "Shared".
 */
public class Adapter_ShareFriends extends RecyclerView.Adapter<Adapter_ShareFriends.FriendView> {
    private List<FriendInfo> data;
    /**
     * Product id sent as item_id with every share from this adapter.
     */
    private String product;
    private Activity context;
    private preferenceManager preferences;

    public Adapter_ShareFriends(List<FriendInfo> data, String product, Activity context) {
        this.data = data;
        this.product = product;
        this.context = context;
        preferences = new preferenceManager(context);
    }

    /**
     * Clears every friend's shared mark; the list is shared with other screens.
     */
    public void removeAllSharedIcons() {
        for (FriendInfo friend : data) {
            friend.resetAlreadyShared();
        }
        // Rebinding every row turns each button back into an enabled "Share".
        notifyDataSetChanged();
    }

    @Override
    public FriendView onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_share_friend, parent, false);
        return new FriendView(layoutView);
    }

    @Override
    public void onBindViewHolder(FriendView holder, int position) {
        final FriendInfo friend = data.get(position);
        Picasso.with(context).load(friend.getImageURL()).into(holder.image);
        holder.name.setText(friend.getName());
        // Text and enabled state both come from isAlreadyShared, so while the mark stays, this row
        // cannot send the same product to that friend again.
        holder.share.setText(friend.isAlreadyShared() ? "Shared" : "Share");
        holder.share.setEnabled(!friend.isAlreadyShared());
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct(friend);
            }
        });
    }

    private void shareProduct(final FriendInfo friend) {
        // The user id is read on every tap, not at construction.
        String url = "https://api.example/WindowShop/shareproduct.php?fb_id=" + preferences.getStringPreference("id")
                + "&friend=" + friend.getId() + "&item_id=" + product;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The match ignores case, so "Success" also counts; any other result
                            // leaves the friend and the row as they were.
                            if (response.getString("result").equalsIgnoreCase("success")) {
                                friend.Share();
                                // Volley delivers responses on the main thread, so the list can be
                                // rebound here directly.
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only printed; the button stays "Share" and can be tapped
                // again.
                error.printStackTrace();
            }
        });
        MyRequestQueue.getInstance(context).addToRequestQueue(jsonRequest);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class FriendView extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        Button share;

        public FriendView(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.friend_image);
            name = (TextView) itemView.findViewById(R.id.friend_name);
            share = (Button) itemView.findViewById(R.id.share_button);
        }
    }
}
