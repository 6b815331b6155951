/*
 * Reacts to the end of a QQ share. Each callback first deletes the temporary image at the plugin's
 * static shareImagePath, then reports to the static shareResultHandler if one is set. An error
 * carries the UiError message, and completion sends String.valueOf(response), so a null response
 * arrives as the text "null". With no handler, an error shows a toast instead, while a cancel or a
 * completion produces nothing.
 */
package com.dorribex.tencent.qq;

import android.util.Log;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QQShareListener implements IUiListener {

    final TencentUserPlugin plugin;

    QQShareListener(TencentUserPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onError(UiError error) {
        // Deleting first means the image is removed on every path, whether or not a handler
        // exists.
        this.plugin.deleteImageFile(TencentUserPlugin.shareImagePath);
        if (SdkConfig.DEBUG) {
            Log.d("QQSharePlugin", "onError: " + error.errorMessage);
        }
        if (TencentUserPlugin.shareResultHandler != null) {
            TencentUserPlugin.shareResultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.Status.ERROR, error.errorMessage));
        } else {
            // The toast is the "share_failed" string with the error message appended directly,
            // with no separator added.
            this.plugin.makeToast((this.plugin.getString("share_failed") + error.errorMessage));
        }
    }

    @Override
    public final void onCancel() {
        this.plugin.deleteImageFile(TencentUserPlugin.shareImagePath);
        if (SdkConfig.DEBUG) {
            Log.d("QQSharePlugin", "onCancel");
        }
        if (TencentUserPlugin.shareResultHandler != null) {
            TencentUserPlugin.shareResultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.Status.CANCEL, this.plugin.getString("user_cancel")));
        }
    }

    @Override
    public final void onComplete(Object response) {
        this.plugin.deleteImageFile(TencentUserPlugin.shareImagePath);
        if (response != null) {
            if (SdkConfig.DEBUG) {
                Log.d("QQSharePlugin", "onComplete: " + response.toString());
            }
        }
        if (TencentUserPlugin.shareResultHandler != null) {
            TencentUserPlugin.shareResultHandler.onHandlePluginResult(
                    new PluginResult(PluginResult.Status.OK, String.valueOf(response)));
        }
    }
}
