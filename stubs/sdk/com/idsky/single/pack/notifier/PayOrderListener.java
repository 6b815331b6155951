// Stand-in for the Whale SDK's payment listener that is also told when the order is created.
package com.idsky.single.pack.notifier;

import com.idsky.single.pack.entity.PayResult;

public interface PayOrderListener extends PayResultListener {
	void onCreateOrder(PayResult payResult);
}
