// Stand-in for the Whale SDK's payment result: code 0 is paid, -2 cancelled, -3 network error.
package com.idsky.single.pack.entity;

public class PayResult {
	public final int code;
	public final String message;
	public final String productId;
	public final int channel;
	public final int count;
	public final String orderId;
	public final String extReserved;
	public final long created;

	public PayResult(int code, String message, String productId, int channel, int count,
			String orderId, String extReserved, long created) {
		this.code = code;
		this.message = message;
		this.productId = productId;
		this.channel = channel;
		this.count = count;
		this.orderId = orderId;
		this.extReserved = extReserved;
		this.created = created;
	}
}
