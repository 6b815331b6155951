// Stand-in for the Whale channel SDK (init, sign-in, billing, exit dialog, app and activity hooks)
// and the host of the channel plug-ins: it creates and initialises the plug-in of the settings'
// channel (huawei: Huawei), the QQ plug-in and Idswz, and hands them the game's login and purchase.
// WeChat can't be had here: its part is played by openWeixinEntry.
package com.idsky.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorribex.huawei.Huawei;
import com.dorribex.jo.idswz.Idswz;
import com.dorribex.tencent.qq.TencentUserPlugin;
import com.dorribex.weixin.WeixinShareAbstract;
import com.google.gson.Gson;
import com.idsky.single.pack.entity.LoginInfo;
import com.idsky.single.pack.notifier.LoginListener;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.sdk.lib.internal.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
	/** The plug-ins initialize made: the channel's (null for a channel without one), QQ's, and all of them. */
	private static Huawei channel;
	static TencentUserPlugin qq;
	private static final List<Plugin> plugins = new ArrayList<Plugin>();

	public static void setInitListener(WhaleCallBack listener) {
		initListener = listener;
	}

	/** Creates and initialises the plug-ins, then succeeds with the channel id of the settings. */
	public static void initialize(Activity activity) {
		String channelId = Extend.getChannelId(activity);
		if (channelId == null) {
			initListener.onFailed(-1, "no channel_id in sdk.properties");
			return;
		}
		plugins.clear();
		channel = "huawei".equals(channelId) ? new Huawei() : null;
		if (channel != null) {
			plugins.add(channel);
		}
		plugins.add(qq = new TencentUserPlugin());
		plugins.add(new Idswz());
		for (Plugin plugin : plugins) {
			plugin.initialize(activity.getApplicationContext());
		}
		initListener.onSucceeded(channelId);
	}

	public static void setWhaleLoginListener(WhaleLoginListener listener) {
		loginListener = listener;
	}

	public static void setLoginInfo(Activity activity, LoginInfo info) {
		loginInfo = info;
	}

	/** By the login type the game set: 201 QQ, 202 WeChat, 204 and 205 the channel plug-in. */
	public static void login(final Activity activity) {
		if (loginInfo == null) {
			loginListener.onLoginFailed(-1, "no login info set");
		} else if (loginInfo.loginType == 201) {
			qq.login(activity, null, loginResult(activity, 201));
		} else if (loginInfo.loginType == 202) {
			openWeixinEntry(activity, WeixinShareAbstract.ERR_OK, UUID.randomUUID().toString(), loginResult(activity, 202));
		} else if ((loginInfo.loginType == 204 || loginInfo.loginType == 205) && channel != null) {
			channel.login(activity, loginInfo.loginType, new LoginListener() {
				@Override
				public void onSuccess(com.idsky.single.pack.entity.UserInfo userInfo) {
					Gson gson = new Gson();
					loggedIn(activity, gson.fromJson(gson.toJson(userInfo), UserInfo.class));
				}

				@Override
				public void onFailed(int code, String message) {
					loginListener.onLoginFailed(code, message);
				}

				@Override
				public void onCancel() {
					loginListener.onCancel();
				}
			});
		} else {
			loginListener.onLoginFailed(-1, "no login for type " + loginInfo.loginType);
		}
	}

	public static void guestLogin(Activity activity) {
		signIn(activity, 0, UUID.randomUUID().toString());
	}

	/** A QQ or WeChat login's result: OK signs in its player with the token (QQ) or auth code (WeChat). */
	private static PluginResultHandler loginResult(final Activity activity, final int loginType) {
		return new PluginResultHandler() {
			@Override
			public void onHandlePluginResult(PluginResult result) {
				if (result.getStatus() == PluginResult.Status.OK) {
					Object data = result.getData();
					signIn(activity, loginType, data instanceof Map ? (String) ((Map<?, ?>) data).get("access_token")
							: result.getMessage());
				} else if (result.getStatus() == PluginResult.Status.CANCEL) {
					loginListener.onCancel();
				} else {
					loginListener.onLoginFailed(-1, result.getMessage());
				}
			}
		};
	}

	/**
	 * Signs in the SDK's player of the login type (0: guest) with the token and a fresh session,
	 * and stores its ids in the session as the channel login does.
	 */
	private static void signIn(Activity activity, int loginType, String token) {
		UserInfo u = new UserInfo();
		u.username = "player" + loginType;
		u.nickname = "Player " + loginType;
		u.openId = "openid" + loginType;
		u.token = token;
		u.channelUserId = Extend.getChannelId(activity) + "_" + loginType;
		u.channelUserName = u.username;
		u.head = "";
		u.sessionId = UUID.randomUUID().toString();
		u.gameId = String.valueOf(10000 + loginType);
		u.loginStatus = 1;
		SessionStore.getInstance().setValue(SessionStore.KEY_PLAYER_ID, u.channelUserId);
		SessionStore.getInstance().setValue("Userid", u.username);
		loggedIn(activity, u);
	}

	/** Tells the plug-ins that wait for a login, then reports the player. */
	private static void loggedIn(Activity activity, UserInfo u) {
		player = u;
		for (Plugin plugin : plugins) {
			if (plugin instanceof OnLoginListener) {
				((OnLoginListener) plugin).onUserLoggedIn(activity);
			}
		}
		loginListener.onLoginSuccess(u);
	}

	/**
	 * WeChat's part: opens the game's entry activity as WeChat does, with errCode and, for 0, the
	 * auth code (or nothing, for a share), else the error text; the entry hands the result to handler.
	 */
	static void openWeixinEntry(Activity activity, int errCode, String text, PluginResultHandler handler) {
		WeixinShareAbstract.resultHandler = handler;
		activity.startActivity(new Intent()
				.setClassName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXEntryActivity")
				.putExtra(WeixinShareAbstract.EXTRA_ERR_CODE, errCode)
				.putExtra(errCode == WeixinShareAbstract.ERR_OK ? WeixinShareAbstract.EXTRA_CODE
						: WeixinShareAbstract.EXTRA_ERR_STR, text));
	}

	public static void logout(Activity activity) {
		player = null;
		loginListener.onLoginOut();
	}

	/** Hands the purchase to the channel plug-in's pay, with ext as the game's order number. */
	public static void channelPay(Activity activity, int payType, String productId, String ext,
			PayResultListener listener) {
		channel.pay(activity, ext, productId, listener);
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
