package com.zf;

import android.content.Intent;

import com.zaldelix.cats.CATSActivity;
import com.zf3.core.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.EngineBoot;
import standin.EngineLog;

/**
 * Test helper: launches the game as Android does, a fresh main instance each time (an earlier
 * test's instance is never destroyed, since that ends the process).
 */
public final class Game {
    public static ActivityController<CATSActivity> launch(Intent intent) {
        ZActivity.main = false;
        ServiceLocator.instance().cleanup();
        EngineLog.clear();
        return Robolectric.buildActivity(CATSActivity.class, intent).setup();
    }

    public static CATSActivity launch() {
        return launch(null).get();
    }

    /** Launches the game, then boots the engine stand-in as the engine does once it is loaded. */
    public static CATSActivity boot() {
        CATSActivity activity = launch();
        EngineBoot.boot();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The service the engine finds under key (keys in ZView). */
    @SuppressWarnings("unchecked")
    public static <T> T service(CATSActivity activity, String key) {
        return (T) activity.view.getJNIManager().get(key);
    }
}
