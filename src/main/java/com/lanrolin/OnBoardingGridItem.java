/*
 * Serializable tile for a selectable image grid with a title, image URL, selected flag and
 * category. The JSON constructor reads "title", "imageURL" and "isSelected", then sets category to
 * an empty string. A missing key silently stops it, so a missing "isSelected" leaves category
 * null. The other constructors default category to "" or take it directly.
 */
package com.lanrolin;

import java.io.Serializable;

import org.json.JSONObject;

public class OnBoardingGridItem implements Serializable{
    String title;
    String imageURL;
    String category;
    boolean isSelected;

    OnBoardingGridItem(JSONObject object){
        try {
            title = object.getString("title");
            imageURL = object.getString("imageURL");
            isSelected = object.getBoolean("isSelected");
            category = "";
        }catch (Exception e){

        }
    }

    OnBoardingGridItem(String title, String imageURL, boolean isSelected){
        this.title = title;
        this.imageURL = imageURL;
        this.isSelected = isSelected;
        this.category = "";
    }

    OnBoardingGridItem(String title, String imageURL, boolean isSelected, String category){
        this.title = title;
        this.imageURL = imageURL;
        this.isSelected = isSelected;
        this.category = category;
    }


    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCategory() {return category;}
}
