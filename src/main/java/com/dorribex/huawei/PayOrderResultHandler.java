/*
 * Maps the outcome of the server order check that HuaweiPay.submitOrder starts to a final pay
 * result: success reports code 0 with the server's text, and failure reports the stored
 * resultCode.
 */
package com.dorribex.huawei;

import android.util.Log;

import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.order.OrderChecker;

final class PayOrderResultHandler implements OrderChecker.Callback {

    final HuaweiPay huaweiPay;

    final String identifier;

    final PayResultListener listener;

    final int resultCode;

    final String orderId;

    PayOrderResultHandler(HuaweiPay huaweiPay, String identifier, PayResultListener listener,
            int resultCode, String orderId) {
        this.huaweiPay = huaweiPay;
        this.identifier = identifier;
        this.listener = listener;
        this.resultCode = resultCode;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(String result) {
        Log.i("HuaweiPay", "orderResult:" + result);
        HuaweiPay.notifyResult(0, result, identifier, listener);
    }

    @Override
    public void onFailure(String result) {
        Log.i("HuaweiPay", "orderResult:" + result);
        // orderId here holds the message that submitOrder passed in, such as "pay failed:"
        // followed by the HMS code, not an order id.
        HuaweiPay.notifyResult(resultCode, orderId, identifier, listener);
    }

}
