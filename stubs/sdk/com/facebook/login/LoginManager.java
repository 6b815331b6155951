// Stand-in for the Facebook SDK's login: a read-permission login signs in the roster's player at once.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // callbackManager is ignored: results go straight to callback, where the SDK routes them
        // through onActivityResult.
        this.callback = callback;
    }

    /** A publish or manage permission is an error, as in a read request. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (permission.startsWith("publish") || permission.startsWith("manage")) {
                callback.onError(new FacebookException("not a read permission: " + permission));
                return;
            }
        }
        // Signs in at once, with no login screen.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), permissions);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
