/*
 * Launches CATSActivity through Game and checks what the engine sees. That covers the services
 * registered with the JNI manager by key, LdSdk set up with the activity as its context, the
 * DeviceStart analytics event, lifecycle and back-key calls, and deep links delivered on the GL
 * thread. Every launched controller is kept so tearDown can destroy it through
 * EngineBoot.runTrappingExit. A second instance must finish at once without a view and without
 * stopping the engine.
 */
package com.zaldelix.cats;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.talvetro.cats.LdSdk;
import com.zf.Game;
import com.zf.ZJNIManager;
import com.zf.ZRenderer;

import app.store.PreferencesLifecycle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.AnalyticsServer;
import standin.EngineBoot;
import standin.EngineLog;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class CATSActivityTest {
    /**
     * Controllers launched by the current test, all destroyed after it.
     */
    private final List<ActivityController<CATSActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<CATSActivity> c : started) {
            // Destroying the main instance ends the process, so each destroy runs inside
            // runTrappingExit.
            EngineBoot.runTrappingExit(c::destroy);
        }
    }

    private ActivityController<CATSActivity> launch(Intent intent) {
        ActivityController<CATSActivity> c = Game.launch(intent);
        started.add(c);
        return c;
    }

    @Test
    public void startRegistersServicesInitsSdkAndPassesEventsToRenderer() throws Exception {
        Servers.start();
        AnalyticsServer.clear();
        ActivityController<CATSActivity> c = launch(null);
        CATSActivity a = c.get();
        ZJNIManager jni = a.view.getJNIManager();
        // Each pair is a key and the simple class name expected under it. A missing service
        // compares null with the name and fails, with the pair as the message.
        for (String kv : ("activities=ZActivities analytics=ZAnalytics eventDispatcher=ZEventDispatcher "
                + "facebook=ZFacebook fontGeneratorFactory=ZFontGeneratorFactory helpshift=ZHelpshift "
                + "keyboardManager=ZKeyboardManager pushLocalScheduler=ZPushesLocalScheduler renderer=CATSRenderer "
                + "reviewRequest=ZReviewRequest saveManager=ZFileStorage soundPlayer=ZSoundPlayer "
                + "videoPlayer=ZVideoPlayer").split(" ")) {
            String[] p = kv.split("=");
            Object service = jni.get(p[0]);
            assertEquals(kv, p[1], service == null ? null : service.getClass().getSimpleName());
        }
        ZRenderer renderer = (ZRenderer) jni.get("renderer");
        // The renderer must share this same JNI manager and must have an asset manager set.
        assertSame(jni, renderer.jniManager);
        assertNotNull(renderer.assetManager);
        assertTrue(LdSdk.ins().getIsInitSucess());
        assertEquals("huawei", LdSdk.getChannelId());
        assertSame(a, LdSdk.ins().getContext());
        JSONObject start = null;
        // Polls up to 100 times at 50 ms, about five seconds, for the DeviceStart event sent at
        // start.
        for (int i = 0; i < 100 && start == null; i++) {
            for (Object e : AnalyticsServer.events()) {
                if (e instanceof JSONObject && "DeviceStart".equals(((JSONObject) e).optString("event"))) {
                    start = (JSONObject) e;
                }
            }
            Thread.sleep(50);
        }
        assertEquals("huawei", start.getString("channelId"));

        // Gaining window focus leads to nativeOnResume; pause and resume map to nativeOnPause and
        // nativeOnResume.
        c.windowFocusChanged(true);
        assertNotNull(EngineLog.await("nativeOnResume", 2000));
        c.pause();
        assertNotNull(EngineLog.await("nativeOnPause", 2000));
        c.resume();
        assertNotNull(EngineLog.await("nativeOnResume", 2000));
        // Back is sent as a down then an up event before nativeBackPressed is expected.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(EngineLog.await("nativeBackPressed", 2000));

        // a second instance finishes at once and its end leaves the game running
        ActivityController<CATSActivity> second = Robolectric.buildActivity(CATSActivity.class).setup();
        // A main instance already exists, so the second one finishes during create and never
        // builds its view.
        assertTrue(second.get().isFinishing());
        assertNull(second.get().view);
        // Destroying the extra instance must not reach nativeOnDestroy, and the preferences
        // wrapper must stay available.
        assertNull(EngineBoot.runTrappingExit(second::destroy));
        assertNull(EngineLog.await("nativeOnDestroy", 300));
        assertNotNull(PreferencesLifecycle.getWrapper());
    }

    @Test
    public void deepLinkReachesEngineOnGlThreadAtStartAndByNewIntent() throws Exception {
        String url = "bbattlesm://migrate?code=42";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The manifest must route a view intent with the bbattlesm scheme to CATSActivity.
        assertEquals(CATSActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        ActivityController<CATSActivity> c = launch(view);
        EngineLog.Call call = EngineLog.await("handleMigrationUrl", 2000);
        assertEquals(url, call.args[0]);
        assertTrue(call.thread, call.thread.startsWith("GLThread"));
        // A url that only contains the scheme text in its path is not passed on; only urls whose
        // own scheme is bbattlesm are.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/bbattlesm://x")));
        assertNull(EngineLog.await("handleMigrationUrl", 300));
        // The opaque form without slashes still counts, and it arrives unchanged.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bbattlesm:again")));
        call = EngineLog.await("handleMigrationUrl", 2000);
        assertEquals("bbattlesm:again", call.args[0]);
        assertTrue(call.thread.startsWith("GLThread"));
    }
}
