/*
 * Shows OnBoardingGridItem cards in a grid and keeps two records of each choice in step: the
 * item's isSelected flag, which sets the card's activated state, and one '0' or '1' character per
 * position in the filters string of preferenceManager. A tap flips the character and writes the
 * string back, then copies the new state into the item and the view.
 */
package com.lanrolin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid adapter of style cards; a tap chooses or unchooses the style in the filters preference.
 */
public class Adapter_OnBoardingGrid extends BaseAdapter {
    List<OnBoardingGridItem> data;
    Context context;
    preferenceManager preferences;

    public Adapter_OnBoardingGrid(List<OnBoardingGridItem> data, Activity context) {
        this.data = data;
        this.context = context;
        preferences = new preferenceManager(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the item, so callers that want the item must read data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView title;
        ImageView itemImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each card gets its
        // own holder and listener.
        Holder holder = new Holder();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(R.layout.single_brandcard, parent, false);

        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.itemImage = (ImageView) rowView.findViewById(R.id.photo);
        holder.title.setText(data.get(position).getTitle());
        Picasso.with(context).load(data.get(position).getImageURL()).fit().centerInside().into(holder.itemImage);
        // The card's background shows the chosen state
        rowView.setActivated(data.get(position).isSelected());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Character i of the filters preference is '1' when style i is chosen
                char[] filters = preferences.getFilters().toCharArray();
                // The filters string must have more characters than position. For example, with
                // "0100" a tap at position 1 gives "0000" and unchooses that style.
                filters[position] = filters[position] == '1' ? '0' : '1';
                preferences.setFilters(new String(filters));
                data.get(position).isSelected = filters[position] == '1';
                v.setActivated(data.get(position).isSelected);
            }
        });
        return rowView;
    }
}
