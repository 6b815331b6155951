/*
 * Tests the screen recording flow in CATSActivity. With audio and camera permissions, starting
 * prepares a MediaRecorder that writes a numbered mp4 into a CATS folder on external storage, then
 * opens the system capture prompt for a result. State changes reach the engine as stateChanged
 * calls, read through EngineLog. Without the permissions it shows a toast and reports state 2
 * without prompting.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaRecorder;
import android.os.Environment;

import com.zaldelix.cats.CATSActivity;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

import standin.EngineBoot;
import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class LdScreenRecorderTest {
    private CATSActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Game.boot();
    }

    /**
     * Reads a private field of the booted activity, since the path and recorder are not exposed
     * any other way.
     */
    private Object field(String name) throws Exception {
        Field f = CATSActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    /**
     * Returns the first argument of the next stateChanged call, or null if none comes within five
     * seconds.
     */
    private static Object state() throws Exception {
        EngineLog.Call c = EngineLog.await("stateChanged", 5000);
        return c == null ? null : c.args[0];
    }

    /**
     * startRecording posts its work, so the main looper is idled before looking for the prompt. A
     * null result means no activity was started for a result.
     */
    private ShadowActivity.IntentForResult start() {
        EngineBoot.recorder.startRecording();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startPromptsForCaptureIntoAPreparedRecorder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Registers the system activity that shows the capture prompt, so the prompt intent has an
        // activity to start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.systemui",
                "com.android.systemui.media.MediaProjectionPermissionActivity"));
        ShadowActivity.IntentForResult prompt = start();
        assertNotNull(prompt);
        String path = (String) field("recordPath");
        File dir = new File(Environment.getExternalStorageDirectory(), "CATS");
        // The path must be the CATS directory plus cats_, digits and .mp4, for example
        // CATS/cats_12345.mp4. The directory must already exist.
        assertTrue(path, Pattern.matches(Pattern.quote(dir.getPath()) + "/cats_\\d+\\.mp4", path));
        assertTrue(dir.isDirectory());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field("mediaRecorder"));
        // The recorder is already prepared before the player answers the prompt. It writes to that
        // path from a surface source at 960 by 544.
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder.getState());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(960, recorder.getVideoWidth());
        assertEquals(544, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        // while the prompt is open a second start is ignored
        assertNull(start());

        // the player refuses the capture: the engine hears 2 and a later start prompts again
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, state());
        assertNotNull(start());
        // Stopping reports state 0 synchronously on the caller's thread. That is why it is read
        // with a zero wait and its thread name matches the test's.
        EngineBoot.recorder.stopRecording(); // the reset reaches the engine at once, on this thread
        EngineLog.Call reset = EngineLog.await("stateChanged", 0);
        assertEquals(0, reset.args[0]);
        assertEquals(Thread.currentThread().getName(), reset.thread);
    }

    @Test
    public void withoutPermissionItToastsAndReportsWithoutPrompting() throws Exception {
        assertNull(start());
        // Without granted permissions no prompt is started: the engine hears 2, and the toast text
        // below is shown.
        assertEquals(2, state());
        assertEquals("您已禁用录音权限或无法使用录屏功能。", ShadowToast.getTextOfLatestToast());
    }
}
