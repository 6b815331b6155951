/*
 * Adapts Tencent IUiListener callbacks into PluginResult values for an optional handler.
 * Completion sends the response's JSON text with OK, an error sends UiError.toString() with ERROR,
 * and a cancel sends ERROR with no message.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

final class QQRequestListener implements IUiListener {

    final TencentUserPlugin plugin;
    final PluginResultHandler listener;

    QQRequestListener(TencentUserPlugin plugin, PluginResultHandler handler) {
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
        // The cast happens before the null check on the handler, so a non-JSONObject response
        // throws ClassCastException even without a handler.
        JSONObject obj = (JSONObject) response;
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, obj.toString()));
        }
    }

    @Override
    public final void onCancel() {
        if (listener != null) {
            listener.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }
}
