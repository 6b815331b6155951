/*
 * Handles the outcome of a QQ login and reports it to an optional handler. On success the plugin
 * first takes the openid and token from the response. The response is then parsed into a
 * TencentSession, stamped with the app id and the time it was received, kept in the plugin's
 * static field and saved locally. Tencent login is marked as no longer needed, and an OK map is
 * sent that carries the extraInfo given at construction. An error sends ERROR with the UiError
 * message, and a cancel sends CANCEL with the plugin's "user_cancel" string.
 */
package com.dorribex.tencent.qq;

import android.util.Log;

import com.dorribex.tencent.qq.bean.TencentSession;
import com.s1.lib.config.SdkConfig;
import com.sdk.lib.internal.SessionStore;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class QQLoginListener implements IUiListener {

    final TencentUserPlugin plugin;
    final PluginResultHandler listener;
    final String extraInfo;

    QQLoginListener(TencentUserPlugin plugin, PluginResultHandler handler, String extraInfo) {
        this.plugin = plugin;
        this.listener = handler;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void onError(UiError error) {
        Log.e("QQSharePlugin", "errorDetail:" + error.errorDetail + "  errorMessage:" + error.errorMessage);
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.errorMessage));
        }
    }

    @Override
    public final void onCancel() {
        if (listener != null) {
            if (SdkConfig.DEBUG) {
                Log.i("QQSharePlugin", "loginListener onCancel handler:" + this.listener);
            }
            String message = plugin.getString("user_cancel");
            if (SdkConfig.DEBUG) {
                Log.d("QQSharePlugin", "onCancel str:" + message);
            }
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL, message));
        }
    }

    @Override
    public final void onComplete(Object response) {
        if (SdkConfig.DEBUG) {
            Log.i("QQSharePlugin", "loginListener onComplete");
        }
        // This runs before parsing, so the openid and token are set even when the session parse
        // below fails.
        plugin.initOpenidAndToken((JSONObject) response);

        TencentSession ts = null;
        try {
            // String.valueOf gives the JSON text, and Gson fills TencentSession fields by name.
            // Any exception here, including a null parse result reaching the field writes, leaves
            // ts null.
            ts = new com.google.gson.Gson().fromJson(String.valueOf(response), TencentSession.class);
            ts.app_id = TencentUserPlugin.appId;
            ts.gotTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            ts = null;
        }
        // a failed parse clears any previously cached session
        TencentUserPlugin.tencentSession = ts;
        if (ts != null) {
            // The session's toString form is what gets cached, and the same string also goes into
            // the result map.
            com.s1.lib.storage.LocalStore.save("KEY_TENCENT_CACHE", TencentUserPlugin.tencentSession.toString());
            if (SdkConfig.DEBUG) {
                Log.i("QQSharePlugin", "TencentSession saved");
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("access_token", ts.access_token);
            map.put("TencentSession", ts.toString());
            map.put("extra_info", extraInfo);
            // The flag is set before the handler runs, so the handler already sees it as "false".
            SessionStore.getInstance().setValue("tencentNeedLogin", "false");
            if (listener != null) {
                listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, map));
            }
        } else if (listener != null) {
            // A failed parse sends ERROR with no message, not the parse exception.
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }
}
