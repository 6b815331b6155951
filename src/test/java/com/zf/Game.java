package com.zf;

import com.zaldelix.cats.CATSActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.EngineLog;

/** Test helper: launches the game as Android does, a fresh main instance each time. */
public final class Game {
    public static ActivityController<CATSActivity> launch() {
        ZActivity.main = false;
        ActivityController<CATSActivity> c = Robolectric.buildActivity(CATSActivity.class).setup();
        ShadowLooper.idleMainLooper();
        EngineLog.clear();
        return c;
    }

    /** The service the engine finds under key (keys in ZView). */
    @SuppressWarnings("unchecked")
    public static <T> T service(ActivityController<CATSActivity> c, String key) {
        return (T) c.get().view.getJNIManager().get(key);
    }
}
