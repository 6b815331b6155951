/*
 * Drives the engine's video player through its ZVideoPlayer registered in the game view's JNI
 * manager, then opens the ZVideoActivity it started and checks the movie URI, playback state,
 * muting and the result handed back to the engine. play() is shared by both halves of the test and
 * overwrites the started, video and view fields each time it runs, so assertions after a call
 * always read the latest activity.
 */
package com.zf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.calmenia.talvetro.R;
import com.zaldelix.cats.CATSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZVideoActivityTest {
    Intent started;
    ZVideoActivity video;
    ShadowVideoView view;

    /** Plays as the engine does and opens the activity started; true if the prepared movie is muted. */
    boolean play(CATSActivity game, boolean mute) {
        ((ZVideoPlayer) game.view.getJNIManager().get(ZView.VideoPlayerJNIKey)).play("intro.mp4", mute);
        // Runs queued main-looper work so the request to start the activity has been made before
        // it is read from the game's shadow.
        ShadowLooper.idleMainLooper();
        started = shadowOf(game).getNextStartedActivityForResult().intent;
        video = Robolectric.buildActivity(ZVideoActivity.class, started).setup().get();
        view = shadowOf((VideoView) video.findViewById(R.id.video_player));
        // A fresh player is set to full volume and handed to the prepared listener; if the
        // activity mutes it, both channels read back as zero.
        MediaPlayer mp = new MediaPlayer();
        mp.setVolume(1f, 1f);
        view.getOnPreparedListener().onPrepared(mp);
        return shadowOf(mp).getLeftVolume() == 0 && shadowOf(mp).getRightVolume() == 0;
    }

    @Test
    public void movieShownMutedAndItsEndReachesTheEngine() throws Exception {
        CATSActivity game = Game.launch();
        assertTrue(play(game, true));
        assertEquals("android.resource://com.calmenia.talvetro.huawei/raw/intro", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        view.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());

        // Hands the activity's result code back to the game activity, which must then lead to
        // nativePlaybackFinished on a thread named GLThread within two seconds.
        shadowOf(game).receiveResult(started, shadowOf(video).getResultCode(), null);
        EngineLog.Call c = EngineLog.await("nativePlaybackFinished", 2000);
        assertNotNull(c);
        assertTrue(c.thread.startsWith("GLThread"));

        // A second play without mute must leave the prepared player at full volume.
        assertFalse(play(game, false));
    }
}
