// Stand-in for Facebook's LoginButton: a click signs in the user named by the system property
// "facebook.user" once the Graph stand-in knows that user's token.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Log in with Facebook");
        setOnClickListener(v -> logIn());
    }

    /**
     * The permissions are ignored, while the SDK asks the user for them at login.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The CallbackManager is not used, unlike the SDK, which registers the callback with it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        String id = System.getProperty("facebook.user");
        if (id == null) {
            callback.onError(new FacebookException("No Facebook user set"));
            return;
        }
        AccessToken token = new AccessToken("token-" + id, id);
        GraphRequest request = GraphRequest.newMeRequest(token, (object, response) -> {
            if (object != null) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onError(new FacebookException("Cannot reach Facebook"));
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
