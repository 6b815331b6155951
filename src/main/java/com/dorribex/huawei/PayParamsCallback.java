/*
 * Handles the server reply to the pay-signing request. A JSON body with result 0 and a non-empty
 * sign starts HMS pay with that signature and the original order map. Any other reply, a parse
 * error or a transport failure reports code -1 to the listener.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.text.TextUtils;

import com.idsky.single.pack.notifier.PayResultListener;
import com.sdk.lib.internal.ServerCallback;
import com.sdk.lib.internal.ServerError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class PayParamsCallback implements ServerCallback {

    final HuaweiPay huaweiPay;

    final Activity activity;

    final Map params;

    final PayResultListener listener;

    final String identifier;

    PayParamsCallback(HuaweiPay huaweiPay, Activity activity, Map params, PayResultListener listener,
            String identifier) {
        this.huaweiPay = huaweiPay;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.identifier = identifier;
    }

    @Override
    public void onSuccess(Object result) {
        String text = null;
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            int errorCode = jsonObject.getInt("result");
            // A missing sign key throws JSONException, which leaves text null so the failure
            // branch runs.
            if (errorCode == 0) {
                text = jsonObject.getString("sign");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(text)) {
            huaweiPay.startHuaweiPay(activity, text, params, listener);
        } else {
            HuaweiPay.notifyResult(-1, "get sign of pay params failed", identifier, listener);
        }
    }

    @Override
    public void onFail(ServerError exception) {
        // Writes a default message into the error object itself when the server gave none.
        if (TextUtils.isEmpty(exception.err_detail)) {
            exception.err_detail = "pay failed";
        }
        HuaweiPay.notifyResult(-1, exception.err_detail, identifier, listener);
    }

}
