// Stand-in for Facebook's GraphRequest: a GET to graph.facebook.com (or a paging URL) over HttpURLConnection.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String url;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public GraphRequest(AccessToken token, String graphPath) {
        this.token = token;
        this.url = graphPath.startsWith("http://") || graphPath.startsWith("https://")
                ? graphPath : "https://graph.facebook.com/" + graphPath;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(token, "me");
        request.setCallback(response -> callback.onCompleted(response.getJSONObject(), response));
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = fetch();
            main.post(() -> deliver(response));
        }).start();
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = fetch();
        deliver(response);
        return response;
    }

    private void deliver(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse fetch() {
        try {
            StringBuilder query = new StringBuilder();
            for (String key : parameters.keySet()) {
                query.append('&').append(key).append('=')
                        .append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
            }
            if (token != null && !url.contains("access_token=")) {
                query.append("&access_token=").append(URLEncoder.encode(token.getToken(), "UTF-8"));
            }
            String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query.substring(1);
            HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
            // A failed call keeps no error details, only null JSON, unlike the SDK, whose
            // GraphResponse also reports a FacebookRequestError through getError().
            if (connection.getResponseCode() != 200) {
                return new GraphResponse(null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return new GraphResponse(new JSONObject(out.toString("UTF-8")));
            }
        } catch (Exception e) {
            return new GraphResponse(null);
        }
    }
}
