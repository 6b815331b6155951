/*
 * Turns the HMS pay result into the order's final outcome. Only a zero code with result info whose
 * signature checks out against the configured RSA public key counts as success, and that is
 * reported directly as code 0. Failure codes and failed signature checks go to
 * HuaweiPay.submitOrder, so the server's order check decides what the listener sees.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.util.Log;

import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.config.LibConfig;
import com.sdk.lib.internal.SdkContext;

final class PayResultHandler implements PayHandler {

    final HuaweiPay huaweiPay;

    final String identifier;

    final PayResultListener listener;

    final Activity activity;

    final String orderId;

    PayResultHandler(HuaweiPay huaweiPay, String identifier, PayResultListener listener,
            Activity activity, String orderId) {
        this.huaweiPay = huaweiPay;
        this.identifier = identifier;
        this.listener = listener;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onResult(int retCode, PayResultInfo payInfo) {
        int success;
        String message;
        String code = "code:" + retCode;
        if (LibConfig.DEBUG) {
            Log.d("HuaweiPay", code);
        }
        if (retCode == 0 && payInfo != null) {
            boolean paramsOk = PaySignUtil.checkSign(payInfo, SdkContext.getInstance()
                    .getConfig("huawei_pay_rsa_public"));
            if (paramsOk) {
                success = 0;
                message = "pay succeed";
            } else {
                // the payment reported success, but the signature check failed,
                // so the order state is confirmed with the server instead
                success = -1;
                message = "支付成功，但验签失败";
            }
        } else {
            success = -1;
            message = "pay failed:" + retCode;
        }
        if (success == 0) {
            HuaweiPay.notifyResult(0, message, identifier, listener);
        } else {
            // The message built here reaches PayOrderResultHandler and is reported only if the
            // server check also fails, for example "pay failed:" followed by the HMS code.
            huaweiPay.submitOrder(activity, -1, message, orderId, identifier, listener);
        }
    }

}
