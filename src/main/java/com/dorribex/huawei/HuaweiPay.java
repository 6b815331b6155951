/*
 * Runs a Huawei in-app payment from order creation to final result. createOrder asks the Idsky
 * backend for an order, and its callback calls pay, which makes sure the player is logged in.
 * requestSign then posts the pay fields to the server for a signature, and startHuaweiPay builds
 * the PayReq with that signature and launches HMS pay. A failed or unverified payment goes through
 * submitOrder for a server-side order check. The static createdTime, orderId and extReserved are
 * written when an order is created and read by notifyResult, so they describe the latest order for
 * every instance.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.idsky.android.Idsky;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.config.LibConfig;
import com.sdk.lib.internal.SdkContext;
import com.sdk.lib.internal.ServerApi;
import com.s1.lib.order.OrderChecker;

import java.util.HashMap;
import java.util.Map;

public final class HuaweiPay {
	private static final String TAG = "HuaweiPay";
	public static long createdTime;
	static String orderId = "";
	static String extReserved = "";

	public final void createOrder(Activity activity,
			final String orderId,
            final String identifier, final PayResultListener listener) {
		String channelLabel = null;
		// channelLabel is always null here; the created order arrives in PayOrderCallback, which
		// stores the order statics before it calls pay.
		Idsky.createOrder(activity,
				73, orderId, identifier,
				channelLabel, null,1, new PayOrderCallback(this, identifier,
                        listener, orderId, activity));

	}

	public final void pay(Activity activity,
	        final Map<String, Object> orderInfo, final PayResultListener listener) {
		if (LibConfig.DEBUG) {
			Log.d(TAG, "pay\u3000isLogined\u3000\uff1a" + HuaweiUser.isLogined);
		}
		final String identifier = (String) orderInfo.get("identifier");
		// A logged-in player goes straight to signing. Otherwise a login is tried only when the
		// configured loginType is 204, and every other case reports code 2000.
		if (HuaweiUser.isLogined) {
			requestSign(activity, orderInfo, listener);
		} else {
		    if (Huawei.config.loginType == 204) {
		        Activity ac = SdkContext.getInstance().getCurrentActivity();
                // If the current activity is null or finishing, no login starts and the pay ends
                // as not logged in.
                if (ac != null && !ac.isFinishing()) {
                    // The check uses the current activity, but the login is started with the
                    // activity passed to pay; on success UserLoginCallback continues with
                    // requestSign.
                    HuaweiUser.getInstance().login(activity, 1,
                            new UserLoginCallback(this, activity, orderInfo, listener, identifier));
                } else {
                    notifyResult(2000, "need login", identifier, listener);
                }
            } else {
                notifyResult(2000, "need login", identifier, listener);
            }
		}
	}

	void requestSign(final Activity activity, final Map<String, Object> orderInfo, final PayResultListener listener) {
		String orderId = (String) orderInfo.get("order.id");
		// price must be present as a Float or the unboxing cast throws; order.price, when present,
		// replaces it as the charged amount.
		float price = (Float) orderInfo.get("price");
		float orderPrice = orderInfo.containsKey("order.price") ? (Float) orderInfo.get("order.price") : price;
		String name = (String) orderInfo.get("name");
		String desc = (String) orderInfo.get("desc");
		if (TextUtils.isEmpty(desc)) {
			desc = name;
		}
		// For example, an orderPrice of 6.0 gives the string "6.0", which formatAmount turns into
		// "6.00".
		String amount = formatAmount(String.valueOf(orderPrice), 2);
		String appId = SdkContext.getInstance().getConfig("huawei_app_id");
		String cpId = SdkContext.getInstance().getConfig("huawei_cp_id");
		final String identifier = (String) orderInfo.get("identifier");
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("productName", name);
		params.put("productDesc", desc);
		params.put("merchantId", cpId);
		params.put("applicationID", appId);
		params.put("amount", amount);
		params.put("requestId", orderId);
		params.put("sdkChannel", 1);
		params.put("urlver", 2);
		params.put("version", 2);

        if (LibConfig.DEBUG) {
            Log.d(TAG, "params sign=" + params);
        }
		// the server signs the pay parameters before the Huawei payment starts
		ServerApi.request("POST", "v3/huawei_prisign", params, ServerApi.FLAG_RAW_BODY, null,
		        new PayParamsCallback(this, activity, orderInfo, listener, identifier));
	}

	/**
	 * Rebuilds the same fields from orderInfo that requestSign sent for signing, so the signature
	 * matches the PayReq values.
	 */
	void startHuaweiPay(final Activity activity, final String cpSign, final Map<String, Object> orderInfo, final PayResultListener listener) {
		String orderId = (String) orderInfo.get("order.id");
		float price = (Float) orderInfo.get("price");
		float orderPrice = orderInfo.containsKey("order.price") ? (Float) orderInfo.get("order.price") : price;
		String name = (String) orderInfo.get("name");
		String desc = (String) orderInfo.get("desc");
		if (TextUtils.isEmpty(desc)) {
			desc = name;
		}
		String amount = formatAmount(String.valueOf(orderPrice), 2);
		final String appId = SdkContext.getInstance().getConfig("huawei_app_id");
		final String cpId = SdkContext.getInstance().getConfig("huawei_cp_id");
		final String identifier = (String) orderInfo.get("identifier");
		PayReq req = new PayReq();
		req.productName = name;
		req.productDesc = desc;
		req.merchantId = cpId;
		req.applicationID = appId;
		req.amount = amount;
		req.requestId = orderId;
		req.sdkChannel = 1;
		req.urlVer = "2";
		req.merchantName =  "示例商户";
		req.serviceCatalog = "X6";

		// extReserved holds the identifier that PayOrderCallback stored when the order was
		// created.
		req.extReserved = extReserved;
		req.sign = cpSign;
		HMSAgent.Pay.pay(req, new PayResultHandler(this, identifier, listener, activity, orderId));
	}

	/**
	 * Pads or cuts the decimal part to exactly length digits, without rounding. With length 2,
	 * "12.5" becomes "12.50", "12.345" becomes "12.34" and "12" becomes "12.00".
	 */
	static String formatAmount(String amount, int length) {
		String result;
		if (amount.contains(".")) {
			int dot = amount.lastIndexOf(".");
		    int len = amount.length()-(dot+1);
		    if (len > length) {
		        result = amount.substring(0, dot+1+length);
		    } else if (len < length) {
		        result = amount;
		        for (int i  = len ; i < length; i++) {
		            result += "0";
		        }
		    } else {
		        result = amount;
		    }
		} else {
		    result  =  amount + ".";
		    for (int i = 0 ; i < length; i++) {
	            result += "0";
	        }
		}
		return result;
	}

	public final void submitOrder(final Activity activity, final int resultCode, final String orderResult,
			final String orderId, final String identifier, final PayResultListener listener) {
		// The resultCode argument is not forwarded and the handler always gets -1; orderResult
		// goes into the handler's orderId slot, so it becomes the failure message.
		OrderChecker.check(activity, createdTime, orderId, "73",
				new PayOrderResultHandler(this, identifier, listener, -1, orderResult));
	}

	/**
	 * Does nothing when listener is null. Every result carries the current static orderId,
	 * extReserved and createdTime, not values tied to this call.
	 */
	static void notifyResult(final int code, final String message, final String identifier, final PayResultListener listener) {
        if (listener != null) {
            listener.onPayNotify(new PayResult(code, message, identifier, 73, 1,
                    orderId, extReserved, createdTime));
        }
	}

}
