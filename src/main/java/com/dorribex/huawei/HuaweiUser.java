/*
 * Holds the process-wide Huawei login state and starts HMS game logins. userData and isLogined are
 * static and are written by HuaweiLoginHandler. login reuses the cached data when both show the
 * player is logged in; otherwise it starts an SDK login whose result reaches the given callback.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.dorribex.huawei.model.HuaweiData;
import com.s1.lib.config.LibConfig;

public final class HuaweiUser {
    private static final String TAG = "HuaweiUser";

    private static HuaweiUser instance;

    private static byte[] lock = new byte[1];

    public static  HuaweiData userData;

    public static  boolean isLogined;

    private HuaweiUser() {

    }

    /**
     * Creates the single instance lazily, checking again inside the lock so that two racing
     * threads create only one.
     */
    public static HuaweiUser getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HuaweiUser();
                }
            }
        }
        return instance;
    }

    private static void init() {
    }

    public interface LoginCallback {
        
        public void onCancel();

        public void onFailure(int errCode, String error);

        public void onSuccess(HuaweiData userData);
        
    }

    public void login(final Activity context, int type, LoginCallback callback) {
        if (LibConfig.DEBUG) {
            Log.d(TAG, "hwLogin login");
        }
        // Cached data is used only when the flag is set and userData is non-null, so clearing
        // either one forces a new SDK login.
        if (!isLogined || userData == null) {
            HMSAgent.Game.login(new HuaweiLoginHandler(this, callback, context), 1);
        } else {
            callback.onSuccess(userData);
        }
    }

}
