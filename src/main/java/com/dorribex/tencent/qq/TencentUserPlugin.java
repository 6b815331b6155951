/*
 * QQ plug-in built on the QQ SDK's Tencent object, which onInitialize creates from the qq_app_id
 * setting. Every other call uses that object, so initialize must run first. Login, Open API
 * requests and profile reads each wrap the caller's handler in a QQ listener. Share writes the
 * image bytes to a cache file and keeps its path and handler in static fields, so only one share
 * can be pending at a time.
 */
package com.dorribex.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.dorribex.tencent.qq.bean.TencentSession;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;
import com.sdk.lib.internal.SdkContext;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * The QQ plug-in: login, image share and Open API requests through the QQ SDK. Results reach the
 * given PluginResultHandler through the QQ listeners.
 */
public class TencentUserPlugin extends Plugin {

    /**
     * Static, so the QQ listener classes can reach them; a second plug-in instance overwrites
     * them.
     */
    public static String appId;
    public static TencentSession tencentSession;
    /**
     * Written by share and read back when QQ answers; a new share replaces the previous path and
     * handler.
     */
    public static String shareImagePath;
    public static PluginResultHandler shareResultHandler;

    private Context context;
    private Tencent tencent;

    @Override
    protected void onInitialize(Context context) {
        this.context = context;
        appId = SdkContext.getInstance().getConfig("qq_app_id");
        tencent = Tencent.createInstance(appId, context);
    }

    /**
     * Signs in with QQ; OK carries a map with access_token, TencentSession and extra_info.
     */
    public void login(Activity activity, String extraInfo, PluginResultHandler handler) {
        tencent.login(activity, "all", new QQLoginListener(this, handler, extraInfo));
    }

    /**
     * Shares an image to QQ. The image goes through a temporary file, removed once QQ answers.
     */
    public void share(Activity activity, String title, String summary, byte[] image, PluginResultHandler handler) {
        shareResultHandler = handler;
        // Named from the current time in milliseconds, inside the app's cache directory.
        shareImagePath = new File(context.getCacheDir(), "qq_share_" + System.currentTimeMillis() + ".png").getPath();
        try {
            FileOutputStream out = new FileOutputStream(shareImagePath);
            out.write(image);
            out.close();
        } catch (IOException e) {
            // QQ then finds no image and reports the failure
            e.printStackTrace();
        }
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("image_path", shareImagePath);
        tencent.shareToQQ(activity, params, new QQShareListener(this));
    }

    /**
     * Calls a QQ Open API by path with the signed-in session; OK carries the reply's JSON text.
     */
    public void request(String graphPath, Bundle params, String httpMethod, PluginResultHandler handler) {
        tencent.request(graphPath, params, httpMethod, new QQRequestListener(this, handler));
    }

    /**
     * Reads the signed-in player's QQ profile; OK carries it as JSON text.
     */
    public void getUserInfo(PluginResultHandler handler) {
        // Uses QQApiListener rather than QQRequestListener, and sends no parameters.
        tencent.request("user/get_user_info", null, "GET", new QQApiListener(this, handler));
    }

    /**
     * Gives the Tencent object the openid and token from a login reply so later requests run as
     * that user; optString turns absent keys into empty strings.
     */
    void initOpenidAndToken(JSONObject json) {
        tencent.setOpenId(json.optString("openid"));
        tencent.setAccessToken(json.optString("access_token"), json.optString("expires_in"));
    }

    String getString(String name) {
        // Finds the string resource by name at run time; an unknown name gives id 0, and getString
        // then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    void deleteImageFile(String path) {
        // The result of delete is ignored, so a file that is already gone is not an error.
        new File(path).delete();
    }

    void makeToast(String text) {
        // Toast needs a Looper on the calling thread, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
