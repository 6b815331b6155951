// Stand-in for the Whale SDK's order service: creates the order for a product of its own list.
package com.idsky.android;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Idsky {
	public interface OrderCallback {
		void onOrderCreated(Map<String, Object> orderInfo);

		void onFailed(String error);
	}

	/** identifier, name, unit price */
	private static final Object[][] PRODUCTS = {
			{"gems_60", "60 Gems", 6f}, {"gems_300", "300 Gems", 30f}, {"gems_980", "980 Gems", 98f}};

	private static int orders;

	/** orderNo becomes the order's id ("O" and the time when empty); the price is the unit price times count. */
	public static void createOrder(Activity activity, int channel, String orderNo, String identifier,
			String channelLabel, String extra, int count, OrderCallback callback) {
		for (Object[] p : PRODUCTS) {
			if (p[0].equals(identifier)) {
				long created = System.currentTimeMillis();
				Map<String, Object> payment = new HashMap<String, Object>();
				payment.put("created", created);
				payment.put("channel", channel);
				Map<String, Object> order = new HashMap<String, Object>();
				order.put("id", String.valueOf(++orders));
				order.put("game.name", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
				order.put("identifier", identifier);
				order.put("name", p[1]);
				order.put("price", p[2]);
				order.put("order.price", (Float) p[2] * count);
				order.put("order.id", TextUtils.isEmpty(orderNo) ? "O" + created : orderNo);
				order.put("result.payment", payment);
				callback.onOrderCreated(order);
				return;
			}
		}
		callback.onFailed("unknown product: " + identifier);
	}
}
