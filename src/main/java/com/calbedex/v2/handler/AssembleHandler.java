/*
 * Builds each analytics event's payload as an insertion-ordered map. Every getter passes its event
 * name and the Vo last stored in that event's handler to getCommonMap. The handler's setValue must
 * therefore run before the getter, and a repeated getter sends the same Vo again until it is
 * replaced. The ids come from InitParamHandler and ODRAPI, which must be initialised first, or
 * they go in as null.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.odr.ODRAPI;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

/** Builds each event's map: the common fields, then the fields of the event's Vo. */
public class AssembleHandler {
	/**
	 * DeviceStart carries the nine common entries and nothing more.
	 */
	public static LinkedHashMap<String, Object> getDeviceStartMap() {
		return getCommonMap("DeviceStart", null);
	}

	public static LinkedHashMap<String, Object> getPlayerRegisterMap() {
		return getCommonMap("PlayerRegister", PlayerRegisterHandler.value);
	}

	public static LinkedHashMap<String, Object> getPlayerLoginMap() {
		return getCommonMap("PlayerLogin", PlayerLoginHandler.value);
	}

	public static LinkedHashMap<String, Object> getPlayerLogoutMap() {
		return getCommonMap("PlayerLogout", PlayerLogoutHandler.value);
	}

	public static LinkedHashMap<String, Object> getRoleFlowMap() {
		return getCommonMap("RoleFlow", RoleFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getPlayerExpFlowMap() {
		return getCommonMap("PlayerExpFlow", PlayerExpFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getMoneyFlowMap() {
		return getCommonMap("MoneyFlow", MoneyFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getItemMoneyFlowMap() {
		return getCommonMap("ItemMoneyFlow", ItemMoneyFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getItemFlowMap() {
		return getCommonMap("ItemFlow", ItemFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getLevelTaskFlowMap() {
		return getCommonMap("LevelTaskFlow", LevelTaskFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getRoundFlowMap() {
		return getCommonMap("RoundFlow", RoundFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getSnsFlowMap() {
		return getCommonMap("SnsFlow", SnsFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getEnterCompletedFlowMap() {
		return getCommonMap("EnterCompletedFlow", EnterCompletedFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getCustomEventFlowMap() {
		return getCommonMap("CustomEventFlow", CustomEventFlowHandler.value);
	}

	public static LinkedHashMap<String, Object> getLoadingCompletedMap() {
		// LoadingCompleted has no Vo; its int goes in last as TimeUse, and it is 0 when setValue
		// was never called.
		LinkedHashMap<String, Object> map = getCommonMap("LoadingCompleted", null);
		map.put("TimeUse", LoadingCompletedHandler.value);
		return map;
	}

	/** The event name and the common fields, then the public fields vo declares (none when vo is null). */
	public static LinkedHashMap<String, Object> getCommonMap(String event, Object vo) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("event", event);
		map.put("masterId", InitParamHandler.masterId);
		map.put("appId", InitParamHandler.appId);
		map.put("appKey", InitParamHandler.appKey);
		map.put("src", InitParamHandler.src);
		map.put("channelId", InitParamHandler.channelId);
		map.put("gameUid", InitParamHandler.gameUid);
		map.put("deviceId", ODRAPI.deviceId);
		// Epoch milliseconds at build time, not at send time.
		map.put("time", System.currentTimeMillis());
		if (vo != null) {
			try {
				// getFields lists public fields, inherited ones included, in no fixed order. For
				// example, a RoundVo adds its six fields after the nine common entries. A Vo field
				// named like a common key, say event, overwrites that value but keeps the key's
				// first position.
				for (Field field : vo.getClass().getFields()) {
					if (!field.isSynthetic()) {
						map.put(field.getName(), field.get(vo));
					}
				}
			} catch (IllegalAccessException e) {
				// Rethrown unchecked, so the failure leaves the getter and reaches its caller.
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}
