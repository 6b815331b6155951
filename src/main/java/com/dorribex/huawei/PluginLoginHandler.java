/*
 * Passes a plugin login result to the LoginListener: an OK status delivers the result data as a
 * UserInfo, and any other status reports code -1 with the plugin message.
 */
package com.dorribex.huawei;

import android.util.Log;

import com.idsky.single.pack.entity.UserInfo;
import com.idsky.single.pack.notifier.LoginListener;
import com.s1.lib.config.LibConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class PluginLoginHandler implements PluginResultHandler {

    final Huawei huawei;

    final LoginListener listener;

    PluginLoginHandler(Huawei huawei, LoginListener listener) {
        this.huawei = huawei;
        this.listener = listener;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        if (LibConfig.DEBUG) {
            Log.d("Huawei", "" + result.getData());
        }
        if (PluginResult.Status.OK == result.getStatus()) {
            // The data must be a UserInfo or the cast throws.
            listener.onSuccess((UserInfo) result.getData());
        } else {
            listener.onFailed(-1, result.getMessage());
        }
    }

}
