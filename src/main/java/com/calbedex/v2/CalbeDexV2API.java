/*
 * Static entry point that sends game events over HTTP. initApi stores the context, runs the setup
 * calls, sets the success flag and posts a device-start record; every reporting method except
 * MutableFlow logs an error and returns until that flag is set. Each event method passes its value
 * to a matching handler, asks AssembleHandler for the ordered map built from it, and hands that
 * map to HttpClientRequest. The assemble calls take no arguments, so setValue must come before
 * them.
 */
package com.calbedex.v2;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.config.SDKConfig;
import com.calbedex.v2.error.DefaultExceptionHandler;
import com.calbedex.v2.error.LogoutDataHandler;
import com.calbedex.v2.error.isEmptyHandler;
import com.calbedex.v2.handler.AssembleHandler;
import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.EnterCompletedFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.handler.ItemFlowHandler;
import com.calbedex.v2.handler.ItemMoneyFlowHandler;
import com.calbedex.v2.handler.LevelTaskFlowHandler;
import com.calbedex.v2.handler.LoadingCompletedHandler;
import com.calbedex.v2.handler.MoneyFlowHandler;
import com.calbedex.v2.handler.PlayerExpFlowHandler;
import com.calbedex.v2.handler.PlayerLoginHandler;
import com.calbedex.v2.handler.PlayerLogoutHandler;
import com.calbedex.v2.handler.PlayerRegisterHandler;
import com.calbedex.v2.handler.RoleFlowHandler;
import com.calbedex.v2.handler.RoundFlowHandler;
import com.calbedex.v2.handler.SnsFlowHandler;
import com.calbedex.v2.odr.ODRAPI;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.ItemMoneyVo;
import com.calbedex.v2.vo.ItemVo;
import com.calbedex.v2.vo.LevelTaskVo;
import com.calbedex.v2.vo.MoneyVo;
import com.calbedex.v2.vo.PlayerExpVo;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.calbedex.v2.vo.RoundVo;
import com.calbedex.v2.vo.SnsVo;

import java.util.LinkedHashMap;

/********************************************************************
Class describe : 入口类
 *********************************************************************/
public class CalbeDexV2API {
	/**
	 * Only written to the debug log when initApi runs.
	 */
	private static final String VERSION = "v1.5.1";
	/** app上下文 */
	private static Context mApplicationContext;
	/** 初始化是否成功标识 */
	private static boolean mInitSuccess = false;

	/**
	 * sdk初始化方法
	 * 
	 * @param context: 上下文
	 * @param masterId: 项目id
	 * @param appId: 应用id
	 * @param appKey: 应用key
	 * @param channelId: 渠道id
	 */
	public static void initApi(Context context, String masterId, String appId,
							   String appKey, String channelId, String src) {
		Log.d("Dsv2Trackstat","dlog version info: " + VERSION);
		// Kept for every later request, since each send call takes this context.
		mApplicationContext = context;
		// Setup runs in this order before the flag is set, so if any of these five calls throws,
		// the flag stays false and no reporting method will send.
		InitParamHandler.init(context, masterId, appId, appKey, channelId, src);
		SDKConfig.checkConfigIgnoreServer(context);
		ODRAPI.initialize(context);
		DefaultExceptionHandler.init(context);
		LogoutDataHandler.init(context);
		// Set before the device-start send, so the flag stays true even if that record is dropped
		// below.
		mInitSuccess = true;
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getDeviceStartMap();
		// A null result drops the record with a debug log; initialization still counts as done.
		if (isEmptyHandler.DeviceStartIsEmpty(resultmap) == null) {
			Log.d("Dsv2Trackstat","data is null");
			return;
		}
		// The empty string and POST are passed as given; every send in this class uses the same
		// pair.
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 设置游戏Uid实例方法
	 * 
	 * @param gameUid：游戏uid
	 */
	public static void setGameUid(String gameUid) {
		// This guard, repeated in the reporting methods below, logs an error and returns without
		// touching any handler when initApi has not finished.
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		// Only stores the uid; nothing is sent here.
		InitParamHandler.setGameUid(gameUid);
	}

	/**
	 * 注册方法
	 * 
	 * @param requestVo
	 */
	public static void PlayerRegister(RequestVo requestVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		PlayerRegisterHandler.setValue(requestVo);
		// Register records skip the empty check used for login and logout and are always posted.
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getPlayerRegisterMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 登陆统计方法
	 * 
	 * @param requestVo
	 */
	public static void PlayerLogin(RequestVo requestVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		// One login call produces two records from the same requestVo: the login map is posted,
		// then a logout map is built and handed to insertLogoutDataqurest.
		PlayerLoginHandler.setValue(requestVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getPlayerLoginMap();
		// If the login map fails the check, neither record is sent.
		if (isEmptyHandler.PlayerLoginIsEmpty(resultmap) == null) {
				Log.d("Dsv2Trackstat","data is null");
				return;
		}
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
		// The logout map reuses the login values and goes to a different sender than the
		// logoutrequestData call used by PlayerLogout.
		PlayerLogoutHandler.setValue(requestVo);
		LinkedHashMap<String, Object> resultLogoutmap = AssembleHandler.getPlayerLogoutMap();
		if (isEmptyHandler.PlayerLogoutIsEmpty(resultLogoutmap) == null) {
				Log.d("Dsv2Trackstat","data is null");
				return;
			}
			HttpClientRequest.insertLogoutDataqurest(mApplicationContext,"","POST",resultLogoutmap);
	}

	/**
	 * 登出参数方法
	 * 
	 * @param requestVo
	 */
	public static void PlayerLogout(RequestVo requestVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		PlayerLogoutHandler.setValue(requestVo);
		LinkedHashMap<String, Object> resultLogoutmap = AssembleHandler.getPlayerLogoutMap();
		if (isEmptyHandler.PlayerLogoutIsEmpty(resultLogoutmap) == null) {
			Log.d("Dsv2Trackstat","data is null");
			return;
		}
		// Explicit logout uses logoutrequestData, not the insert call that PlayerLogin uses for
		// the same map.
		HttpClientRequest.logoutrequestData(mApplicationContext,"","POST",resultLogoutmap);
	}

	/**
	 * 角色统计方法
	 * 
	 * @param roleVo
	 */
	public static void RoleFlow(RoleVo roleVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		// The role, experience, money, item, level, round, social, enter and custom flows below
		// all follow this store, assemble and post order with no empty check.
		RoleFlowHandler.setValue(roleVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getRoleFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 角色升级方法
	 * 
	 * @param playerExpVo
	 */
	public static void PlayerExpFlow(PlayerExpVo playerExpVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		PlayerExpFlowHandler.setValue(playerExpVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getPlayerExpFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 货币流动方法
	 * 
	 * @param moneyVo
	 */
	public static void MoneyFlow(MoneyVo moneyVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		MoneyFlowHandler.setValue(moneyVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getMoneyFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 物品统计方法
	 * 
	 * @param itemMoneyVo
	 */
	public static void ItemMoneyFlow(ItemMoneyVo itemMoneyVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		// ItemMoneyFlow and ItemFlow share a doc summary but use different handlers and assemble
		// methods.
		ItemMoneyFlowHandler.setValue(itemMoneyVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getItemMoneyFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 物品统计方法
	 * 
	 * @param itemVo
	 */
	public static void ItemFlow(ItemVo itemVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		ItemFlowHandler.setValue(itemVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getItemFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 关卡任务统计方法
	 * 
	 * @param levelTaskVo：关卡任务VO
	 */
	public static void LevelTaskFlow(LevelTaskVo levelTaskVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		LevelTaskFlowHandler.setValue(levelTaskVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getLevelTaskFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 回合统计方法
	 * 
	 * @param roundVo
	 */
	public static void RoundFlow(RoundVo roundVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		RoundFlowHandler.setValue(roundVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getRoundFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 社交统计方法
	 * 
	 * @param snsVo
	 */
	public static void SnsFlow(SnsVo snsVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		SnsFlowHandler.setValue(snsVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getSnsFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}
	
	/**
	 * 结束统计方法
	 * 
	 * @param requestVo
	 */
	public static void EnterCompletedFlow(RequestVo requestVo) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		EnterCompletedFlowHandler.setValue(requestVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getEnterCompletedFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 自定义事件流方法
	 * 
	 * @param customEventVo
	 */
	public static void CustomEventFlow(CustomEventVo customEventVo) {
		// Custom events take whatever the CustomEventVo holds through the same three steps.
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		CustomEventFlowHandler.setValue(customEventVo);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getCustomEventFlowMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}

	/**
	 * 加载完毕方法
	 * 
	 * @param timeUse
	 */
	public static void LoadingCompleted(int timeUse) {
		if (!mInitSuccess){
			Log.e("Dsv2Trackstat"," init CalbeDexAPI error !!! ");
			return;
		}
		// The only reporting method taking a plain int; the value is stored in the handler like
		// the value objects above.
		LoadingCompletedHandler.setValue(timeUse);
		LinkedHashMap<String, Object> resultmap = AssembleHandler.getLoadingCompletedMap();
		HttpClientRequest.requestData(mApplicationContext,"","POST",resultmap);
	}


	/**
	 * 可变参流方法
	 */
	public static void MutableFlow(LinkedHashMap<String, Object> mutableMap) {
		// The caller's map goes straight to the sender with no handler, assemble step or empty
		// check, so its keys and order are sent exactly as built.
		HttpClientRequest.requestData(mApplicationContext,"","POST",mutableMap);
	}


	/**
	 * 页面切到后台
	 * @param context
	 */
	@Deprecated
	public static void onPause(Context context) {

	}

	/**
	 * 页面切到前台
	 * @param context
	 */
	@Deprecated
	public static void onResume(Context context) {
		
	}
}
