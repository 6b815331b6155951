// Stand-in for the Facebook SDK's set-up: records what the game configures.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static boolean legacyTokenUpgradeSupported;
    public static Context applicationContext;

    public static void setLegacyTokenUpgradeSupported(boolean supported) {
        legacyTokenUpgradeSupported = supported;
    }

    public static void sdkInitialize(Context context) {
        // Only records the context, unlike the SDK's set-up.
        applicationContext = context;
    }
}
