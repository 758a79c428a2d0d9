/*
 * Keeps a single Feed per process. The first getInstance call builds it with the shared
 * MyRequestQueue, a preferences wrapper and the status callback, and later calls ignore their
 * arguments.
 */
package com.lanrolin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Feed {
    public static List<FeedItem> feedItemList;
    private MyRequestQueue myRequestQueue;
    private static Context mcontext;
    private iRequestStatus completed;
    private preferenceManager pref;
    private static Feed mInstance;


    Feed(Context context, iRequestStatus iRequestStatus) {
        myRequestQueue = MyRequestQueue.getInstance(context);
        mcontext = context;
        completed = iRequestStatus;
        // Construction replaces the static feedItemList with a new empty list.
        feedItemList = new ArrayList<FeedItem>();
        pref = new preferenceManager(mcontext);

    }

    public static synchronized Feed getInstance(Context context, iRequestStatus status) {

        if (mInstance == null) {
            mInstance = new Feed(context, status);
        }

        return mInstance;

    }
}
