/*
 * Registers itself in the ServiceLocator when constructed so other code can look it up; cleanup
 * clears that entry. Location permission, COPPA restriction and targeting parameters come from
 * native code.
 */
package com.ixvotix.core;

import com.zf3.core.ServiceLocator;

import java.util.HashMap;

public class AndroidAdSettings {
    public AndroidAdSettings() {
        ServiceLocator.instance().set(this);
    }

    public void cleanup() {
        ServiceLocator.instance().set(AndroidAdSettings.class, null);
    }

    public native boolean nativeIsLocationAllowed();
    public native boolean nativeIsCoppaRestricted();
    public native HashMap<String, String> nativeGetTargetParameters();
}
