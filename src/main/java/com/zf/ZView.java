/*
 * Abstract OpenGL ES 2.0 surface that loads the native library, then builds the Java-side services
 * and registers them in a ZJNIManager under the string keys below, for lookup by native code.
 * Activity callbacks are forwarded here: ZLifecycle components get pause, resume and destroy, and
 * native renderer calls are posted to the GL thread with queueEvent. Whether rendering runs
 * depends on three states together: active (between onResume and onPause), focused (window focus)
 * and the phone call state of the ZPhoneStateListener. The renderer field is not assigned in this
 * class, so a subclass must set it before touch, back, menu or state calls arrive.
 */
package com.zf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.store.BillingWrapper;

import com.zf.billing.ZBillingManager;
import com.zf.cloudstorage.ZCloudStorageInterface;
import com.zf.cloudstorage.ZFileStorage;
import com.zf.cloudstorage.ZNativeCloudStorageDelegate;
import com.zf.font.ZFontGeneratorFactory;
import com.zf.helpshift.ZHelpshift;
import com.zf.modules.device.ZSystemInfo;
import com.zf.pushes.ZPushes;
import com.zf.pushes.ZPushesLocalScheduler;
import com.zf.socialgamingnetwork.ZFacebook;
import com.zf.socialgamingnetwork.ZSocialGamingNetwork;
import com.zf.zbuild.ZFInit;
import com.zf3.core.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base view for input and rendering.
 * 
 */
public abstract class ZView extends GLSurfaceView {

	
	public final static String PushLocalScheduler = "pushLocalScheduler";
	public final static String ActivitiesJNIKey = "activities";
	public final static String BillingManagerJNIKey = "billing";
	public final static String EventDispatcherJNIKey = "eventDispatcher";
	public final static String FacebookJNIKey = "facebook";
	public final static String AnalyticsJNIKey = "analytics";
	public static final String FontGeneratorFactoryJNIKey = "fontGeneratorFactory";
	public static final String GameNetworkJNIKey = "gameNetwork";
	public static final String HelpshiftJNIKey = "helpshift";
	public static final String MygamezHelperJNIKey = "mygamez";
	public static final String PushManagerJNIKey = "pushManager";
	public static final String ReviewRequestJNIKey = "reviewRequest";
	public static final String SaveManagerJNIKey = "saveManager";
	public static final String SoundPlayerJNIKey = "soundPlayer";
	public static final String VideoPlayerJNIKey = "videoPlayer";
	public static final String YoutubeServiceJNIKey = "youtubeService";
	public static final String WebPlayerJNIKey = "webPlayer";
	public static final String WidgetAccessorJNIKey = "widgetAccessor";
	public static final String pushesGCMJNIKey = "pushesGCM";
	public static final String KeyboardManagerJNIKey = "keyboardManager";
	public static final String RewardsJNIKey = "rewards";
	
	static {
		// Prefer a replacement native library from /data/local/tmp, copied into the app data folder,
		// only on a debuggable system image (not "user"), where the shell may debug any app anyway.
		File new_lib = new File("/data/local/tmp/" + "/" + "libCATS.so");	
		// The copied library is used only when the file exists and the build type is not "user".
		if (new_lib.exists() && !"user".equals(Build.TYPE)) {
			try 
			{
				Log.e("zyp", "new2="+new_lib);
				String lib_path="";
				// Candidate data folders are tried in order, and the first one that exists
				// receives the copy.
				List<String> list = new ArrayList<String>();
				list.add("");
				list.add(".huawei");
				list.add(".baidu");
				
				for (String name : list) 
				{
					String libpath="/data/data/com.calmenia.talvetro"+name+"/";
					File file=new File(libpath);
					if (file.exists()) 
					{
						lib_path=libpath+"libCATS.so";
						try (FileInputStream sourceFile = new FileInputStream(new_lib);
								OutputStream destFile = new FileOutputStream(lib_path))
						{
							// Copies in 16 KB chunks until read reports end of stream.
							byte buffer[] = new byte[16*1024]; 
							int nb=0;                
							while ((nb = sourceFile.read(buffer)) > 0) 
							{
								destFile.write(buffer, 0, nb);
							}             
						}
						
						// Stops after the first existing folder, so only one copy is ever written.
						break;
					}
				}
				
				System.load(lib_path);
				Log.e("zyp", "new11="+lib_path);  
			} 
			catch (Exception e) 
			{
				// Any failure while copying or loading falls back to the library packaged with the
				// app.
				Log.e("zyp",e.toString());
				System.loadLibrary("CATS");
			}
			catch (UnsatisfiedLinkError e) {
				System.loadLibrary("CATS");
			}
		}
		else {
			Log.e("zyp", "old");
			System.loadLibrary("CATS");
		}
	}

	protected FragmentActivity activity;
	protected RelativeLayout mainLayout;
	protected ZRenderer renderer;
	protected ZJNIManager jniManager;
	protected ZAnalytics analytics;
	protected ZBillingManager billingManager;
	protected ZFontGeneratorFactory fontGeneratorFactory;
	protected ZSocialGamingNetwork gameNetwork;

	private final ZPreferences prefs;
	private ZPhoneStateListener phoneStateListener;
	protected ArrayList<ZLifecycle> lifecycle = new ArrayList<ZLifecycle>();
	protected ArrayList<ZOnActivityResultListener> onActivityResultListeners = new ArrayList<ZOnActivityResultListener>();

	private boolean focused = false;
	private boolean active = true;

	@SuppressLint("NewApi")
	public ZView(FragmentActivity activity, RelativeLayout mainLayout) {
		super(activity);

		this.activity = activity;
		this.mainLayout = mainLayout;

		// An opaque surface, so nothing behind the GL view shows through.
		this.getHolder().setFormat(PixelFormat.OPAQUE);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Keeps the EGL context across pause on API 11 and later, so native GL resources
				// need not be rebuilt on resume; a failure is only logged.
				setPreserveEGLContextOnPause(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Create an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);

		// RGBA8888 with 16-bit depth and 8-bit stencil.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		// The activity, this view and the layout go into the ServiceLocator before any of the
		// services below are built.
		ServiceLocator.instance().setActivity(activity);
		ServiceLocator.instance().set(GLSurfaceView.class, this);
		ServiceLocator.instance().set(RelativeLayout.class, mainLayout);

		ZFInit.init();

		jniManager = new ZJNIManager();

		boolean useBlitzModule = false;
		if (useBlitzModule) {
			jniManager.put(WidgetAccessorJNIKey, null);
		}

		// General initializations
		ZEventDispatcher eventDispatcher = new ZEventDispatcher(activity);
		jniManager.put(EventDispatcherJNIKey, eventDispatcher);

		ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
		phoneStateListener = new ZPhoneStateListener(this, soundPlayer);
		// Without READ_PHONE_STATE the listener is created but never registered for call events,
		// while onPause and onResume still ask it whether a call is active.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager phoneManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		jniManager.put(SoundPlayerJNIKey, soundPlayer);

		ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
		jniManager.put(VideoPlayerJNIKey, videoPlayer);

		ZActivities activities = new ZActivities(activity);
		jniManager.put(ActivitiesJNIKey, activities);

		// ZSystemInfo and ZPreferences come from the ServiceLocator rather than being built here;
		// prefs is what getPreferences returns.
		ZSystemInfo systemInfo = ServiceLocator.instance().get(ZSystemInfo.class);

		prefs = ServiceLocator.instance().get(ZPreferences.class);

		// Lifecycle components are called in the order they are added, so ZPushes always hears
		// pause, resume and destroy before analytics.
		lifecycle.add(new ZPushes());

		// Cloud Storage
		boolean useInAppStorage = false;
		ZFileStorage fileStorage = !useInAppStorage ? new ZFileStorage(this, new ZNativeCloudStorageDelegate()) : null;
		jniManager.put(SaveManagerJNIKey, fileStorage);

		// Facebook
		ZFacebook facebook = new ZFacebook(activity, this);
		// Activity results reach listeners in insertion order, and the first one that returns true
		// ends the dispatch.
		onActivityResultListeners.add(facebook);
		jniManager.put(FacebookJNIKey, facebook);

		this.analytics = new ZAnalytics(activity, systemInfo, prefs);
		jniManager.put(AnalyticsJNIKey, this.analytics);
		lifecycle.add(this.analytics);

		// Fonts
		fontGeneratorFactory = new ZFontGeneratorFactory();
		jniManager.put(FontGeneratorFactoryJNIKey, fontGeneratorFactory);

		// Game Network
		if (gameNetwork != null) {
			jniManager.put(GameNetworkJNIKey, gameNetwork);
		}

		// Billing
		if (billingManager != null) {
			jniManager.put(BillingManagerJNIKey, new BillingWrapper(billingManager));
		}

		ZReviewRequest reviewRequest = new ZReviewRequest(activity, this);
		jniManager.put(ReviewRequestJNIKey, reviewRequest);

		// Local Scheduler
		ZPushesLocalScheduler pushesLocalScheduler = new ZPushesLocalScheduler(activity);
		jniManager.put(PushLocalScheduler, pushesLocalScheduler);

		ZKeyboardManager keyboardManager = new ZKeyboardManager(activity, this, mainLayout);
		jniManager.put(KeyboardManagerJNIKey, keyboardManager);

		// The help service is registered only when ZHelpshift.isSupported is true; otherwise
		// HelpshiftJNIKey has no entry.
		if (ZHelpshift.isSupported()) {
			ZHelpshift helpshift = new ZHelpshift(activity, this);
			jniManager.put(HelpshiftJNIKey, helpshift);
		}
	}

	public void addEvent(int event) {
		// The event dispatcher is always registered by the constructor, so this lookup never comes
		// back empty.
		ZEventDispatcher eventDispatcher = (ZEventDispatcher) jniManager.get(EventDispatcherJNIKey);
		eventDispatcher.addEvent(event);
	}

	public void callFinished() {
		// Calls that end while the activity is in the background do not resume rendering; onResume
		// decides that instead.
		if (active)
			resumeRenderer();
	}

	public void callStarted() {
		if (active) {
			pauseRenderer();
		}
	}

	public void finishJobs() {
		ZCloudStorageInterface zcsi = (ZCloudStorageInterface) jniManager.get(SaveManagerJNIKey);
		// The save manager may be null when in-app storage is chosen in the constructor, so the
		// flush is guarded.
		if (zcsi != null) {
			zcsi.flush();
		}
	}

	public ZJNIManager getJNIManager() {
		return jniManager;
	}

	public ZPreferences getPreferences() {
		return prefs;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ZOnActivityResultListener listener : onActivityResultListeners) {
			if (listener.onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}

	public void onBackPressed() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread; when native code does not consume the back press, the
				// activity is finished.
				boolean result = renderer.nativeBackPressed();
				if (!result) {
					activity.finish();
				}
			}
		});
	}

	public void onDestroy() {
		// The one-element array serves both as lock and as done flag shared with the GL thread.
		final boolean[] finished = new boolean[1];
		// Queued first, so the native destroy on the GL thread overlaps the Java teardown below.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (finished) {
					renderer.nativeOnDestroy();

					finished[0] = true;
					finished.notify();
				}
			}
		});
		
		TelephonyManager phoneManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		for (ZLifecycle component : lifecycle) {
			component.zOnDestroy();
		}
		
		ServiceLocator.instance().cleanup();
		
		// Wait until the native destroy has run on the GL thread.
		synchronized (finished) {
			// The loop covers the case where the GL thread set the flag before wait began; an
			// interrupt is swallowed and waiting continues.
			while (finished[0] == false) {
				try {
					finished.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void onMenuPressed() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.nativeMenuPressed();
			}
		});
	}

	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onPause() {
		// Pauses only if rendering is running now: a call or a focus loss would already have
		// paused it, and a second pause is avoided.
		if (active && !phoneStateListener.isCallActive() && focused)
			pauseRenderer();

		// Cleared before components and the GL thread pause, so focus or call changes that come
		// later no longer resume rendering.
		active = false;
		for (ZLifecycle component : lifecycle) {
			component.zOnPause();
		}
		super.onPause();
	}

	public void onRestart() {

	}

	@Override
	public void onResume() {
		for (ZLifecycle component : lifecycle) {
			component.zOnResume();
		}

		// super.onResume restarts the GL thread, so the resume event queued below can run.
		super.onResume();

		// Resumes only if onPause left rendering paused and neither a call nor missing focus
		// should keep it paused.
		if (!active && !phoneStateListener.isCallActive() && focused)
			resumeRenderer();

		active = true;
	}

	public void onSensorChanged(SensorEvent sensorEvent, int rotation) {
		renderer.onSensorChanged(sensorEvent, rotation);
	}

	public void onStart() {
		this.analytics.onStart();
	}

	public void onStop() {
		this.analytics.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Touch handling is handed to the renderer, which also owns the touch queue cleared on
		// pause.
		return renderer.onTouchEvent(motionEvent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		focused = hasWindowFocus;
		// While active, gaining focus resumes and losing focus pauses; when not active, focus
		// changes are only recorded for onResume to use.
		if (active && focused) {
			resumeRenderer();
		}

		if (active && !focused) {
			pauseRenderer();
		}
	}

	public void pauseRenderer() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.nativeOnPause();
				// Touches queued before the pause are dropped, so they are not delivered once
				// rendering resumes.
				renderer.clearTouchQueue();
			}
		});
	}

	public void restoreState(Bundle bundle) {
		// Unlike pause and resume, state save and restore run directly on the calling thread, not
		// through queueEvent.
		renderer.nativeRestoreState(bundle);
	}

	public void resumeRenderer() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.nativeOnResume();
			}
		});
	}

	public void saveState(Bundle bundle) {
		renderer.nativeSaveState(bundle);
	}

	public void setDebugMenuEnabled(final boolean enabled) {
	}

	public void setIntentInterpreter(AbstractIntentInterpreter interpreter) {
		// Does nothing unless a ZWidgetAccessor is stored under WidgetAccessorJNIKey.
		ZWidgetAccessor widgetAccessor = (ZWidgetAccessor) jniManager.get(WidgetAccessorJNIKey);
		if (widgetAccessor != null) {
			widgetAccessor.setIntentInterpreter(interpreter);
		}
	}

	@Override
	public void setRenderer(Renderer renderer) {
		ZRenderer zrenderer = (ZRenderer) renderer;
		// The asset manager is set before super.setRenderer starts the GL thread, so native code
		// can read assets from the first frame; a renderer that is not a ZRenderer fails the cast.
		zrenderer.assetManager = activity.getResources().getAssets();
		super.setRenderer(renderer);
	}
}
