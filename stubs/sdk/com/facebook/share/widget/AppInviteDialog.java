// Stand-in for the Facebook SDK's app invite dialog: sends the invite when the content has an app link.
package com.facebook.share.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    /** Invites need a signed-in player. */
    public static boolean canShow() {
        // Checks only for a signed-in player, where the SDK checks whether an invite dialog can be
        // shown.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        if (TextUtils.isEmpty(content.getApplinkUrl())) {
            callback.onError(new FacebookException("app invite without an app link"));
        } else {
            callback.onSuccess(new Result());
        }
    }
}
