// Stand-in for the Whale SDK's extras: channel id from the settings, questionnaire, and sharing:
// to QQ through the QQ plug-in, to WeChat through WeChat's part (Whale.openWeixinEntry).
package com.idsky.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorribex.weixin.WeixinShareAbstract;
import com.idsky.single.pack.interfaces.IChannel;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Extend {
	/** User ids that have answered the questionnaire. */
	private static final Set<String> answered = new HashSet<String>();

	/** channel_id of the settings file, null when it cannot be read. */
	public static String getChannelId(Context context) {
		Properties settings = new Properties();
		try {
			InputStream in = context.getAssets().open("sdk.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		return settings.getProperty("channel_id");
	}

	/** A questionnaire waits for a signed-in player who has not answered it. */
	public static void isShowQuestionnaireView(Activity activity, Whale.WhaleCallBack callback) {
		if (Whale.player != null && !answered.contains(Whale.player.gameId)) {
			callback.onSucceeded(Whale.player.gameId);
		} else {
			callback.onFailed(-1, "no questionnaire");
		}
	}

	public static void showQuestionnaireView(Activity activity, final String userId,
			final Whale.WhaleCommonListener listener) {
		if (TextUtils.isEmpty(userId) || answered.contains(userId)) {
			listener.onFailed(-1, "no questionnaire for user " + userId);
			return;
		}
		new AlertDialog.Builder(activity).setMessage("Questionnaire")
				.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered.add(userId);
						listener.onSucceed(userId);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCanceled();
					}
				})
				.show();
	}

	/** WeChat's part answers 0 for a message with image bytes and an error otherwise. */
	public static void sendWeixinMessage(Activity activity, IChannel.WeixinMessage msg, Whale.WhaleCallBack callback) {
		boolean image = msg.image != null && msg.image.length > 0;
		Whale.openWeixinEntry(activity, image ? WeixinShareAbstract.ERR_OK : -1, image ? null : "no image to share",
				shareResult(callback));
	}

	public static void sendQQShareMessage(Activity activity, IChannel.QQShareMessage msg, Whale.WhaleCallBack callback) {
		Whale.qq.share(activity, msg.msgTitle, msg.msgSummary, msg.msgImage, shareResult(callback));
	}

	private static PluginResultHandler shareResult(final Whale.WhaleCallBack callback) {
		return new PluginResultHandler() {
			@Override
			public void onHandlePluginResult(PluginResult result) {
				if (result.getStatus() == PluginResult.Status.OK) {
					callback.onSucceeded(result.getMessage());
				} else {
					callback.onFailed(-1, result.getMessage());
				}
			}
		};
	}
}
