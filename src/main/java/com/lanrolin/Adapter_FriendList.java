/*
 * Binds each FriendInfo to a row_friend row: Picasso loads the picture, and the name and like
 * count fill the two texts, so 12 likes shows as "12 likes". The activity passed in is both
 * Picasso's context and the click target, so it must implement iLoadFriend.
 */
package com.lanrolin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView adapter for the friends tab; a tap opens the friend through the activity.
 */
public class Adapter_FriendList extends RecyclerView.Adapter<Adapter_FriendList.FriendView> {
    private List<FriendInfo> data;
    private Activity context;

    public Adapter_FriendList(List<FriendInfo> data, Activity context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public FriendView onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_friend, parent, false);
        return new FriendView(layoutView);
    }

    @Override
    public void onBindViewHolder(FriendView holder, final int position) {
        final FriendInfo friend = data.get(position);
        Picasso.with(context).load(friend.getImageURL()).into(holder.image);
        holder.name.setText(friend.getName());
        holder.likes.setText(friend.getLikes() + " likes");
        // The listener keeps the position and friend from bind time. The activity is cast on each
        // tap, so one that does not implement iLoadFriend throws ClassCastException there.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((iLoadFriend) context).onFriendClick(position, friend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the three views, found once per inflated row, so binding does not look them up again.
     */
    class FriendView extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, likes;

        public FriendView(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.friend_image);
            name = (TextView) itemView.findViewById(R.id.friend_name);
            likes = (TextView) itemView.findViewById(R.id.friend_likes);
        }
    }
}
