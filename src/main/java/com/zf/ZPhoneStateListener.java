/*
 * Tracks whether a call is under way and notifies the view and the sound player only on
 * transitions. Ringing followed by off-hook gives one callStarted, and the return to idle gives
 * one callFinished.
 */
package com.zf;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Suspends the renderer and the sounds while a call rings or is off-hook, and resumes both once
 * the phone is idle again.
 */
public class ZPhoneStateListener extends PhoneStateListener {
	private final ZView view;
	private final ZSoundPlayer soundPlayer;
	private volatile boolean callActive = false;

	public ZPhoneStateListener(ZView view, ZSoundPlayer soundPlayer) {
		this.view = view;
		this.soundPlayer = soundPlayer;
	}

	public boolean isCallActive() {
		return callActive;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// An idle report while no call is under way changes nothing.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (callActive) {
				callActive = false;
				view.callFinished();
				soundPlayer.callFinished();
			}
		} else if (!callActive) {
			callActive = true;
			view.callStarted();
			soundPlayer.callStarted();
		}
	}
}
