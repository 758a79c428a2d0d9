/*
 * Shows the subcategories and sub-subcategories of the category named in the launching activity's
 * "category" extra as an expandable list, built from the categories.json asset. subcategory holds
 * the group titles in display order and subsubcategorymap maps each title to its children. Both
 * are built in prepareListData before the adapter is created, and the child click listener later
 * reads them by position. Picking a child stores category, subcategory and sub-subcategory in
 * preferences as a new filter and restarts Activity_Main in a fresh task.
 */
package com.lanrolin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_SubFilter_Category extends Fragment {

    Adapter_Filter listAdapter;
    ExpandableListView expListView;
    List<String> subcategory;
    HashMap<String, List<String>> subsubcategorymap;
    Context mcontext;
    private preferenceManager preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_subfilter_category, container, false);
        mcontext = getContext();
        String title = getActivity().getIntent().getStringExtra("category");
        preferences = new preferenceManager(mcontext);
        expListView = (ExpandableListView) v.findViewById(R.id.expandableCategoryView);
        // preparing list data
        prepareListData(title);
        // The adapter is given the same list and map, so positions in the click listener index the
        // exact data being shown.
        listAdapter = new Adapter_Filter(mcontext, subcategory, subsubcategorymap);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves expand and collapse to the default handling.
                return false;
            }
        });
        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        // Listview Group collapsed listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                String selected_category = getActivity().getIntent().getStringExtra("category");
                String selected_subcategory = subcategory.get(groupPosition);
                // Positions index the lists from prepareListData, whose first group is the
                // synthetic "All <category>" entry with one child of the same text.
                String selected_subsubcategory = subsubcategorymap.get(subcategory.get(groupPosition)).get(childPosition);
                Intent swipe = new Intent(mcontext, Activity_Main.class);
                // Same display-name-to-key mapping as the brand filter's asset name: any name
                // other than the first three becomes Apparels_Women.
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
                preferences.setPreference("category", selected_category);
                // Spaces and ampersands are percent-encoded before storing, e.g. "Tops & Tees"
                // becomes "Tops%20%26%20Tees"; replacing spaces first is harmless since "%20"
                // holds no ampersand.
                preferences.setPreference("subcategory", selected_subcategory.replace(" ", "%20").replace("&","%26"));
                preferences.setPreference("subsubcategory", selected_subsubcategory.replace(" ", "%20").replace("&", "%26"));
                // Marks the filter as new and removes any stored brand choice.
                preferences.setPreference("isNewFilter", true);
                preferences.removePref("brand");
                Toast.makeText(getActivity().getApplicationContext(), R.string.message_filter_set, Toast.LENGTH_SHORT).show();
                // NEW_TASK with CLEAR_TASK finishes the activities in the existing task, so
                // Activity_Main starts as the new root and back does not return here.
                swipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mcontext.startActivity(swipe);

                return false;
            }
        });
        return v;
    }

    private void prepareListData(String category) {
        subcategory = new ArrayList<String>();
        subsubcategorymap = new HashMap<String, List<String>>();

        // Adding child data
        String json = loadJSONFromAsset();
        // The synthetic first group "All <category>" is added even when the asset is missing, so
        // the list always has at least one group.
        subcategory.add("All " + category);

        subsubcategorymap.put("All " + category, new ArrayList<String>());
        subsubcategorymap.get("All " + category).add("All " + category);

        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray category_list = obj.getJSONArray("category_list");

                for (int i = 0; i < category_list.length(); i++) {
                    JSONObject categoryitem = category_list.getJSONObject(i);
                    final String categoryname = categoryitem.getString("category");
                    // Rows for other top-level categories are skipped; matching is exact,
                    // case-sensitive string equality.
                    if (categoryname.equals(category)) {
                        final String subcategoryname = categoryitem.getString("subcategory");
                        final String subsubcategoryname = categoryitem.getString("subsubcategory");
                        // Group titles are kept unique with a linear contains check, and each new
                        // group starts with an "All <subcategory>" child.
                        boolean contains = subcategory.contains(subcategoryname);
                        if (!contains) {
                            subcategory.add(subcategoryname);
                            subsubcategorymap.put(subcategoryname, new ArrayList<String>());
                            subsubcategorymap.get(subcategoryname).add("All " + subcategoryname);
                        }

                        // An empty sub-subcategory only registers its group. For example, rows
                        // (Sneakers, Running) and (Sneakers, "") give group Sneakers with children
                        // All Sneakers and Running.
                        if (!subsubcategoryname.equals("")) {
                            subsubcategorymap.get(subcategoryname).add(subsubcategoryname);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //reading from json file
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getActivity().getAssets().open("categories.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Returning null makes prepareListData show only the synthetic All group.
            return null;
        }
        return json;

    }
}
