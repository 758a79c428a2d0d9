/*
 * Keeps one process-wide FriendList, created on the first getInstance call, with a static
 * FriendInfo list and a flag that records that friends were fetched. Each construction assigns a
 * new empty list to the static field; addToFront inserts at index 0, so the newest entry comes
 * first.
 */
package com.lanrolin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FriendList {

    private static FriendList mFriendListInstance;
    private static Context mcontext;

    private MyRequestQueue myRequestQueue;

    private boolean onceRequested = false;

    public static List<FriendInfo> friendInfoList;

    private iRequestStatus completed;

    FriendList(Context context){
        myRequestQueue = MyRequestQueue.getInstance(context);

        mcontext = context;
        friendInfoList  = new ArrayList<>();
    }

    public static synchronized FriendList getInstance(Context context) {
        if(mFriendListInstance == null) {
            mFriendListInstance = new FriendList(context);
        }

        return mFriendListInstance;
    }

    public void addToFront(FriendInfo item){
        friendInfoList.add(0, item);
    }

    public boolean DidFetchFriendList(){
        return onceRequested;
    }

    public void ChangeFetchFriendsStatus(){
        onceRequested = true;
    }
}
