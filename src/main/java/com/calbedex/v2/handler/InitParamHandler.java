/*
 * Holds the ids that AssembleHandler copies into every event. Each stays null until init or
 * setGameUid sets it.
 */
package com.calbedex.v2.handler;

import android.content.Context;

/** Keeps the ids given to initApi and the game uid. */
public class InitParamHandler {
	static String masterId;
	static String appId;
	static String appKey;
	static String channelId;
	static String src;
	static String gameUid;

	/**
	 * The context is not used, and gameUid is left as it was, since only setGameUid changes it.
	 */
	public static void init(Context context, String masterId, String appId, String appKey, String channelId, String src) {
		InitParamHandler.masterId = masterId;
		InitParamHandler.appId = appId;
		InitParamHandler.appKey = appKey;
		InitParamHandler.channelId = channelId;
		InitParamHandler.src = src;
	}

	public static void setGameUid(String gameUid) {
		InitParamHandler.gameUid = gameUid;
	}
}
