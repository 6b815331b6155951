/*
 * Handles the HMS game login callback and keeps HuaweiUser's static login state in step with it. A
 * result code of 0 with user data and an auth flag of 1 marks the player as logged in. In that
 * case it stores a fresh HuaweiData in HuaweiUser.userData and passes it to the callback. Any
 * other code, or null data, clears the logged-in flag and reports failure. When the account
 * changes, the flag is cleared and a new login starts through the same HuaweiUser with the same
 * callback.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.dorribex.huawei.model.HuaweiData;
import com.s1.lib.config.LibConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class HuaweiLoginHandler implements LoginHandler {

    final HuaweiUser huaweiUser;

    final HuaweiUser.LoginCallback callback;

    final Activity activity;

    HuaweiLoginHandler(HuaweiUser huaweiUser, HuaweiUser.LoginCallback callback, Activity activity) {
        this.huaweiUser = huaweiUser;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onResult(int retCode, GameUserData userData) {
        if (LibConfig.DEBUG) {
            Log.d("HuaweiUser", "retCode=" + retCode + " ,userData=" + userData);
        }
        if (retCode == 0 && userData != null) {
            String loginInfo = "game login success: Name=" + userData.getDisplayName()
                    + " |PlayerId=" + userData.getPlayerId() + " |IsAuth="
                    + userData.getIsAuth() + " |Level=" + userData.getPlayerLevel() + " |Ts="
                    + userData.getTs();
            if (LibConfig.DEBUG) {
                Log.d("HuaweiUser", loginInfo);
            }
            if (userData.getIsAuth() == 1) {
                HuaweiUser.isLogined = true;
                HuaweiUser.userData = new HuaweiData();
                try {
                    // The auth sign is URL-encoded before it is stored; UTF-8 is always supported,
                    // so the catch is not expected to run.
                    HuaweiUser.userData.gameAuthSign = URLEncoder.encode(
                            userData.getGameAuthSign(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HuaweiUser.userData.playerId = userData.getPlayerId();
                HuaweiUser.userData.displayName = userData.getDisplayName();
                HuaweiUser.userData.ts = userData.getTs();
                HuaweiUser.userData.playerLevel = userData.getPlayerLevel();
                callback.onSuccess(HuaweiUser.userData);
            }
        } else {
            callback.onFailure(-1, "huawei login failed");
            HuaweiUser.isLogined = false;
            if (LibConfig.DEBUG) {
                Log.d("HuaweiUser", "game login onResult: retCode=" + retCode);
            }
        }
    }

    @Override
    public void onChange() {
        // Clearing the flag first makes HuaweiUser.login call the SDK again instead of replaying
        // the cached userData.
        HuaweiUser.isLogined = false;
        huaweiUser.login(activity, 1, callback);
    }

}
