// Stand-in for the Huawei HMS payment result, signed by the pay server (see PaySignUtil).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
	public String requestId;
	public String orderID;
	public String amount;
	public String sign;
}
