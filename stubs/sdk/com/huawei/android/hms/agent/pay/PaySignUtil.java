// Stand-in for the Huawei HMS agent's payment signature check: verifies for real (RSA, SHA-256).
package com.huawei.android.hms.agent.pay;

import android.util.Base64;

import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class PaySignUtil {
	/** The signed text of a result. */
	public static String getSignData(PayResultInfo info) {
		// Only these three fields, where the HMS agent signs all of the result's fields sorted by
		// key.
		return "amount=" + info.amount + "&orderID=" + info.orderID + "&requestId=" + info.requestId;
	}

	/**
	 * True only when info.sign (base64) is a SHA256withRSA signature of getSignData(info) under
	 * publicKey (base64 X.509).
	 */
	public static boolean checkSign(PayResultInfo info, String publicKey) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(getSignData(info).getBytes("UTF-8"));
			return s.verify(Base64.decode(info.sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
