/*
 * Receives the Idsky order-creation result and moves the payment on to HuaweiPay.pay. It copies
 * the needed order fields into a new map and records the order's creation time, order id and
 * identifier in HuaweiPay's statics for later result reports. It then tells a PayOrderListener
 * that the order exists and starts the pay step. A failed order is reported as code -1.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.util.Log;

import com.idsky.android.Idsky;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayOrderListener;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.config.LibConfig;

import java.util.HashMap;
import java.util.Map;

final class PayOrderCallback implements Idsky.OrderCallback {

    final HuaweiPay huaweiPay;

    final String identifier;

    final PayResultListener listener;

    final String orderId;

    final Activity activity;

    PayOrderCallback(HuaweiPay huaweiPay, String identifier, PayResultListener listener,
            String orderId, Activity activity) {
        this.huaweiPay = huaweiPay;
        this.identifier = identifier;
        this.listener = listener;
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void onOrderCreated(Map<String, Object> orderInfo) {
        Map<String, Object> orderData = new HashMap<String, Object>();
        orderData.put("id", orderInfo.get("id"));
        orderData.put("game.name", orderInfo.get("game.name"));
        orderData.put("identifier", orderInfo.get("identifier"));
        orderData.put("order.price", orderInfo.get("order.price"));
        orderData.put("order.id", orderInfo.get("order.id"));
        orderData.put("name", orderInfo.get("name"));
        orderData.put("price", orderInfo.get("price"));
        // Throws if result.payment or its created entry is missing, because the value is cast and
        // unboxed directly.
        HuaweiPay.createdTime = (Long) ((Map) orderInfo.get("result.payment")).get("created");
        HuaweiPay.orderId = (String) orderInfo.get("order.id");
        HuaweiPay.extReserved = identifier;
        // The cast throws ClassCastException when the listener is only a PayResultListener; the
        // catch absorbs that so the payment still goes ahead.
        try {
            ((PayOrderListener) listener).onCreateOrder(new PayResult(0, "order",
                    orderId, 73, 1, HuaweiPay.orderId,
                    HuaweiPay.extReserved, HuaweiPay.createdTime));
            if (LibConfig.DEBUG) {
                Log.d("HuaweiPay", "PayOrderListener");
            }
        } catch (Exception e) {
            // the listener is not a PayOrderListener
            if (LibConfig.DEBUG) {
                Log.d("HuaweiPay", "PayResultListener");
            }
    }
        // Runs after the notification whether or not that step succeeded.
        huaweiPay.pay(activity, orderData, listener);
    }

    @Override
    public void onFailed(String error) {
        if (listener != null) {
            HuaweiPay.notifyResult(-1, error, orderId, listener);
        }
    }
}
