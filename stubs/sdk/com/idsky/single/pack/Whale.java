// Stand-in for the Whale channel SDK (init, sign-in, billing, exit dialog, app and activity hooks).
package com.idsky.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.idsky.single.pack.entity.LoginInfo;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;

import java.util.UUID;

public class Whale {
	public interface WhaleCallBack {
		void onSucceeded(String response);

		void onFailed(int errorCode, String response);
	}

	public interface WhaleCommonListener {
		void onSucceed(Object result);

		void onFailed(int error, String errorMsg);

		void onCanceled();
	}

	public interface ExitCallback {
		void onExitConfirmed();

		void onExitCanceled();
	}

	public interface WhaleLoginListener {
		void onLoginSuccess(UserInfo userInfo);

		void onCancel();

		void onLoginFailed(int code, String message);

		void onLoginOut();
	}

	public static class UserInfo extends com.idsky.single.pack.entity.UserInfo {
	}

	private static WhaleCallBack initListener;
	private static WhaleLoginListener loginListener;
	private static LoginInfo loginInfo;
	/** The signed-in player, null when signed out. */
	static UserInfo player;
	private static int payCode = -1;

	/** For tests: the code channelPay answers from now on (-1, unpaid, until a test sets it). */
	public static void setPayCode(int code) {
		payCode = code;
	}

	public static void setInitListener(WhaleCallBack listener) {
		initListener = listener;
	}

	/** Succeeds with the channel id when the settings file names one. */
	public static void initialize(Activity activity) {
		String channel = Extend.getChannelId(activity);
		if (channel != null) {
			initListener.onSucceeded(channel);
		} else {
			initListener.onFailed(-1, "no channel_id in sdk.properties");
		}
	}

	public static void setWhaleLoginListener(WhaleLoginListener listener) {
		loginListener = listener;
	}

	public static void setLoginInfo(Activity activity, LoginInfo info) {
		loginInfo = info;
	}

	public static void login(Activity activity) {
		if (loginInfo == null) {
			loginListener.onLoginFailed(-1, "no login info set");
		} else {
			signIn(activity, loginInfo.loginType);
		}
	}

	public static void guestLogin(Activity activity) {
		signIn(activity, 0);
	}

	/** Signs in the stand-in player of the login type (0: guest) with a fresh token and session. */
	private static void signIn(Activity activity, int loginType) {
		UserInfo u = new UserInfo();
		u.username = "player" + loginType;
		u.nickname = "Player " + loginType;
		u.openId = "openid" + loginType;
		u.token = UUID.randomUUID().toString();
		u.channelUserId = Extend.getChannelId(activity) + "_" + loginType;
		u.channelUserName = u.username;
		u.head = "";
		u.sessionId = UUID.randomUUID().toString();
		u.gameId = String.valueOf(10000 + loginType);
		u.loginStatus = 1;
		player = u;
		loginListener.onLoginSuccess(u);
	}

	public static void logout(Activity activity) {
		player = null;
		loginListener.onLoginOut();
	}

	public static void channelPay(Activity activity, int payType, String productId, String ext,
			PayResultListener listener) {
		long now = System.currentTimeMillis();
		listener.onPayNotify(new PayResult(payCode, payCode == 0 ? "paid" : "unpaid", productId, payType, 1,
				"W" + now, ext, now));
	}

	public static void showExit(Activity activity, final ExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitConfirmed();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExitCanceled();
					}
				})
				.show();
	}

	public static void onAppAttachBaseContext(Context context) {
	}

	public static void onAppCreate(Application application) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onNewIntent(Activity activity, Intent intent) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
