/*
 * Binds each SocialFeedItem to a row_socialfeed row: Picasso loads the friend's picture and the
 * product's image, and the texts show the friend's name, the action and the product title. A tap
 * passes the product to the activity through iLoadFragment, so the activity given must implement
 * it.
 */
package com.lanrolin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView adapter of friends' actions on products; a tap opens the product.
 */
public class Adapter_SocialFeed extends RecyclerView.Adapter<Adapter_SocialFeed.FeedView> {
    private List<SocialFeedItem> data;
    private Activity context;
    // Kept for ads between feed rows; no ad is shown yet
    private NativeAdsManager nativeAdsManager;

    public Adapter_SocialFeed(List<SocialFeedItem> data, Activity context, NativeAdsManager nativeAdsManager) {
        this.data = data;
        this.context = context;
        this.nativeAdsManager = nativeAdsManager;
    }

    @Override
    public FeedView onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_socialfeed, parent, false);
        return new FeedView(layoutView);
    }

    @Override
    public void onBindViewHolder(FeedView holder, final int position) {
        // The item and position are fixed when the row is bound; if the list changes without a
        // rebind, a tap reports the old position.
        final SocialFeedItem item = data.get(position);
        Picasso.with(context).load(item.getImageURL()).into(holder.friendImage);
        holder.friendName.setText(item.getFriendname());
        holder.action.setText(item.getAction());
        // fit() waits for the view to be measured, and centerInside() keeps the whole product
        // image visible inside it, unlike the friend picture.
        Picasso.with(context).load(item.getProduct().getimage()).fit().centerInside().into(holder.productImage);
        holder.productTitle.setText(item.getProduct().getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((iLoadFragment) context).onItemClick(position, item.getProduct());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the five views of a row, found once when the holder is made.
     */
    class FeedView extends RecyclerView.ViewHolder {
        ImageView friendImage, productImage;
        TextView friendName, action, productTitle;

        public FeedView(View itemView) {
            super(itemView);
            friendImage = (ImageView) itemView.findViewById(R.id.friend_image);
            friendName = (TextView) itemView.findViewById(R.id.friend_name);
            action = (TextView) itemView.findViewById(R.id.action);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            productTitle = (TextView) itemView.findViewById(R.id.product_title);
        }
    }
}
