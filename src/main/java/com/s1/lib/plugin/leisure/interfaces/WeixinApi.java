/*
 * WeChat login, user info, share count and message sending, with results returned through
 * PluginResultHandler. The constants are type codes and the key names for the extras maps passed
 * to the map-taking sendWeixinMessage overloads.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

public interface WeixinApi {

	/**
	 * Share type codes, meant for the share_type key or the shareType argument.
	 */
	public static final int SHARE_TYPE_TEXT = 1;
	// 分享类型: Image
	public static final int SHARE_TYPE_IMAGE = 2;

	/**
	 * Message type codes for the msg_type key or msgType argument. The numbers overlap with the
	 * share types, so the key or argument decides what they mean.
	 */
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_IMAGE = 2;
	public static final int MSG_TYPE_WEB = 3;
	public static final int MSG_TYPE_MUSIC = 4;

	public static final String KEY_MSG_TYPE = "msg_type";

	public static final String KEY_SHARE_TYPE = "share_type";

	public static final String KEY_IS_INCLUDE_MSG = "is_include_msg";

	public static final String KEY_TITLE = "title";

	public static final String KEY_DESC = "desc";

	public static final String KEY_THUMB = "thumb";

	public static final String KEY_TEXT = "text";

	public static final String KEY_WEB_URL = "web_url";

	/**
	 * Image content can be given either as bytes under this key or as a URL under the next one.
	 */
	public static final String KEY_IMAGE_BYTE = "imageBYTE";

	public static final String KEY_IMAGE_URL = "image_url";

	void login(Activity activity, String appKey, PluginResultHandler handler);

	void getWeixinLoginAccessToken(PluginResultHandler handler);

	void getWXUserInfo(PluginResultHandler handler);

	void getWeixinShareCount(PluginResultHandler handler);

	void sendWeixinMessage(PluginResultHandler handler);

	/**
	 * Sends a red-package message for the given amount and option.
	 */
	void sendWXRedPackageMessage(int amount, int option, PluginResultHandler handler);

	void sendWeixinMessage(HashMap<String, Object> extRaws, PluginResultHandler handler);

	/**
	 * Here the types come as arguments and the map holds only content fields.
	 */
	void sendWeixinMessage(int msgType, int shareType, Map<String, Object> extRaws, PluginResultHandler handler);

	void sendWeixinMessage(int showType, String text, Map<String, Object> extRaws, PluginResultHandler handler);

	boolean isWXAppInstalled();

	boolean isSupport();

	boolean isWeixinTimelineSupported();
}
