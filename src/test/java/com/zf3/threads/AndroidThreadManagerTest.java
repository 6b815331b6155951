/*
 * Checks under Robolectric that the thread manager the engine boot creates is the one
 * ServiceLocator hands out, and that it runs runnables on the GL thread. It also checks that,
 * asked from another thread, it runs UI work on the main looper and calls the engine back there
 * with its handle. Once the activity is destroyed, a GL runnable is dropped and an error is logged
 * under the tag Threads.
 */
package com.zf3.threads;

import static org.junit.Assert.*;

import android.os.Looper;

import com.zaldelix.cats.CATSActivity;
import com.zf.Game;
import com.zf3.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.EngineBoot;
import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidThreadManagerTest {
    @Test
    public void runnablesReachGlAndMainThreadsAndUiCallbackReachesEngine() throws Exception {
        ActivityController<CATSActivity> c = Game.launch(null);
        EngineBoot.boot();
        IThreadManager t = ServiceLocator.instance().get(IThreadManager.class);
        // Since boot's manager is the registered one, the calls below on t and on
        // EngineBoot.threads reach the same object.
        assertSame(EngineBoot.threads, t);
        // Slot 0 takes the name of the thread the GL runnable ran on, slot 1 that of the UI
        // runnable.
        String[] ran = new String[2];
        CountDownLatch gl = new CountDownLatch(1);
        t.runOnGLThread(() -> {
            ran[0] = Thread.currentThread().getName();
            gl.countDown();
        });
        assertTrue(gl.await(2, TimeUnit.SECONDS));
        assertTrue(ran[0], ran[0].startsWith("GLThread"));

        Thread engine = new Thread(() -> {
            t.runOnUIThread(() -> ran[1] = Thread.currentThread().getName());
            EngineBoot.threads.requestUICallback();
        });
        engine.start();
        engine.join();
        // Runs on this test thread what the engine thread posted to the main looper, so the UI
        // runnable and the callback below happen here.
        ShadowLooper.idleMainLooper();
        String main = Looper.getMainLooper().getThread().getName();
        assertEquals(main, ran[1]);
        EngineLog.Call call = EngineLog.await("fetchAndRunQueuedUIOperations", 2000);
        assertEquals(EngineBoot.HANDLE, call.args[0]);
        assertEquals(main, call.thread);

        // once the game is gone there is no GL view: the runnable is dropped and the engine told
        EngineBoot.runTrappingExit(c::destroy);
        // Drops the calls logged so far, so that only an error from the next call can satisfy the
        // await.
        EngineLog.clear();
        EngineBoot.threads.runOnGLThread(() -> ran[0] = "ran");
        assertEquals("Threads", EngineLog.await("logError", 1000).args[0]);
        // Leaves time for the runnable to run had it been queued, so the check below can fail.
        Thread.sleep(100);
        assertNotEquals("ran", ran[0]);
    }
}
