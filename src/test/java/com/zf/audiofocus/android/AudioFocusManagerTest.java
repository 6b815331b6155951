/*
 * Exercises the AudioFocusManager created at engine boot against the shadow AudioManager, watching
 * the onStateChanged calls it makes to the engine. As the tests expect, 0 follows abandoning, 1
 * means requesting, 2 granted, 3 transient loss and 4 transient loss that allows ducking. Requests
 * run off the test thread, so each step waits for the next engine call instead of checking at
 * once. setUp shortens the retry period to 20 ms so retries come quickly.
 */
package com.zf.audiofocus.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import standin.EngineBoot;
import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusManagerTest {
    private AudioFocusManager focus;
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        audio = shadowOf((AudioManager) Game.boot().getSystemService(Context.AUDIO_SERVICE));
        focus = EngineBoot.audioFocus;
        focus.setRequestingPeriod(20);
    }

    /** The next state the engine hears, or null within the wait. */
    private static Object state(long ms) throws Exception {
        EngineLog.Call c = EngineLog.await("onStateChanged", ms);
        if (c == null) {
            return null;
        }
        assertEquals(EngineBoot.HANDLE, c.args[0]);
        return c.args[1];
    }

    @Test
    public void eachFocusChangeReachesTheEngine() throws Exception {
        focus.keepRequestFocus();
        assertEquals(1, state(5000)); // requesting
        assertEquals(2, state(5000)); // granted
        // The listener sent with the granted request is called directly, as the system would call
        // it on a focus change.
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(3, state(5000));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(4, state(5000));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(2, state(5000));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS); // asks again after a period
        assertEquals(1, state(5000));
        assertEquals(2, state(5000));
        focus.abandonFocus();
        assertEquals(0, state(5000));
        // Abandoning must hand back the same listener object that was registered.
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void withoutAPeriodFocusIsAskedOnce() throws Exception {
        // A period of 0 still yields one request, granted straight away.
        focus.setRequestingPeriod(0);
        focus.keepRequestFocus();
        assertEquals(1, state(5000));
        assertEquals(2, state(5000));
    }

    @Test
    public void pollingWaitsForSilenceAndStopsWhenAbandoned() throws Exception {
        // While music plays nothing is requested: after state 1 no further state comes within 300
        // ms and the shadow holds no focus request.
        audio.setIsMusicActive(true);
        focus.keepRequestFocus();
        assertEquals(1, state(5000));
        focus.setRequestingPeriod(30);
        assertNull(state(300));
        assertNull(audio.getLastAudioFocusRequest());
        audio.setIsMusicActive(false);
        assertEquals(2, state(5000));

        ShadowAudioManager.AudioFocusRequest granted = audio.getLastAudioFocusRequest();
        // The next request is refused, so after this loss the state stays at 1 while the manager
        // keeps retrying each period.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        granted.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(1, state(5000));
        // Waits up to about five seconds for a retry to replace the recorded request.
        for (int i = 0; i < 500 && audio.getLastAudioFocusRequest() == granted; i++) {
            Thread.sleep(10);
        }
        assertNotSame(granted, audio.getLastAudioFocusRequest()); // refused, still requesting
        assertNull(state(100));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertEquals(2, state(5000)); // the next try gets it

        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Music is active again so the new request is held back; after abandoning, silence must
        // bring no grant, showing polling has stopped.
        audio.setIsMusicActive(true);
        assertEquals(1, state(5000));
        focus.abandonFocus();
        assertEquals(0, state(5000));
        audio.setIsMusicActive(false);
        assertNull(state(300));
    }
}
