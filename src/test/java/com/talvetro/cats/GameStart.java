package com.talvetro.cats;

import com.zaldelix.cats.CATSActivity;
import com.zf.ZActivity;
import com.zf3.core.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.EngineBoot;
import standin.EngineLog;

/** Launches the game as StartGame does (servers aside), from a clean slate (statics of earlier tests reset), then boots the engine. */
public final class GameStart {
    public static CATSActivity start() throws Exception {
        Field main = ZActivity.class.getDeclaredField("main");
        main.setAccessible(true);
        main.set(null, false);
        ServiceLocator.instance().cleanup();
        EngineLog.clear();
        CATSActivity activity = Robolectric.buildActivity(CATSActivity.class).setup().get();
        EngineBoot.boot();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
