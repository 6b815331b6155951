/*
 * Verifies the analytics path: LdLog helpers and CalbeDexV2API calls become JSON events that
 * AnalyticsServer collects, each naming its event and carrying the configured ids and channel.
 * Events arrive asynchronously, so the lookup helper polls the server and pumps the main looper
 * between checks. The tests also show that calls made before initApi are dropped, not queued. They
 * show too that a login leaves a logout record that the next initApi sends and that an explicit
 * logout clears.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;

import android.content.Context;

import com.calbedex.v2.CalbeDexV2API;
import com.calbedex.v2.vo.RequestVo;
import com.calbedex.v2.vo.RoleVo;
import com.zf.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class LdLogTest {
    @Before
    public void setUp() throws Exception {
        AnalyticsServer.clear();
        Game.boot();
    }

    /** The first event of that name the analytics server got (null if none in the wait), taken with its fields. */
    private static JSONObject event(String name, long ms) throws Exception {
        // Each pass idles the main looper so posted work runs, scans every event collected so far
        // and returns the first match. It sleeps 20 ms between passes. With ms = 0 it still makes
        // one full pass before returning null.
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            for (Object e : AnalyticsServer.events()) {
                if (e instanceof JSONObject && name.equals(((JSONObject) e).optString("event"))) {
                    return (JSONObject) e;
                }
            }
            // The deadline is checked after the scan, so an event that lands just before the
            // deadline is still found.
            if (System.currentTimeMillis() > end) {
                return null;
            }
        }
    }

    private static void has(JSONObject event, Object... fields) throws Exception {
        assertNotNull(event);
        // Fields come as name/value pairs and the length must be even. For ("iMoney", 100),
        // event.get("iMoney") must equal Integer 100, with the name as the failure message.
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i].toString(), fields[i + 1], event.get((String) fields[i]));
        }
    }

    @Test
    public void gameFlowsArePostedWithTheirFields() throws Exception {
        // The DeviceStart event posted by boot carries the master id, app id, key, source and
        // channel the game was set up with.
        has(event("DeviceStart", 5000), "masterId", "1001", "appId", "2001", "appKey", "talvetro-analytics-key",
                "src", "android", "channelId", "huawei");
        // The uid set here is copied into events sent afterwards, as the CustomEventFlow check
        // shows.
        CalbeDexV2API.setGameUid("uid7");
        LdLog.customFlow("ev1", "p1", "p2", "x1");
        has(event("CustomEventFlow", 5000), "EventId", "ev1", "EventParam", "p1", "EventParamValue", "p2",
                "extStr1", "x1", "gameUid", "uid7", "channelId", "huawei");
        LdLog.itemFlow(1, 2, 3, 4, 5, "x2");
        // assertEquals compares boxed objects, so numeric fields must be stored as Integer. A Long
        // or String with the same digits would fail.
        has(event("ItemFlow", 5000), "iGoodsType", 1, "iGoodsId", 2, "Count", 3, "Reason", 4, "AddOrReduce", 5,
                "extStr1", "x2");
        LdLog.itemMoneyFlow(1, 2, 3, 40, 5, 6, "x3");
        has(event("ItemMoneyFlow", 5000), "iGoodsType", 1, "iGoodsId", 2, "Count", 3, "iMoney", 40, "Level", 5,
                "iMoneyType", 6, "extStr1", "x3");
        LdLog.moneyFlow(100, 2, 1, 3, 900, 7, "x4");
        has(event("MoneyFlow", 5000), "iMoney", 100, "Reason", 2, "AddOrReduce", 1, "iMoneyType", 3,
                "AfterMoney", 900, "Level", 7, "extStr1", "x4");
        LdLog.roundFlow(11, 2, 300, 60, 1, "x5");
        has(event("RoundFlow", 5000), "BattleID", 11, "BattleType", 2, "RoundScore", 300, "RoundTime", 60,
                "Result", 1, "extStr1", "x5");
    }

    @Test
    public void nothingIsPostedBeforeInitApi() throws Exception {
        // Boot's own DeviceStart is awaited before the clear, so it cannot arrive afterwards and
        // be taken for the one initApi sends.
        assertNotNull(event("DeviceStart", 5000)); // the game's start
        AnalyticsServer.clear();
        // Resetting the private static flag puts the API back into its uninitialised state without
        // a new process.
        Field init = CalbeDexV2API.class.getDeclaredField("mInitSuccess");
        init.setAccessible(true);
        init.set(null, false);
        CalbeDexV2API.RoleFlow(new RoleVo());
        // Sent before init, so it must be dropped: the LoadingCompleted found later carries 7, not
        // 5.
        CalbeDexV2API.LoadingCompleted(5);
        CalbeDexV2API.initApi(RuntimeEnvironment.getApplication(), "m", "a", "k", "c", "s");
        has(event("DeviceStart", 5000), "masterId", "m");
        CalbeDexV2API.LoadingCompleted(7);
        has(event("LoadingCompleted", 5000), "TimeUse", 7, "appId", "a", "appKey", "k", "channelId", "c", "src", "s");
        // One pass is enough here, since a RoleFlow sent before init must never have been posted
        // at all.
        assertNull(event("RoleFlow", 0));
    }

    @Test
    public void loginKeepsTheLogoutRecordForTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CalbeDexV2API.PlayerLogin(new RequestVo());
        assertNotNull(event("PlayerLogin", 5000));
        // A login alone posts no PlayerLogout; the 300 ms wait gives one time to show up.
        assertNull(event("PlayerLogout", 300));
        // The next init sends the logout record left by the earlier login.
        CalbeDexV2API.initApi(app, "m", "a", "k", "c", "s");
        assertNotNull(event("PlayerLogout", 5000));
        AnalyticsServer.clear();
        CalbeDexV2API.PlayerLogin(new RequestVo());
        CalbeDexV2API.PlayerLogout(new RequestVo());
        assertNotNull(event("PlayerLogout", 5000));
        // After an explicit logout the stored record is removed, so a later init has nothing left
        // to send.
        assertTrue(app.getSharedPreferences("calbedex_logout", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
