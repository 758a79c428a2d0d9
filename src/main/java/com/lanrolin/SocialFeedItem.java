/*
 * Represents one social feed entry pairing a friend with a product, an action string and a
 * timestamp, built either from JSON or from ready-made parts.
 */
package com.lanrolin;

import java.io.Serializable;

import org.json.JSONObject;

public class SocialFeedItem implements Serializable {
	

	String action;
	FeedItem productInfo;
    FriendInfo friend;
    String timestamp;

    /**
     * Parse failures are swallowed and leave later fields null, e.g. a missing "product" key keeps
     * friend and timestamp set but productInfo and action null.
     */
    SocialFeedItem(JSONObject item) {
        try {
        	this.friend=new FriendInfo(item.getJSONObject("friend"));
        	this.timestamp=item.getString("timestamp");
        	this.productInfo=new FeedItem(item.getJSONObject("product"));
        	this.action=item.getString("action");
        }catch (Exception e) {
        }
    }
    
    SocialFeedItem(FeedItem product,FriendInfo friendInfo,String action,String timestamp) {
    	this.action=action;
    	this.productInfo=product;
    	this.timestamp=timestamp;
    	this.friend=friendInfo;
    	
    }
    
    public String getfriendId() {
    	return this.friend.getId();
    }
    
    /**
     * Throws if friend is null, as after a failed JSON parse.
     */
    public String getImageURL() {
    	return "https://graph.facebook.com/" + friend.getId() + "/picture?width=200&height=200";
    }
    public String getAction() {
    	return action;
    }
    public  String getFriendname() {
    	return friend.getName();
    }
    public FeedItem getProduct() {	
    	return productInfo;
    }
}
