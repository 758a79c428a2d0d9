package com.lanrolin;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole application.
 */
public class MyRequestQueue {
    /**
     * Tests clear this field to get a fresh queue.
     */
    private static MyRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private MyRequestQueue(Context context) {
        // The application context, so the queue does not keep an activity alive
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Being synchronized makes concurrent first calls build one queue. The context of later calls
     * is ignored.
     */
    public static synchronized MyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyRequestQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
