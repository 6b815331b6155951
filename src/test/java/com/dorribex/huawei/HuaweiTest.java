/*
 * Tests the payment flow after Game.boot: a pay result whose signature fails the check, refusals
 * for a missing login or an unknown product, amount formatting, and malformed sign replies to the
 * pay-params request. EngineLog.expect waits up to the given milliseconds for the named engine
 * call and returns that call's arguments.
 */
package com.dorribex.huawei;

import static org.junit.Assert.*;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;
import com.talvetro.cats.LdIapManager;
import com.talvetro.cats.LdLogin;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.EngineBoot;
import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {
    private LdIapManager iap;

    @Before
    public void setUp() throws Exception {
        Game.boot();
        iap = EngineBoot.iap;
    }

    private static Object[] call(String method) throws Exception {
        return EngineLog.expect(method, 5000).args;
    }

    @Test
    public void anHmsResultIsRefusedByTheSignCheck() throws Exception {
        LdLogin.login("huawei");
        // Waits for the engine's login callback before paying, so the purchase runs with a
        // logged-in user.
        call("onLoginSucess");
        // The nanoTime suffix gives each run a fresh order id, so results from earlier runs cannot
        // match it.
        String order = "S" + System.nanoTime();
        PayResultInfo result = new PayResultInfo();
        result.requestId = order;
        result.orderID = "HW" + order;
        result.amount = "6.00";
        // A fixed sign that the check rejects, so the purchase must fail with code "-1".
        result.sign = "c2lnbmVk";
        HMSAgent.Pay.setNextResult(result);
        iap.purchase("gems_60", order);
        assertArrayEquals(new Object[] {1L, "gems_60", "-1"}, call("onPurchaseFailed"));
        // Also waits briefly to confirm that no success is reported after the failure.
        assertNull(EngineLog.await("onPurchaseSucceeded", 300));
    }

    @Test
    public void payNeedsAKnownProductAndALogin() throws Exception {
        // Resets the shared config, because another test in this process may already have logged
        // in.
        Huawei.config.loginType = 0; // no login yet in this process
        iap.purchase("gems_60", "N" + System.nanoTime());
        // With no login, a known product fails with "2000".
        assertArrayEquals(new Object[] {1L, "gems_60", "2000"}, call("onPurchaseFailed"));
        iap.purchase("gems_1", "N" + System.nanoTime());
        // gems_1 fails with "-1" even with no login, so the product is checked before the login.
        assertArrayEquals(new Object[] {1L, "gems_1", "-1"}, call("onPurchaseFailed"));

        LdLogin.guestLogin("login");
        call("onLoginSucess");
        HuaweiUser.isLogined = false; // the HMS session ended: type 204 logs in again before the pay
        iap.purchase("gems_60", "N" + System.nanoTime());
        // The payment still fails, but isLogined turning true shows that the login ran again
        // before it.
        assertArrayEquals(new Object[] {1L, "gems_60", "-1"}, call("onPurchaseFailed"));
        assertTrue(HuaweiUser.isLogined);
    }

    @Test
    public void formatAmountTruncatesOrPads() {
        // Two decimals: "6" pads to "6.00", and "1.999" is cut to "1.99" instead of being rounded
        // to "2.00".
        assertEquals("6.00", HuaweiPay.formatAmount("6", 2));
        assertEquals("6.50", HuaweiPay.formatAmount("6.5", 2));
        assertEquals("1.99", HuaweiPay.formatAmount("1.999", 2));
        assertEquals("29.40", HuaweiPay.formatAmount("29.40", 2));
    }

    @Test
    public void badSignRepliesReportFailure() {
        List<PayResult> results = new ArrayList<>();
        PayResultListener listener = results::add;
        // Covers a non-zero result, an empty sign, a missing sign and a reply that is not JSON;
        // each must produce code -1 and the same message.
        for (String reply : new String[] {"{\"result\":1,\"sign\":\"s\"}", "{\"result\":0,\"sign\":\"\"}",
                "{\"result\":0}", "<html>"}) {
            new PayParamsCallback(new HuaweiPay(), null, new HashMap<>(), listener, "gems_60").onSuccess(reply);
            PayResult r = results.remove(0);
            assertEquals(reply, -1, r.code);
            assertEquals("get sign of pay params failed", r.message);
        }
    }
}
