/*
 * Fills a grid with category tiles read from a bundled JSON asset chosen by the stored gender.
 * Each tile's selected flag comes from the character at the same index in the stored filter
 * string. If the asset cannot be read or parsed, the grid keeps only the items built before the
 * failure.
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

public class Fragment_OnBoardingGrid extends Fragment {
    List<OnBoardingGridItem> gridItemList;
    GridView gridView;
    private Adapter_OnBoardingGrid adapter;
    preferenceManager preferences;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboardinggrid, container, false);

        gridView = (GridView) view.findViewById(R.id.GridView);
        preferences = new preferenceManager(getActivity().getApplicationContext());
        gridItemList = new ArrayList<>();
        prepareListData();
        adapter = new Adapter_OnBoardingGrid(gridItemList, getActivity());
        gridView.setAdapter(adapter);
        return view;

    }

    private void prepareListData() {

        // A null result means the asset could not be read, and the grid stays empty.
        String json = loadJSONFromAsset(preferences.getGender());

        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray category_list = obj.getJSONArray("items");

                for (int i = 0; i < category_list.length(); i++) {
                    JSONObject item = category_list.getJSONObject(i);

                    String title = item.getString("title");
                    String url = item.getString("url");
                    // Index i pairs item i with character i of the filter string: with filters
                    // "0110", the second and third items start selected. A filter string shorter
                    // than the item list throws here, and the catch below keeps only the items
                    // already added.
                    boolean isSelected = preferences.getFilters().charAt(i) == '1';

                    gridItemList.add(new OnBoardingGridItem(title, url, isSelected));
                }
            } catch (Exception e) {
                Log.d("game:", e.getMessage().toString());
            }
        }
    }

    public String loadJSONFromAsset(String gender) {
        String json = null;
        InputStream is = null;
        try {
            // Only the exact value "male" picks the men's file; any other value picks the women's
            // file.
            if(gender.equals("male")){
                 is = getActivity().getAssets().open("onboarding_men.json");
            }
            else{
                 is = getActivity().getAssets().open("onboarding_women.json");
            }
           
            // The buffer is sized from available(), filled by a single read, and then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read failure the caller gets null instead of an exception.
            return null;
        }
        return json;
    }
}
