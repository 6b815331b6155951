/*
 * Turns Tencent IUiListener callbacks into PluginResult values for an optional handler. Completion
 * sends the response's JSON text with OK, an error sends the UiError's string form with ERROR, and
 * a cancel sends ERROR with no message.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

final class QQApiListener implements IUiListener {

    final TencentUserPlugin plugin;
    final PluginResultHandler listener;

    QQApiListener(TencentUserPlugin plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.listener = handler;
    }

    @Override
    public final void onError(UiError error) {
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
        }
    }

    @Override
    public final void onComplete(Object response) {
        // The cast runs before the handler null check, so a response that is not a JSONObject
        // throws even when no handler was given.
        JSONObject obj = (JSONObject) response;
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, obj.toString()));
        }
    }

    @Override
    public final void onCancel() {
        if (listener != null) {
            // A cancel reports ERROR status, so by status alone it looks the same as a failure.
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }
}
