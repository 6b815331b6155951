/*
 * Checks the preferences lifecycle. One launch shares a single ZPreferences among ServiceLocator,
 * the view and PreferencesLifecycle's wrapper. Destroying the activity writes the CATS file and
 * clears both the wrapper and ZPreferences.instance, and a second launch then builds a fresh store
 * that is registered the same way.
 */
package app.store;

import static org.junit.Assert.*;

import com.zaldelix.cats.CATSActivity;
import com.zf.Game;
import com.zf.ZPreferences;
import com.zf3.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.EngineBoot;

@RunWith(RobolectricTestRunner.class)
public class PreferencesLifecycleTest {
    private static ZPreferences wrapped() {
        return ((PreferencesWrapper) PreferencesLifecycle.getWrapper()).preferences;
    }

    @Test
    public void storeIsSharedFlushedOnDestroyAndRebuiltByNextStart() throws Exception {
        ActivityController<CATSActivity> c = Game.launch(null);
        ZPreferences p = ServiceLocator.instance().get(ZPreferences.class);
        assertNotNull(p);
        assertSame(p, c.get().view.getPreferences());
        assertSame(p, wrapped());
        // A second init in the same run must keep the existing store and not create another one.
        PreferencesLifecycle.init();
        assertSame(p, ServiceLocator.instance().get(ZPreferences.class));
        assertSame(p, wrapped());

        // the store is flushed to its file when the game ends
        File file = new File(c.get().getDataDir(), "shared_prefs/CATS.xml");
        // Nothing is on disk before the flush, so the file appearing afterwards shows that destroy
        // committed it.
        assertFalse(file.exists());
        // Destroy ends in an exit that runTrappingExit catches; its status must be 0.
        assertEquals(Integer.valueOf(0), EngineBoot.runTrappingExit(c::destroy));
        assertTrue(file.exists());
        assertNull(PreferencesLifecycle.getWrapper());
        assertNull(ZPreferences.instance);

        ActivityController<CATSActivity> next = Game.launch(null);
        ZPreferences p2 = next.get().view.getPreferences();
        assertNotNull(p2);
        assertNotSame(p, p2);
        assertSame(p2, ServiceLocator.instance().get(ZPreferences.class));
        assertSame(p2, wrapped());
        EngineBoot.runTrappingExit(next::destroy);
        assertNull(PreferencesLifecycle.getWrapper());
    }
}
