/*
 * Sends fire-and-forget usage logs. createLog appends the stored user id, the action and the
 * origin to the logging endpoint's query string and queues a GET through the shared request queue.
 * The reply body is ignored and failures are only printed, so callers get no result either way.
 * The request keeps Volley's default retry policy.
 */
package com.lanrolin;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class LogManager {
    Context mContext;
    preferenceManager pref;

    LogManager(Context context){
        this.mContext = context;
        pref = new preferenceManager(mContext);
    }

    private String getLoggingURL(String action, String origin){
        return "https://api.example/WindowShop/addlogs.php?id=" + pref.getStringPreference("id")+  "&action=" + action + "&origin=" + origin;
    }

    public void createLog(String action, String origin){

        String url = getLoggingURL(action, origin);
        Log.d("game",url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                }
        );

        // Queued on the app-wide MyRequestQueue instance.
        MyRequestQueue.getInstance(mContext).addToRequestQueue(jsonRequest);
    }
}
