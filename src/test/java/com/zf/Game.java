/*
 * Test helper every suite uses to start the game as a new process would. It resets static state,
 * builds CATSActivity with Robolectric, and can start Servers and EngineBoot around the launch. It
 * also performs Android's own step of opening the WeChat entry activity, and looks up services the
 * engine registered.
 */
package com.zf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calmenia.talvetro.huawei.wxapi.WXEntryActivity;
import com.dorribex.huawei.HuaweiUser;
import com.zaldelix.cats.CATSActivity;
import com.zf3.core.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import standin.EngineBoot;
import standin.EngineLog;
import standin.Servers;

/**
 * Test helper: launches the game as Android does, a fresh main instance each time (an earlier
 * test's instance is never destroyed, since that ends the process).
 */
public final class Game {
    public static ActivityController<CATSActivity> launch(Intent intent) {
        // Clearing the static main flag lets this launch become the main instance. Without it, the
        // new activity would finish at once as a second instance, as CATSActivityTest shows.
        ZActivity.main = false;
        // Empties the service registry, so services registered by the earlier launch cannot be
        // found.
        ServiceLocator.instance().cleanup();
        HuaweiUser.isLogined = false; // as in a new process: signed out of HMS
        HuaweiUser.userData = null;
        // Drops recorded engine calls, so awaits see only calls from this launch.
        EngineLog.clear();
        return Robolectric.buildActivity(CATSActivity.class, intent).setup();
    }

    public static CATSActivity launch() {
        return launch(null).get();
    }

    /**
     * Starts the servers' stand-in, launches the game, then boots the engine stand-in as the engine
     * does once it is loaded.
     */
    public static CATSActivity boot() throws IOException {
        // Servers must be running before launch, since the launch already sends analytics such as
        // DeviceStart.
        Servers.start();
        CATSActivity activity = launch();
        EngineBoot.boot();
        // Runs the work boot posted to the main looper before the test continues.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Android's part once WeChat's stand-in has asked for the game's WeChat entry: starts the
     * activity the intent names, which hands WeChat's result on and finishes.
     */
    public static WXEntryActivity openWeChatEntry() {
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the next started activity is the WeChat entry; any other pending start
        // would break this step.
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Only create is run, which is enough for the activity to handle the intent and finish.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    /** The service the engine finds under key (keys in ZView). */
    @SuppressWarnings("unchecked")
    public static <T> T service(CATSActivity activity, String key) {
        // Unchecked cast: the caller's target type decides T, so a wrong type shows up as a
        // ClassCastException at the call site.
        return (T) activity.view.getJNIManager().get(key);
    }
}
