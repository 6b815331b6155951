/*
 * Exposes screen recording to native code by forwarding start and stop to CATSActivity on the UI
 * thread and passing state back through the native stateChanged. The constructor takes the
 * activity and thread manager from ServiceLocator, so both must be registered before it is built.
 * isRecording and isWidgetBasedControlAvailable always return false.
 */
package com.talvetro.cats;

import android.annotation.TargetApi;
import android.os.Build;

import com.zaldelix.cats.CATSActivity;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

public class LdScreenRecorder
{

	//============================================
	// Constants
	//============================================
	private static final int CAPTURE_OVERLAY_STATE_UNKNOWN = 0;

	//============================================
	// Request codes
	//============================================
	private static final int RC_UNUSED = 10001;

	//============================================
	// Members
	//============================================
	private final CATSActivity m_activity;
	private final IThreadManager m_threadManager;	

	//============================================
	// Interface
	//============================================
	public LdScreenRecorder()
	{
		// The cast requires the registered activity to be a CATSActivity; otherwise construction
		// throws ClassCastException.
		m_activity = (CATSActivity)ServiceLocator.instance().getActivity();
		m_threadManager = ServiceLocator.instance().get(IThreadManager.class);
	}

	public void cleanup()
	{
		m_threadManager.runOnUIThread(new Runnable() {
			public void run()
			{	
			}
		});
	}

	public boolean isAvailable()
	{
		// True on API 21 and above, although startRecording is marked for API 23.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public boolean isRecording()
	{
		return false;
	}

	public boolean isWidgetBasedControlAvailable()
	{
		return false;
	}

	public void nativeStateChanged(final int newState)
	{
		// The state from native code is sent back to it on the GL thread, not on the caller's
		// thread.
		m_threadManager.runOnGLThread(new Runnable() {
			public void run() 
			{
				LdScreenRecorder.this.stateChanged(newState);
			}
		});
	}

	public void onApiClientConnected()
	{
		m_threadManager.runOnUIThread(new Runnable() {
			public void run()
			{
			}
		});
	}

	//============================================
	// Actions with screen recorder
	//============================================
	public void showShare()
	{
	}

	public void showWidget()
	{
		m_threadManager.runOnUIThread(new Runnable() {
			public void run()
			{
			}
		});
	}


    @TargetApi(Build.VERSION_CODES.M)
	public void startRecording()
	{
		m_threadManager.runOnUIThread(new Runnable() {
			public void run()
			{
				m_activity.startRecord(LdScreenRecorder.this);
			}
		});
	}

	public void stopRecording()
	{
		// State is reset to 0 at once on the calling thread, before the activity stops recording
		// on the UI thread, so native code sees the change without waiting for the stop.
		stateChanged(CAPTURE_OVERLAY_STATE_UNKNOWN);

		m_threadManager.runOnUIThread(new Runnable() {
			public void run()
			{
				m_activity.stopRecord();
			}
		});
	}

	//============================================
	// Native callbacks
	//============================================
	private native void stateChanged(int state);
}
