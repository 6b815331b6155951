/*
 * Passes a Huawei login result on to the caller's LoginListener. On success it copies the player
 * fields into the Huawei object's shared loginParams map and adds the configured app id and a
 * login type. It then hands that map and the listener to channelHWLogin, which reports the final
 * result from there. Failures are always reported as code -1 with the SDK message, and errCode is
 * dropped. Cancellation is passed straight through.
 */
package com.dorribex.huawei;

import android.util.Log;

import com.idsky.single.pack.notifier.LoginListener;
import com.dorribex.huawei.model.HuaweiData;
import com.s1.lib.config.LibConfig;
import com.sdk.lib.internal.SdkContext;

final class HuaweiLoginAdapter implements HuaweiUser.LoginCallback {

    final Huawei huawei;

    final LoginListener listener;

    HuaweiLoginAdapter(Huawei huawei, LoginListener listener) {
        this.huawei = huawei;
        this.listener = listener;
    }

    @Override
    public void onSuccess(HuaweiData userData) {
        if (LibConfig.DEBUG) {
            Log.d("Huawei", "huawei login success");
        }
        // userData comes from a fresh SDK login or the cached one; these values overwrite anything
        // left in the shared loginParams.
        huawei.loginParams.put("playerId", userData.playerId);
        huawei.loginParams.put("displayName", userData.displayName);
        huawei.loginParams.put("ts", userData.ts);
        // appid is read from SDK config, not from the login result.
        huawei.loginParams.put("appid", SdkContext.getInstance().getConfig("huawei_app_id"));
        huawei.loginParams.put("gameAuthSign",userData.gameAuthSign);
        huawei.loginParams.put("playerLevel",userData.playerLevel);
        huawei.loginParams.put("login_type", "2");
        huawei.channelHWLogin(huawei.loginParams, listener);
    }

    @Override
    public void onFailure(int errCode, String error) {
        if (LibConfig.DEBUG) {
            Log.d("Huawei", "huawei login failed:-1--msg:" + error);
        }
        listener.onFailed(-1, error);
    }

    @Override
    public void onCancel() {
        listener.onCancel();
        if (LibConfig.DEBUG) {
            Log.d("Huawei", "huawei cancel success");
        }
    }

}
