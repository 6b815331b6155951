/*
 * Wraps one prepared MediaPlayer over an asset's file range and replays it from the completion
 * callback until the play count runs out. The volume field is static, so a value set on one player
 * becomes the starting volume of every player created after it.
 */
package com.zf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one music file a set number of times.
 */
public class ZMusicPlayer implements MediaPlayer.OnCompletionListener {
	private static float volume = 1f;

	private final MediaPlayer player = new MediaPlayer();
	private int playsLeft = 1;

	public static float getVolume() {
		return volume;
	}

	public ZMusicPlayer(String path, AssetFileDescriptor descriptor) throws IOException {
		try {
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} finally {
			// Closed whether or not setDataSource succeeds, so the caller must not use the
			// descriptor afterwards.
			descriptor.close();
		}
		player.setOnCompletionListener(this);
		player.setVolume(volume, volume);
		player.prepare();
	}

	public void close() {
		player.release();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Counts down the plays. With a count of 3, the first two completions leave 2 and then 1
		// and restart from the beginning; the third leaves 0 and playback stops. The default of 1
		// plays once.
		if (--playsLeft > 0) {
			player.seekTo(0);
			player.start();
		}
	}

	public void pause() {
		player.pause();
	}

	/**
	 * The number of plays in all; ZSoundPlayer passes Integer.MAX_VALUE to repeat until stopped.
	 */
	public void setLoopCount(int count) {
		playsLeft = count;
	}

	public void setVolume(float value) {
		volume = value;
		player.setVolume(value, value);
	}

	public void start() {
		player.start();
	}

	public void stop() {
		player.stop();
	}
}
