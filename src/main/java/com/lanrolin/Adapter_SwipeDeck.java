/*
 * Supplies product cards for a swipe deck from a list of FeedItem objects. Construction reports a
 * screen view to the shared analytics Tracker, and getInstance keeps one adapter for the process.
 * getView fills each card with the image and a progress spinner that hides once Picasso has loaded
 * it, then the price block, brand, title and an optional "Shared by" line. A tap logs an analytics
 * event and hands the position and item to the hosting activity, which must implement
 * iLoadFragment.
 */
package com.lanrolin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_SwipeDeck extends BaseAdapter {

    private List<FeedItem> data;
    private Activity context;
    private Tracker mTracker;
    private static Adapter_SwipeDeck mInstance;

    public Adapter_SwipeDeck(List<FeedItem> data, Activity context) {
        this.data = data;
        this.context = context;
        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) context.getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is set on the shared tracker before the hit is sent, so the screen view
        // is recorded under this name.
        mTracker.setScreenName("Fragment~ Swipe");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The first call fixes the data list and activity; later calls return that same adapter and
     * ignore their arguments.
     */
    public static synchronized Adapter_SwipeDeck getInstance(List<FeedItem> data, Activity context) {

        if (mInstance == null)

            mInstance = new Adapter_SwipeDeck(data, context);

        return mInstance;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Recycled cards arrive through convertView, so every field below is set on each bind to
        // overwrite values left from another item.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.singleswipecard, parent, false);
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.cardImage);

        String imageUrl = data.get(position).getimage();

        // Imageloader to load image
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
        // The spinner is shown again on each bind because a recycled card may have hidden it after
        // an earlier image loaded.
        progressBar.setVisibility(View.VISIBLE);

        Picasso.with(context).load(imageUrl).fit().centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

        // MRP Price
        String mrp_text = data.get(position).getMrp();
        String sp_text = data.get(position).getEffectivePrice();
        TextView mrp = (TextView) v.findViewById(R.id.mrp);
        TextView sp = (TextView) v.findViewById(R.id.sp);

        // Fall back to zero prices when either value is not a number
        try {
            // Float.parseFloat throws on null as well as on text that is not a number, and either
            // case sets both prices to "0".
            Float.parseFloat(mrp_text);
            Float.parseFloat(sp_text);
        } catch (Exception e) {
            mrp_text = "0";
            sp_text = "0";
        }
        if (mrp_text.equals("")) {
            mrp_text = "0";
            sp_text = "0";
        }
        // With mrp "999" and price "499" the card shows a struck-through "Rs.999" followed by
        // "Rs.499". Equal prices, or zeros after a parse failure, show only the price in the mrp
        // view without strike-through and leave the sp view empty.
        if (mrp_text != null && Float.parseFloat(mrp_text) > Float.parseFloat(sp_text)) {
            mrp.setText("Rs." + mrp_text + " ");
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            sp.setText(" Rs." + sp_text + " ");
        } else {
            mrp.setText(" Rs." + sp_text + " ");
            // The strike-through flag is cleared explicitly because a reused view may still carry
            // it from a discounted item.
            mrp.setPaintFlags(mrp.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            sp.setText("");
        }

        TextView brandView = (TextView) v.findViewById(R.id.brand);
        brandView.setText(data.get(position).getBrand());
        TextView descriptionView = (TextView) v.findViewById(R.id.product);
        descriptionView.setText(data.get(position).getTitle());


        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent before the callback, and the cast throws ClassCastException if
                // the activity does not implement iLoadFragment.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                                .setAction("AdapterSwipeProductClick")
                                .build()
                );
                ((iLoadFragment) context).onItemClick(position, data.get(position));
            }
        });

        // Only shared items show this view; a recycled view hides an earlier "Shared by" text.
        if (data.get(position).isShared()) {
            TextView sharedbyview = (TextView) v.findViewById(R.id.sharedbyinfo);
            sharedbyview.setText("Shared by " + data.get(position).getSharedbyName());
            sharedbyview.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.sharedbyinfo).setVisibility(View.GONE);
        }

        return v;
    }
}
