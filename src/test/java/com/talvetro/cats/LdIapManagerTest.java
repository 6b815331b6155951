/*
 * Exercises LdIapManager on a booted game. Each store call is answered by an engine callback that
 * EngineLog records, and the tests wait for these callbacks by name. A purchase is reported as
 * succeeded only when SdkServer has marked the order paid; otherwise the engine gets
 * onPurchaseFailed with "-1". The leading argument of each callback is 1 before cleanup and 0
 * after it.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;

import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineBoot;
import standin.EngineLog;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LdIapManagerTest {
    private LdIapManager iap;

    @Before
    public void setUp() throws Exception {
        Game.boot();
        // The manager is the one EngineBoot holds after boot, so it can only be read once
        // Game.boot has run.
        iap = EngineBoot.iap;
    }

    /**
     * Returns the arguments of the named engine call, waiting up to 5000 ms for it.
     */
    private static Object[] call(String method) throws Exception {
        return EngineLog.expect(method, 5000).args;
    }

    @Test
    public void purchaseThroughTheChannelPluginUnpaidUnlessTheServerSaysPaid() throws Exception {
        assertArrayEquals(new Object[] {1L, true}, call("onSetupFinished"));
        // Purchases follow a sign-in, so the login and its success callback are awaited first.
        LdLogin.login("huawei");
        call("onLoginSucess");
        // nanoTime makes each order id unique, so a paid mark set for another order cannot match
        // this one.
        String order = "P" + System.nanoTime();
        iap.purchase("gems_60", order);
        assertArrayEquals(new Object[] {1L, "gems_60", "-1"}, call("onPurchaseFailed"));
        // Only the "b" order is marked paid. That is why this purchase succeeds, with an empty
        // final argument, while the first one failed.
        SdkServer.markPaid(order + "b");
        iap.purchaseSubscription("gems_300", order + "b");
        assertArrayEquals(new Object[] {1L, "gems_300", order + "b", ""}, call("onPurchaseSucceeded"));
    }

    @Test
    public void withoutActivityPurchaseFailsAtOnce() throws Exception {
        // With no context the failure is immediate. It is read with a zero wait, and no success
        // may follow within 200 ms.
        LdIapManager.setContext(null);
        iap.purchase("gems_60", "e");
        assertArrayEquals(new Object[] {1L, "gems_60", "activity_is_null"}, EngineLog.await("onPurchaseFailed", 0).args);
        assertNull(EngineLog.await("onPurchaseSucceeded", 200));
    }

    @Test
    public void storeCallsAnswerAndCleanupDetaches() throws Exception {
        iap.consume("token1");
        assertArrayEquals(new Object[] {1L, "token1"}, call("onConsumeSucceeded"));
        iap.requestProductsData(new String[] {"gems_60"}, new String[] {"inapp"});
        assertArrayEquals(new Object[] {1L}, call("onRequestProductsSucceeded"));
        iap.restorePurchases();
        assertArrayEquals(new Object[] {1L}, call("onRestorePurchasesSucceeded"));
        // After cleanup the store calls still answer, but their leading argument drops from 1 to
        // 0.
        iap.cleanup();
        iap.consume("token2");
        assertArrayEquals(new Object[] {0L, "token2"}, call("onConsumeSucceeded"));
    }
}
