// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent): sign-in, share and Open API calls, answered at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs in this app id's stand-in player: openid, a fresh access_token, expires_in. */
    public void login(Activity activity, String scope, IUiListener listener) {
        String openid = UUID.nameUUIDFromBytes(("qq:" + appId).getBytes()).toString().replace("-", "").toUpperCase();
        try {
            listener.onComplete(new JSONObject()
                    .put("ret", 0)
                    .put("openid", openid)
                    .put("access_token", UUID.nameUUIDFromBytes((openid + System.nanoTime()).getBytes()).toString().replace("-", ""))
                    .put("expires_in", "7776000"));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * The expiresIn argument is ignored in this stub, whereas the QQ SDK keeps it to judge when
     * the session runs out.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    /** Shares the image file named by "image_path"; fails when the file is missing or empty. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("image_path");
        if (path == null || new File(path).length() == 0) {
            listener.onError(new UiError(-6, "no image to share", path));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("title", params.getString("title")));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    /** Answers an Open API call for the signed-in player with the path, method and parameters given. */
    public void request(String graphPath, Bundle params, String httpMethod, IUiListener listener) {
        // The reply echoes the openid, path, method and each parameter as a string instead of
        // server data, unlike the QQ SDK, which sends the call over HTTP.
        if (openId == null || accessToken == null) {
            listener.onError(new UiError(100030, "not signed in", graphPath));
            return;
        }
        try {
            JSONObject reply = new JSONObject().put("ret", 0).put("openid", openId).put("path", graphPath).put("method", httpMethod);
            if (params != null) {
                for (String key : params.keySet()) {
                    reply.put(key, String.valueOf(params.get(key)));
                }
            }
            listener.onComplete(reply);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
