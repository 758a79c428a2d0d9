/*
 * Binds a list of brand tiles, one OnBoardingGridItem each, into card rows for an adapter-backed
 * view. Each row shows the brand title until Picasso has loaded its image, then blanks the title.
 * Tapping a row writes the brand, its category and a new-filter flag into preferences and removes
 * any subcategory filters. It then restarts Activity_Main in a cleared task, so the main screen
 * opens with the new filter.
 */
package com.lanrolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_SubFilter_Brand extends BaseAdapter {
    List<OnBoardingGridItem> data;
    Context context;
    preferenceManager preferences;

    public Adapter_SubFilter_Brand(List<OnBoardingGridItem> data, Activity context) {
        this.data = data;
        this.context = context;
        preferences = new preferenceManager(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the list element.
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
        // A fresh row is inflated on every call and convertView is not reused, so each holder
        // belongs to exactly one row.
        final Holder holder = new Holder();
        View rowView;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = mInflater.inflate(R.layout.single_brandcard, null);

        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.itemImage = (ImageView) rowView.findViewById(R.id.photo);

        final String title = data.get(position).getTitle();
        final String category = data.get(position).getCategory();
        holder.title.setText(title);
        String imageUrl = data.get(position).getImageURL();

        // The title is only shown until the brand image has loaded
        Picasso.with(context).load(imageUrl).fit().centerInside().into(holder.itemImage, new Callback() {
            @Override
            public void onSuccess() {
                holder.title.setText("");
            }

            @Override
            public void onError() {

            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Brand filter", title);

                preferences.setPreference("category", category);
                // The brand is stored with spaces and ampersands percent-encoded, so "H&M Kids"
                // becomes "H%26M%20Kids"; no other characters are escaped.
                preferences.setPreference("brand", title.replace(" ", "%20").replace("&", "%26"));
                preferences.setPreference("isNewFilter", true);
                // Removing the deeper levels stops a subcategory from an earlier filter from
                // narrowing the new brand choice.
                preferences.removePref("subcategory");
                preferences.removePref("subsubcategory");

                Toast.makeText(context, "Brand selected.", Toast.LENGTH_SHORT).show();
                Intent swipe = new Intent(context, Activity_Main.class);
                // NEW_TASK together with CLEAR_TASK makes Activity_Main the only activity in a
                // fresh task, so Back does not return to this list.
                swipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(swipe);
            }
        });
        return rowView;
    }
}
