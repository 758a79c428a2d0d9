/*
 * Describes one friend: an id, a first and last name, a like count and an "already shared" flag
 * that Share sets and resetAlreadyShared clears. It is Serializable, so it can travel as an Intent
 * extra. The JSON constructor turns a "null" name into a single space. For example, first_name
 * "null" and last_name "Doe" give getName "Doe" preceded by two spaces.
 */
package com.lanrolin;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendInfo implements Serializable{
    private String id;
    private String first_name;
    String last_name;
    String likes;

    boolean alreadyShared;

    /**
     * A missing key stops the constructor and leaves the later fields null. JSON without "likes"
     * keeps the id and names but leaves likes null.
     */
    FriendInfo(JSONObject object){
        try {
            id = object.getString("fb_id");
            first_name = object.getString("first_name");
            last_name = object.getString("last_name");
            if(first_name.equalsIgnoreCase("null"))
                first_name = " ";
            if(last_name.equalsIgnoreCase("null"))
                last_name = " ";
            likes = object.getString("likes");
            alreadyShared = false;
        }catch (Exception e){
        }
    }

    FriendInfo(String id, String first_name, String last_name, String likes){
        this.id = id;
        this.first_name = first_name;
        this.likes = likes;
        this.last_name = last_name;
        alreadyShared = false;
    }

    public String getName(){
        return first_name + " " + last_name;
    }


    public String getId() {
        return id;
    }

    public String getLikes() {
        return likes;
    }

    public String getImageURL() {
        return "https://graph.facebook.com/"+ getId() +"/picture?width=200&height=200";
    }

    public boolean isAlreadyShared() {
        return alreadyShared;
    }

    public void Share(){
        alreadyShared = true;
    }

    public void resetAlreadyShared(){
        alreadyShared = false;
    }

}
