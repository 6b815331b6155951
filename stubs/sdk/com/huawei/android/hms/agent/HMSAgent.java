// Stand-in for the Huawei HMS agent: connect, game sign-in of a stand-in player, and payment that
// stays unpaid unless a test set a result. Nothing passes the sign check of a result (PaySignUtil):
// the private half of the configured huawei_pay_rsa_public is kept nowhere.
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
	public static void connect(ConnectHandler handler) {
		// Always reports 0 at once, with no HMS connection made.
		handler.onConnect(0);
	}

	public static final class Game {
		public static final String PLAYER_ID = "900086000000000042";

		/** Signs in the stand-in player, authenticated, with the time as ts and a sign over both. */
		public static void login(LoginHandler handler, int forceLogin) {
			String ts = String.valueOf(System.currentTimeMillis());
			// The sign is a hash of id and ts, not a signature from Huawei's server.
			handler.onResult(0, new GameUserData(PLAYER_ID, "Stand-in Player", 1, 1, ts,
					Integer.toHexString((PLAYER_ID + ts).hashCode())));
		}
	}

	public static final class Pay {
		/** Code of a payment left unpaid. */
		public static final int UNPAID = -1;

		private static PayResultInfo nextResult;

		/** For tests: the next payment reports code 0 with this result, for the sign check to judge. */
		public static void setNextResult(PayResultInfo result) {
			nextResult = result;
		}

		public static void pay(PayReq req, PayHandler handler) {
			PayResultInfo result = nextResult;
			nextResult = null;
			handler.onResult(result == null ? UNPAID : 0, result);
		}
	}
}
