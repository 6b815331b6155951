/*
 * Full-screen activity that plays one video from the app's raw resources, named by the "moviePath"
 * intent extra, and finishes when playback completes, on any touch or on the back key. The
 * runnable from ZActivities.makeFullScreen is kept and run again whenever the window regains focus
 * or the system bars reappear, so full-screen mode comes back after the user reveals the bars. The
 * "mute" extra is read in onCreate but applied only in onPrepared, once the MediaPlayer exists.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.calmenia.talvetro.R;

public class ZVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private boolean mute;
	private Runnable immersiveRunnable = null;

	/**
	 * Called on playback finished.
	 */
	public static native void nativePlaybackFinished();

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setFullScreen() {
		immersiveRunnable = ZActivities.makeFullScreen(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView further down, or the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFullScreen();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// A visibility of 0 means no system UI flags remain set, i.e. the bars have
					// become visible, so full-screen mode is applied again.
					if (visibility == 0) {
						if (immersiveRunnable != null) {
							immersiveRunnable.run();
						}
					}
				}
			});
		}

		View root = View.inflate(this, R.layout.video_view, null);
		videoView = (VideoView) root.findViewById(R.id.video_player);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);
		videoView.requestFocus();
		setContentView(root);

		// Read before playback is prepared, so onPrepared always sees the final value.
		mute = getIntent().getBooleanExtra("mute", false);
		String moviePath = getIntent().getStringExtra("moviePath");
		// Raw resources are addressed without their extension, e.g. "intro.mp4" becomes "intro"; a
		// path without a dot makes lastIndexOf return -1 and substring throw.
		moviePath = moviePath.substring(0, moviePath.lastIndexOf('.'));
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + moviePath);
		videoView.setVideoURI(uri);
		videoView.start();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The volume can only be set on the MediaPlayer handed to this callback, which is why
		// muting waits until preparation.
		if (mute) {
			mp.setVolume(0f, 0f);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		videoView.start();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening search over the video.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any touch on the video counts as a skip and closes the activity.
		finish();
		return true;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (immersiveRunnable != null) {
				immersiveRunnable.run();
			}
		}
	}
}
