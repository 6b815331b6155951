// Stand-in for the Whale SDK's payment listener: one result per payment.
package com.idsky.single.pack.notifier;

import com.idsky.single.pack.entity.PayResult;

public interface PayResultListener {
	void onPayNotify(PayResult payResult);
}
