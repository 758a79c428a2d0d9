/*
 * Holds one shared wishlist of feed items and calls back through iRequestStatus when an item is
 * inserted at the front. Later getInstance calls return the same object and ignore their context
 * and callback.
 */
package com.lanrolin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Wishlist {

	private static Wishlist mWishlistInstance;
	public static List<FeedItem> WishlistItemList;
	private boolean onceRequested = false;
    
    private static Context mcontext;
    private MyRequestQueue myRequestQueue;
    private iRequestStatus completed;

    Wishlist(Context context,iRequestStatus completed) {
        myRequestQueue = MyRequestQueue.getInstance(context);
        mcontext = context;
        this.completed=completed;
        WishlistItemList = new ArrayList<FeedItem>();
       
    }

    public static synchronized Wishlist getInstance(Context context,iRequestStatus completed) {
        if (mWishlistInstance == null) {
            mWishlistInstance = new Wishlist(context,completed);
        }
        return mWishlistInstance;
    }
    /**
     * The callback fires with true after each insert. A null callback throws here only after the
     * item is already in the list.
     */
    public void addToFront(FeedItem item) {
    	WishlistItemList.add(0,item);
    	completed.onComplete(true);
    }

    public boolean DidFetchHistory()
	{
		return onceRequested;
	}
	public void ChangeFetchHistoryStatus()
	{
		onceRequested=true;
	}
	/**
	 * Removes at most the first matching entry, then stops. If nothing matches, the list is left
	 * unchanged.
	 */
	public void remove(FeedItem item) {
		for(int i=0;i<WishlistItemList.size();i++)
		{
			if (WishlistItemList.get(i).getId()==item.getId())
			{
				WishlistItemList.remove(i);
				break;
			}
			
		}
		
	}
}
