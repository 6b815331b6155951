package com.talvetro.cats;

import static org.junit.Assert.*;

import com.idsky.single.pack.Whale;
import com.zf.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineBoot;
import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class LdIapManagerTest {
    private LdIapManager iap;

    @Before
    public void setUp() throws Exception {
        Game.boot();
        iap = EngineBoot.iap;
    }

    @After
    public void unpaid() {
        Whale.setPayCode(-1);
    }

    private static Object[] call(String method) throws Exception {
        return EngineLog.expect(method, 5000).args;
    }

    @Test
    public void purchaseResultsReachTheEngineByCode() throws Exception {
        assertArrayEquals(new Object[] {1L, true}, call("onSetupFinished"));
        iap.purchase("gems_60", "e");
        assertArrayEquals(new Object[] {1L, "gems_60", "-1"}, call("onPurchaseFailed"));
        Whale.setPayCode(0);
        iap.purchase("gems_300", "e");
        Object[] paid = call("onPurchaseSucceeded");
        assertEquals("gems_300", paid[1]);
        assertTrue((String) paid[2], ((String) paid[2]).matches("W\\d+"));
        Whale.setPayCode(-2);
        iap.purchaseSubscription("gems_980", "e");
        assertArrayEquals(new Object[] {1L, "gems_980"}, call("onPurchaseCanceled"));
        Whale.setPayCode(-3);
        iap.purchase("gems_60", "e");
        assertArrayEquals(new Object[] {1L, "gems_60", "network_error"}, call("onPurchaseFailed"));
    }

    @Test
    public void withoutActivityPurchaseFailsAtOnce() throws Exception {
        LdIapManager.setContext(null);
        Whale.setPayCode(0);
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
        iap.cleanup();
        iap.consume("token2");
        assertArrayEquals(new Object[] {0L, "token2"}, call("onConsumeSucceeded"));
    }
}
