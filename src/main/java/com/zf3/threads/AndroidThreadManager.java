package com.zf3.threads;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

public class AndroidThreadManager implements IThreadManager
{
	private final long m_nativeInstance;

	public AndroidThreadManager(final long nativeInstance)
	{
		m_nativeInstance = nativeInstance;

		// Registers itself as the IThreadManager service so lookups find this instance.
		ServiceLocator.instance().set(IThreadManager.class, this);
	}

	//Request the UI thread to perform an UI callback
	synchronized public void requestUICallback()
	{
		// Binding to the main looper runs the posted callback on the UI thread, whatever thread
		// calls this.
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				fetchAndRunQueuedUIOperations(m_nativeInstance);
			}
		});
	}

	//Try to run a Runnable on the GL/render thread
	public void runOnGLThread(Runnable runnable)
	{
		GLSurfaceView glSurfaceView = ServiceLocator.instance().get(GLSurfaceView.class);

		// Without a registered GLSurfaceView the runnable is dropped and never runs; only an error
		// is logged.
		if(glSurfaceView != null)
		{
			glSurfaceView.queueEvent(runnable);
		}
		else
		{
			ZLog.taggedError(ZLog.TagThreads, "Failed to run operation on the GL thread.");
		}
	}

	//Try to run a Runnable on the UI thread
	public void runOnUIThread(Runnable runnable)
	{
		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(runnable);
	}

	private native void fetchAndRunQueuedUIOperations(final long nativeInstance);
}
