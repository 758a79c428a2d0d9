/*
 * Shows wishlist products as small cards in a RecyclerView and tracks which cards the user has
 * selected. Selection is held in two places: as position keys in a SparseBooleanArray and as the
 * isSelected flag on each FeedItem. toggleSelection and clearSelections update both and then
 * request a full rebind. onBindViewHolder reads the item flag to set the card's selected state,
 * loads the image, and fills the brand and price block. Unless deletion mode is on, it also
 * attaches a click that logs an analytics event and opens the product through the iLoadFragment
 * activity.
 */
package com.lanrolin;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_WishList extends RecyclerView.Adapter<Adapter_WishList.SingleTileView> {
    private List<FeedItem> data;
    private Activity context;
    /**
     * Holds only selected positions, each mapped to true; a deselected position is deleted rather
     * than stored as false, so size() equals the selection count.
     */
    private SparseBooleanArray selectedItems;
    private Tracker mTracker;
    /**
     * When true, cards get no click listener that opens the product
     */
    private boolean isdeleteallowed;


    public void toggleSelection(View view, int pos) {
        // Toggling position 3 twice first stores key 3 and selects item 3, then deletes the key
        // and deselects the item.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            data.get(pos).Deselect();
        } else {
            selectedItems.put(pos, true);
            data.get(pos).Select();
        }
        // notifyDataSetChanged rebinds every card, so each card's selected look follows the item
        // flags read in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every item in the list is deselected, not only those in the map, so flags set outside
        // this adapter are cleared too.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).Deselect();
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order;
     * selecting 5 and then 1 gives [1, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public Adapter_WishList(List<FeedItem> data, Activity context, boolean isdeleteallowed) {
        this.data = data;
        this.context = context;
        this.isdeleteallowed = isdeleteallowed;
        selectedItems = new SparseBooleanArray();

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) context.getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Fragment~ Wishlist");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public SingleTileView onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.singleitemcard_small, parent, false);
        return new SingleTileView(layoutView);
    }

    @Override
    public void onBindViewHolder(final SingleTileView holder, final int position) {
        String imageUrl = data.get(position).getimage();
        // The selected state comes from the FeedItem flag, not from selectedItems.
        if (data.get(position).getIsSelected()) {
            holder.card.setSelected(true);
        } else {
            holder.card.setSelected(false);
        }
        // Imageloader to load image
        holder.progressBar.setVisibility(View.VISIBLE);
        Picasso.with(context).load(imageUrl).fit().centerInside().into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
        holder.product.setText(data.get(position).getBrand());

        //MRP Price
        String mrp_text = data.get(position).getMrp();
        String sp_text = data.get(position).getEffectivePrice();
        // Fall back to zero prices when either value is not a number
        try {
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

        if (Float.parseFloat(mrp_text) > Float.parseFloat(sp_text)) {
            holder.mrp.setText("Rs." + mrp_text + " ");
            holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.sp.setText(" Rs." + sp_text + " ");
            // With mrp "1000", price "600" and discount "40" the card shows a struck "Rs.1000",
            // then "Rs.600" and "(40% Off)". The discount text is taken from the item as given,
            // not computed from the prices.
            holder.discount.setText("(" + data.get(position).getDiscount() + "% Off)");
        } else {
            holder.mrp.setText(" Rs." + sp_text + " ");
            holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.sp.setText("");
            holder.discount.setText("");
        }

        if (!isdeleteallowed) {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener always passes 0 as the position, so the activity receives the
                    // item but not its place in the list.
                    mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("AdapterWishlistProductClick")
                                    .build()
                    );
                    ((iLoadFragment) context).onItemClick(0, data.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each card's child views once, when the holder is created, so every later bind
     * reuses them.
     */
    class SingleTileView extends RecyclerView.ViewHolder {
        ImageView imageView, delete;
        TextView sp, mrp, product, discount;
        ProgressBar progressBar;
        CardView card;

        public SingleTileView(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.cardImage);
            sp = (TextView) itemView.findViewById(R.id.sp);
            mrp = (TextView) itemView.findViewById(R.id.mrp);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            product = (TextView) itemView.findViewById(R.id.product);
            card = (CardView) itemView.findViewById(R.id.singlecard_small);
            discount = (TextView) itemView.findViewById(R.id.discount);
            delete = (ImageView) itemView.findViewById(R.id.deletebutton);
        }
    }


}
