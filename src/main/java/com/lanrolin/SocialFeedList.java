package com.lanrolin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedList {

	private static SocialFeedList mSociaFeedListInstance;
	public static List<SocialFeedItem> SocialFeedItemList;
	boolean onceRequested;
    
    private static Context mcontext;
    private MyRequestQueue myRequestQueue;
    private iRequestStatus completed;

    /**
     * Static list and context are replaced on each construction, so only getInstance should create
     * this.
     */
    SocialFeedList(Context context) {
        myRequestQueue = MyRequestQueue.getInstance(context);
        mcontext = context;
        SocialFeedItemList = new ArrayList<SocialFeedItem>();
        this.onceRequested = false;
       
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized SocialFeedList getInstance(Context context) {
        if (mSociaFeedListInstance == null) {
            mSociaFeedListInstance = new SocialFeedList(context);
        }
        return mSociaFeedListInstance;
    }
    /**
     * Newest items go to index 0; addToBack appends in arrival order.
     */
    public void addToFront(SocialFeedItem SF) {
    	SocialFeedItemList.add(0,SF);
	}
    public void addToBack(SocialFeedItem SF) {
    	SocialFeedItemList.add(SF);
	}
    
    /**
     * Reports only whether ChangeFetchFriendsStatus was called; the flag never resets to false.
     */
    public  boolean DidFetchSocialFeedList()
	{
		return onceRequested;
	}
	public void ChangeFetchFriendsStatus()
	{
		onceRequested=true;
	}

}
