// Stands in for the support library's LocalBroadcastManager: in-process broadcasts delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context app;
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context app) {
        this.app = app;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering a receiver again replaces its filter, where the support library keeps every
        // filter the receiver was given.
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    // Matching and delivery both run on the main thread, where receivers are (un)registered.
    public void sendBroadcast(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<BroadcastReceiver, IntentFilter> e : new ArrayList<>(receivers.entrySet())) {
                    // Only the action is checked, where the support library matches the whole
                    // filter, including data and categories.
                    if (e.getValue().hasAction(intent.getAction())) e.getKey().onReceive(app, intent);
                }
            }
        });
    }
}
