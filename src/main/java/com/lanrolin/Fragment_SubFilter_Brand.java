/*
 * Fills a grid of brand choices for the category named in the launching activity's "category"
 * extra. loadJSONFromAsset maps that display name to an asset base name, reads "<name>.json" whole
 * into a string, and as a side effect stores the name in selected_category. prepareListData then
 * parses the "items" array into OnBoardingGridItem entries that carry that name, so the read must
 * run first.
 */
package com.lanrolin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_SubFilter_Brand extends Fragment {

    GridView gridView;
    List<OnBoardingGridItem> gridItemList;
    private Adapter_SubFilter_Brand adapter;
    preferenceManager preferences;
    private String selected_category;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subfilter_brand, container, false);
        gridView = (GridView) view.findViewById(R.id.GridView);
        preferences=new preferenceManager(getActivity().getApplicationContext());
        gridItemList = new ArrayList<OnBoardingGridItem>();
        prepareListData();
        adapter=new Adapter_SubFilter_Brand(gridItemList,getActivity());
        gridView.setAdapter(adapter);

        return view;
    }

    private void prepareListData() {
        String json=loadJSONFromAsset();
        if(json!=null)
        {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray category_list = obj.getJSONArray("items");

                for (int i = 0; i < category_list.length(); i++) {
                    JSONObject item = category_list.getJSONObject(i);
                    String title = item.getString("title");
                    String url = item.getString("url");
                    boolean isSelected=item.getBoolean("isSelected");
                    gridItemList.add(new OnBoardingGridItem(title,url,isSelected,selected_category));
                }

            } catch (Exception e) {
                // A parse failure stops the loop; items added before it remain in the grid.
                Log.d("game:",e.getMessage().toString());
            }
        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            selected_category = getActivity().getIntent().getStringExtra("category");
            // Three display names map to their own files; every other value falls through to
            // Apparels_Women, e.g. "Women's Clothing" opens Apparels_Women.json.
            if(selected_category.equals("Men's Footwear"))
            {
                selected_category="Footwear_Men";
            }
            else if(selected_category.equals("Women's Footwear"))
            {
                selected_category="Footwear_Women";
            }
            else if (selected_category.equals("Men's Clothing"))
            {
                selected_category="Apparels_Men";
            }
            else
                selected_category="Apparels_Women";


            InputStream is = getActivity().getAssets().open(selected_category+".json");
            // available() is taken as the full asset length, and the stream is read with one read
            // call into a buffer of that size.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        // Null when the asset cannot be opened or read, which prepareListData treats as an empty
        // grid.
        return json;

    }
}
