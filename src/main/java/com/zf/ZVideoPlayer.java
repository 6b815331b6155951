/*
 * Starts the video activity on the UI thread with request code 0, passing the movie path and the
 * mute flag as the "moviePath" and "mute" extras, so play can be called from a non-UI thread.
 */
package com.zf;

import android.app.Activity;
import android.content.Intent;

/**
 * The engine's video service. ZActivity.onActivityResult takes request code 0 as the end of
 * playback.
 */
public class ZVideoPlayer {
	protected final Activity activity;

	public ZVideoPlayer(Activity activity) {
		this.activity = activity;
	}

	/**
	 * moviePath names a raw resource with its extension, e.g. "intro.mp4".
	 */
	public void play(final String moviePath, final boolean mute) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, ZActivities.VIDEO_ACTIVITY);
				intent.putExtra("moviePath", moviePath);
				intent.putExtra("mute", mute);
				activity.startActivityForResult(intent, 0);
			}
		});
	}
}
