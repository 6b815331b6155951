/*
 * Resumes a payment that HuaweiPay.pay held back for login. A successful login goes on to
 * requestSign with the held order map. Failure and cancellation both end the payment with code
 * 2000 and "need login", the same result pay gives when no login can be started.
 */
package com.dorribex.huawei;

import android.app.Activity;

import com.idsky.single.pack.notifier.PayResultListener;
import com.dorribex.huawei.model.HuaweiData;

import java.util.Map;

final class UserLoginCallback implements HuaweiUser.LoginCallback {

    final HuaweiPay huaweiPay;

    final Activity activity;

    final Map params;

    final PayResultListener listener;

    final String identifier;

    UserLoginCallback(HuaweiPay huaweiPay, Activity activity, Map params,
            PayResultListener listener, String identifier) {
        this.huaweiPay = huaweiPay;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.identifier = identifier;
    }

    @Override
    public void onSuccess(HuaweiData userData) {
        // The userData argument is ignored; only the fact that login succeeded matters here.
        huaweiPay.requestSign(activity, params, listener);
    }

    @Override
    public void onFailure(int errCode, String error) {
        HuaweiPay.notifyResult(2000, "need login", identifier, listener);
    }

    @Override
    public void onCancel() {
        HuaweiPay.notifyResult(2000, "need login", identifier, listener);
    }

}
