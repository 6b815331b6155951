/*
 * Wraps one ZPreferences; the final field keeps the wrapper tied to the instance it was built
 * with.
 */
package app.store;

import com.zf.ZPreferences;

/**
 * Handed to the engine by PreferencesLifecycle.getWrapper().
 */
public class PreferencesWrapper {

    final ZPreferences preferences;

    public PreferencesWrapper(ZPreferences preferences)
    {
        this.preferences = preferences;
    }
}
