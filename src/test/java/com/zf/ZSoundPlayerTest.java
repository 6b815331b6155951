/*
 * Tests ZSoundPlayer under Robolectric, with Pool replacing SoundPool: it numbers loaded sounds
 * and played streams from 1 and logs each play, stop, pause and resume. Every MediaPlayer made is
 * kept in players and reports a 1000 ms duration. setUp loads ids 1 and 2 as pool sounds and id 3
 * as music, which plays through a MediaPlayer. Playing runs on the stream manager's executor, so
 * idle() waits for its queued tasks before the log is read. The tests cover phone calls pausing
 * and resuming playback, reuse of the 18 stream slots and stops, and which requests outlive a
 * manual suspend.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.telephony.TelephonyManager;

import com.zaldelix.cats.CATSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZSoundPlayerTest.Pool.class)
public class ZSoundPlayerTest {
    /** A sound pool that numbers sounds and streams (the native one is absent) and logs each call. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        /**
         * Synchronized because the executor thread writes it while the test thread reads it.
         */
        static final List<String> log = Collections.synchronizedList(new ArrayList<>());
        /**
         * Reset in setUp; load returns 1, 2, ... and each play the next stream id.
         */
        static int sounds, streams;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            return ++sounds;
        }

        @Implementation
        protected synchronized int _play(int id, float l, float r, int p, int loop, float rate, int piid) {
            // Logs sound id, loop count and left volume, for example "play 1 -1 0.7".
            log.add("play " + id + " " + loop + " " + l);
            return ++streams;
        }

        @Implementation
        protected void stop(int stream) {
            log.add("stop " + stream);
        }

        @Implementation
        protected void autoPause() {
            log.add("autoPause");
        }

        @Implementation
        protected void autoResume() {
            log.add("autoResume");
        }
    }

    // an uncompressed asset of the platform, opened as the game opens its sounds
    static final String SND = "images/clock_font.png";
    final List<MediaPlayer> players = new ArrayList<>();
    ZSoundPlayer p;
    ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        Pool.log.clear();
        Pool.sounds = Pool.streams = 0;
        // Every source lasts 1000 ms and is prepared without delay, which the timing below depends
        // on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(mp));
        // The call tests drive the phone's call state, which the player follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CATSActivity a = Game.launch();
        p = (ZSoundPlayer) a.view.getJNIManager().get(ZView.SoundPlayerJNIKey);
        phone = shadowOf(a.getSystemService(TelephonyManager.class));
        // Type 0 loads a pool sound; the type 1 load of id 3 is the music, so players.get(0) is
        // its player.
        p.load(1, 0, SND);
        p.load(2, 0, SND);
        p.load(3, 1, SND);
    }

    /** Waits until the sound tasks queued so far have run. */
    void idle() throws Exception {
        // Reaches streamManager's executor through reflection to know when playback tasks are
        // done.
        Field f = ZSoundPlayer.class.getDeclaredField("streamManager");
        f.setAccessible(true);
        Object m = f.get(p);
        f = m.getClass().getDeclaredField("m_executor");
        f.setAccessible(true);
        ThreadPoolExecutor x = (ThreadPoolExecutor) f.get(m);
        // Waits until every task scheduled so far has completed.
        while (x.getCompletedTaskCount() < x.getTaskCount()) {
            Thread.sleep(5);
        }
    }

    @Test
    public void callSuspendsMusicAndSoundsAndResumesThem() throws Exception {
        // Loop count 2 means two plays in all, as the check at the end shows.
        p.play(3, 2, 1f);
        ShadowMediaPlayer music = shadowOf(players.get(0));
        assertEquals(STARTED, music.getState());
        p.setVolume(3, 0.5f);
        assertEquals(0.5f, music.getLeftVolume(), 0);
        EngineLog.clear();

        // A ringing phone pauses the engine, the music and the pool.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNotNull(EngineLog.await("nativeOnPause", 2000));
        assertEquals(PAUSED, music.getState());
        // Looping effect requests made during the call are not played at once; they are played
        // once the call ends.
        p.play(1, -1, 0.7f);
        idle();
        assertEquals(List.of("autoPause"), Pool.log);

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(EngineLog.await("nativeOnResume", 2000));
        idle();
        assertEquals(List.of("autoPause", "autoResume", "play 1 -1 0.7"), Pool.log);
        assertEquals(STARTED, music.getState());
        // played twice in all, then it ends
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(STARTED, music.getState());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(PLAYBACK_COMPLETED, music.getState());
        p.setVolume(3, 1f);
    }

    @Test
    public void streamsAreReusedOldestNonLoopingFirstAndStopsCounted() throws Exception {
        p.play(1, -1, 1f);
        idle();
        // Stream 1 loops; these 18 one-shots get streams 2 to 19.
        for (int i = 0; i < 18; i++) {
            p.play(2, 0, 1f);
            idle();
        }
        // 19 streams for 18 slots: the oldest that does not loop (2) goes
        assertEquals("stop 2", Pool.log.get(Pool.log.size() - 1));
        Pool.log.clear();
        // stop(2, 2) stops the two oldest live streams of sound 2, 3 and 4, since 2 was already
        // replaced; stop(1, 1) stops stream 1.
        p.stop(2, 2);
        p.stop(1, 1);
        assertEquals(List.of("stop 3", "stop 4", "stop 1"), Pool.log);
        Pool.log.clear();
        p.stopAllEffects();
        // Of 18 live streams, 3 were just stopped, so 15 effect streams are stopped.
        assertEquals(15, Pool.log.size());
        p.play(3, 0, 1f);
        p.stop(3, 1);
        // Stopping the music moves its player to END.
        assertEquals(END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void onlyLoopingRequestsOutliveSuspendAndCallEndKeepsManualSuspend() throws Exception {
        // After a manual suspend, the looping request is held while the three-loop and one-shot
        // requests are dropped.
        p.suspend();
        p.play(1, -1, 1f);
        p.play(1, 3, 1f);
        p.play(2, 0, 1f);
        p.stop(1, 1);
        idle();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The only pool call is the one from the manual suspend; the call adds none, and its end
        // does not resume.
        assertEquals(List.of("autoPause"), Pool.log);
        p.resume();
        idle();
        // Only resume() resumes the pool and plays the held looping request.
        assertEquals(List.of("autoPause", "autoResume", "play 1 -1 1.0"), Pool.log);
    }
}
