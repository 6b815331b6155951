/*
 * Shows a three-button review prompt and reports the user's choice to native code. The dialog is
 * built and shown on the activity's UI thread, while each button press or cancel is queued onto
 * the GLSurfaceView's render thread before its native callback runs, so the shown native calls are
 * made only from that thread.
 */
package com.zf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class ZReviewRequest {

	private Activity 		activity = null;
	private GLSurfaceView	view = null;

//	native method
	private native void pressedRemindMeLater();
	/**
	 * Implemented in native code; calling them before the library that provides them is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private native void pressedYes();
	private native void pressedDontAsk();

	public ZReviewRequest(Activity activity, GLSurfaceView view) {
		this.activity 	= activity;
		this.view		= view;
	}

	public void showReviewRequest(final String title, final String message, final String remindLater, final String yes, final String dontAsk) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alertDialog = ZActivities.newAlertDialogBuilder(activity)
								.setTitle(title)
								.setMessage(message)
								.setPositiveButton(yes, new AlertDialog.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialogInterface, int i) {
								    	view.queueEvent(new Runnable() {
											@Override
											public void run() {
												// Accepting also calls pressedDontAsk, so the native
												// side receives both notifications, in this order.
												pressedYes();
												pressedDontAsk();
											}
										});
								    }
								})
								.setNeutralButton(remindLater, new AlertDialog.OnClickListener() {
									@Override
								    public void onClick(DialogInterface dialogInterface, int i) {
								    	view.queueEvent(new Runnable() {
											@Override
											public void run() {
												pressedRemindMeLater();
											}
										});
								    }
								})
								.setNegativeButton(dontAsk, new AlertDialog.OnClickListener() {
									@Override
								    public void onClick(DialogInterface dialogInterface, int i) {
								    	view.queueEvent(new Runnable() {
											@Override
											public void run() {
												pressedDontAsk();
											}
										});
								    }
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialogInterface) {
										// Dismissing the dialog without pressing a button is
										// reported the same way as remind-me-later.
										view.queueEvent(new Runnable() {
											@Override
											public void run() {
												pressedRemindMeLater();
											}
										});
									}
								})
								.create();

				// Widths are only known once the dialog has been laid out, so the check runs when
				// it is shown.
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						final AlertDialog dialog = (AlertDialog)dialogInterface;

						View rootView = dialog.getWindow().getDecorView();
						int windowWidth = rootView.getWidth();

						Button yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						// The required width is the positive button's right edge plus its right
						// padding and the decor view's side padding; for example, a right edge of
						// 600 with paddings 16, 24 and 24 gives 664, so a 640-wide window is
						// widened to 664.
						int buttonsMinWidth = yesButton.getRight() + yesButton.getPaddingRight() + rootView.getPaddingLeft() + rootView.getPaddingRight();
						if (windowWidth < buttonsMinWidth) {
							dialog.getWindow().setLayout(buttonsMinWidth, WindowManager.LayoutParams.WRAP_CONTENT);
						}
					}
				});

				alertDialog.show();
			}
		});
	}

}
