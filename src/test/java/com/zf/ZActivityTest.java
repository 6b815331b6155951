/*
 * Launches the game activity through an ActivityController and checks how it reads push extras
 * from launch and new intents, handles keys, saves and restores state, and forwards accelerometer
 * events. Effects are read from ZPushes' static fields and from native calls recorded in
 * EngineLog. EngineShadows.ZRenderer.backHandled sets the engine's answer to back. tearDown resets
 * that answer and destroys the activity inside EngineBoot.runTrappingExit.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaldelix.cats.CATSActivity;
import com.zf.pushes.ZPushes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.EngineBoot;
import standin.EngineLog;
import standin.EngineShadows;

@RunWith(RobolectricTestRunner.class)
public class ZActivityTest {
    private ActivityController<CATSActivity> c;

    @After
    public void tearDown() {
        // The flag is static, so it is reset to keep one test's answer from reaching the next.
        EngineShadows.ZRenderer.backHandled = false;
        if (c != null) {
            EngineBoot.runTrappingExit(c::destroy);
        }
    }

    /**
     * A push intent as the activity reads it; the message is always the title plus " msg".
     */
    private static Intent push(int type, int id, String title) {
        return new Intent().putExtra("isPush", true).putExtra("pushType", type).putExtra("requestCode", id)
                .putExtra("title", title).putExtra("message", title + " msg");
    }

    private static void assertPush(int type, int id, String title, String message) {
        assertEquals(type, ZPushes.pushType);
        assertEquals(id, ZPushes.pushId);
        assertEquals(title, ZPushes.pushTitle);
        assertEquals(message, ZPushes.pushMessage);
    }

    @Test
    public void launchPushSetsZPushesAndPlainIntentResetsThem() {
        // Local's ordinal is 1, as assertPush checks.
        c = Game.launch(push(ZPushes.PushType.Local.ordinal(), 7, "Gift"));
        assertPush(1, 7, "Gift", "Gift msg");
        // An intent without isPush resets the push to type 0, id -1 and empty strings.
        c.newIntent(new Intent().putExtra("title", "not a push"));
        assertPush(0, -1, "", "");
    }

    @Test
    public void pushByNewIntentWinsOverTheHandledLaunchPush() {
        c = Game.launch(push(1, 7, "Old"));
        c.newIntent(push(2, 9, "New"));
        assertPush(2, 9, "New", "New msg");
        // An isPush intent with no other extras also resets, but leaves title and message null
        // rather than empty.
        c.newIntent(new Intent().putExtra("isPush", true));
        assertPush(0, -1, null, null);
    }

    private boolean key(int action, int code) {
        // Returns whether the activity consumed the event.
        return c.get().dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void keysAndStateReachRendererAsHandled() throws Exception {
        c = Game.launch(null);
        // back up without its down: default handling, the engine is not asked
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertNull(EngineLog.await("nativeBackPressed", 300));
        // engine handles back: the game stays
        EngineShadows.ZRenderer.backHandled = true;
        // Back down is consumed; the engine is asked only on back up.
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertNotNull(EngineLog.await("nativeBackPressed", 2000));
        // Gives the activity time to act on the engine's answer before checking that it did not
        // finish.
        Thread.sleep(100);
        assertFalse(c.get().isFinishing());
        // menu and search are swallowed; menu goes to the engine on key up
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        assertNotNull(EngineLog.await("nativeMenuPressed", 2000));
        assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        // Search is consumed on both down and up, and no native is awaited for it.
        assertTrue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        // state: saved through the engine; an empty bundle is not restored
        Bundle b = new Bundle();
        c.saveInstanceState(b);
        // The very Bundle being saved is passed to nativeSaveState.
        assertSame(b, EngineLog.await("nativeSaveState", 1000).args[0]);
        c.restoreInstanceState(new Bundle());
        assertNull(EngineLog.await("nativeRestoreState", 300));
        b.putInt("level", 3);
        c.restoreInstanceState(b);
        // Once the bundle holds a value, restoring passes that same bundle to the engine.
        assertSame(b, EngineLog.await("nativeRestoreState", 1000).args[0]);
        // engine does not handle back: the game finishes
        EngineShadows.ZRenderer.backHandled = false;
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertNotNull(EngineLog.await("nativeBackPressed", 2000));
        // Polls for up to 100 × 20 ms = 2 s, since the finish follows the engine's answer rather
        // than the key event itself.
        for (int i = 0; i < 100 && !c.get().isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void accelerometerReachesTheEngineWhileResumed() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // The sensor is added before launch so the activity finds an accelerometer when it starts
        // listening.
        sensors.addSensor(accelerometer);
        c = Game.launch(null);
        float[] values = {0.5f, 9.8f, 0.1f};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build(), accelerometer);
        // The engine gets the event's values array and 0; assertArrayEquals compares the nested
        // float array by content.
        assertArrayEquals(new Object[] {values, 0}, EngineLog.expect("nativeSensorChanged", 1000).args);
        c.pause();
        // Pausing unregisters the activity as a sensor listener.
        assertFalse(sensors.hasListener(c.get()));
    }
}
