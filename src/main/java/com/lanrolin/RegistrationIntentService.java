/*
 * Runs on the IntentService worker thread. It asks InstanceID for a token under the app's GCM
 * sender id, stores the token as GCM_TOKEN through preferenceManager, and records in the default
 * shared preferences whether this succeeded.
 */
package com.lanrolin;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this device's GCM token and keeps it for Activity_Login to send to the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken blocks on network I/O, which is why it runs in onHandleIntent and not on
            // the main thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            new preferenceManager(this).setPreference("GCM_TOKEN", token);
            // SENT_TOKEN_TO_SERVER is set true once the token is stored locally; any exception
            // from getToken or the store sets it false instead.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d("game", "GCM registration failed", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Tells the sign-in screen that registration has finished
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
