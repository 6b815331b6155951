/*
 * Once a user logs in, links the session's player id and its stored "Userid" value through
 * PluginAPI. It does this only when the PluginAPI class can be found by this plugin's class
 * loader, so builds without that library skip the call instead of failing.
 */
package com.dorribex.jo.idswz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.idswz.plugin.PluginAPI;
import com.s1.lib.config.SdkConfig;
import com.sdk.lib.internal.SessionStore;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;

public class Idswz extends Plugin implements OnLoginListener {

    private final static String TAG = "Idswz";

    @Override
    protected void onInitialize(Context context) {

    }

    @Override
    public void onUserLoggedIn(Activity activity) {
        if (!isEnable()) {
            return;
        }
        if (SdkConfig.DEBUG) {
            Log.i(TAG, "onUserLoggedIn");
        }
        // Both values come from the shared SessionStore singleton. The cast throws
        // ClassCastException if "Userid" holds something other than a String.
        PluginAPI.bindPlayerIdAndUdid(SessionStore.getInstance().getPlayerId(),
                (String) SessionStore.getInstance().getValue("Userid"));
    }

    // The Idswz SDK is optional; only call it when its classes are packaged.
    private boolean isEnable() {
        boolean enable = true;
        try {
            String name = "com.idswz.plugin.PluginAPI";
            // Passing false means the class is only located, not initialized, so its static
            // initializers do not run during this check.
            Class.forName(name, false, Idswz.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            enable = false;
        }
        return enable;

    }
}
