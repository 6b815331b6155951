/*
 * Creates the shared ZPreferences store once, registers it with the ServiceLocator and keeps a
 * PreferencesWrapper around it, then tears both down when the game activity's destroy event
 * arrives on the event bus. init needs the locator to already hold an activity; getWrapper returns
 * null before init and after teardown.
 */
package app.store;

import android.app.Activity;

import com.zf.ZPreferences;
import com.zf3.core.ServiceLocator;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.greenrobot.eventbus.Subscribe;

public class PreferencesLifecycle {

    /**
     * Keeps the bus-registered instance referenced until the destroy event clears it.
     */
    private static PreferencesLifecycle m_lifecycleInstance = null;
    private static PreferencesWrapper m_wrapperInstance = null;

    private PreferencesLifecycle() {
        ServiceLocator.instance().getEventBus().register(this);
    }

    public static Object getWrapper() {
        return m_wrapperInstance;
    }

    public static void init() {
        ServiceLocator slocator = ServiceLocator.instance();

        // A store already in the locator means init already ran, so repeated calls do nothing.
        if (slocator.get(ZPreferences.class) == null) {
            Activity l_activity = slocator.getActivity();
            ZPreferences l_instance = new ZPreferences(l_activity, "CATS");
            slocator.set(ZPreferences.class, l_instance);
            m_lifecycleInstance = new PreferencesLifecycle();
            m_wrapperInstance = new PreferencesWrapper(l_instance);
        }
    }

    @Subscribe
    public void onMainActivityDestroyed(final GameActivityOnDestroyCalled event) {
        ServiceLocator.instance().getEventBus().unregister(this);
        // Flush pending writes before the static instance and the locator entry are cleared.
        if (ZPreferences.instance != null) {
            ZPreferences.instance.flush();
        }
        ZPreferences.instance = null;
        ServiceLocator.instance().set(ZPreferences.class, null);
        m_lifecycleInstance = null;
        m_wrapperInstance = null;
    }

}
