package com.lanrolin;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; holds the one analytics tracker all screens share.
 */
public class MainApplication extends Application {
    private Tracker mTracker;

    // The tracker is made on the first call and reused after.
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // Being synchronized keeps two threads from each making a tracker on the first call.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return mTracker;
    }
}
