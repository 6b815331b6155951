/*
 * Bridges GLSurfaceView's renderer callbacks to native methods. The UI thread copies each touch
 * into a lock-free queue, and the GL thread drains that queue at the start of every frame,
 * delivering and recycling each copy before drawing. assetManager and jniManager must be set
 * before the surface is created, because onSurfaceCreated passes them to the engine.
 */
package com.zf;

import android.content.res.AssetManager;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface, the frames and the input to the engine. Touches arrive on the UI thread
 * and are queued for the GL thread, which delivers them before each frame.
 */
public class ZRenderer implements GLSurfaceView.Renderer {
	public AssetManager assetManager;
	public ZJNIManager jniManager;

	/**
	 * Holds copies made with MotionEvent.obtain; whoever polls an event from it must recycle that
	 * event.
	 */
	private final ConcurrentLinkedQueue<MotionEvent> touches = new ConcurrentLinkedQueue<MotionEvent>();

	public native boolean nativeBackPressed();

	public native void nativeMenuPressed();

	public native void nativeOnPause();

	public native void nativeOnResume();

	public native void nativeOnDestroy();

	public native void nativeSaveState(Bundle bundle);

	public native void nativeRestoreState(Bundle bundle);

	public native void nativeSurfaceCreated(AssetManager assetManager, ZJNIManager jniManager);

	public native void nativeSurfaceChanged(int width, int height);

	public native void nativeDrawFrame();

	/**
	 * The event is recycled when this returns.
	 */
	public native void nativeTouchEvent(MotionEvent event);

	public native void nativeSensorChanged(float[] values, int rotation);

	/**
	 * Drops pending touches without delivering them, recycling each copy so that none stays out of
	 * the pool.
	 */
	public void clearTouchQueue() {
		MotionEvent event;
		while ((event = touches.poll()) != null) {
			event.recycle();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		MotionEvent event;
		// Draining before nativeDrawFrame means this frame sees every touch queued before it
		// began; poll runs until the queue is empty, so a touch added during the drain is taken as
		// well.
		while ((event = touches.poll()) != null) {
			nativeTouchEvent(event);
			event.recycle();
		}
		nativeDrawFrame();
	}

	public void onSensorChanged(SensorEvent sensorEvent, int rotation) {
		nativeSensorChanged(sensorEvent.values, rotation);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated(assetManager, jniManager);
	}

	/**
	 * Runs on the UI thread: keeps a copy, since the view recycles the event it passed.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		touches.add(MotionEvent.obtain(motionEvent));
		return true;
	}
}
