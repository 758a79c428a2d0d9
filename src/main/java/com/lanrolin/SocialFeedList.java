/*
 * Keeps one process-wide list of social feed items behind a lazily created instance, plus a flag
 * recording whether a fetch was marked done. getInstance builds the object only on its first call,
 * so the first Context it receives is the one kept and later arguments are ignored.
 */
package com.lanrolin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedList {

	private static SocialFeedList mSocialFeedListInstance;
	public static List<SocialFeedItem> SocialFeedItemList;
	boolean onceRequested;
    
    private static Context mcontext;
    private MyRequestQueue myRequestQueue;
    private iRequestStatus completed;

    /**
     * The list is a static field, so each construction replaces it with a new empty list.
     */
    SocialFeedList(Context context) {
        myRequestQueue = MyRequestQueue.getInstance(context);
        mcontext = context;
        SocialFeedItemList = new ArrayList<SocialFeedItem>();
        this.onceRequested = false;
       
    }

    public static synchronized SocialFeedList getInstance(Context context) {
        if (mSocialFeedListInstance == null) {
            mSocialFeedListInstance = new SocialFeedList(context);
        }
        return mSocialFeedListInstance;
    }
    /**
     * Index 0 puts the newest entries first, while addToBack appends.
     */
    public void addToFront(SocialFeedItem item) {
    	SocialFeedItemList.add(0,item);
	}
    public void addToBack(SocialFeedItem item) {
    	SocialFeedItemList.add(item);
	}
    
    /**
     * Reports only whether ChangeFetchSocialFeedStatus was called; the flag never resets to false.
     */
    public  boolean DidFetchSocialFeedList()
	{
		return onceRequested;
	}
	public void ChangeFetchSocialFeedStatus()
	{
		onceRequested=true;
	}

}
