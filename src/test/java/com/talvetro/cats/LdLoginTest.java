/*
 * Drives LdLogin through each login route. It checks the user JSON the engine receives in
 * onLoginSucess (username, channel user id, game id, status and channel) and the ids copied into
 * PluginAPI. Every engine callback must come on a thread whose name starts with GLThread, which
 * the call helper asserts each time. The last test fires the listener Whale holds, read by
 * reflection, to check that cancel and failure reach the engine.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;

import android.content.Context;

import com.calmenia.talvetro.huawei.wxapi.WXEntryActivity;
import com.huawei.android.hms.agent.HMSAgent;
import com.idsky.single.pack.Whale;
import com.idswz.plugin.PluginAPI;
import com.zf.Game;
import com.zf3.core.ServiceLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class LdLoginTest {
    @Before
    public void setUp() throws Exception {
        Game.boot();
    }

    /**
     * Uses the thread name as the failure message, so a callback delivered off the GL thread shows
     * where it ran.
     */
    static EngineLog.Call call(String method) throws Exception {
        EngineLog.Call c = EngineLog.expect(method, 5000);
        assertTrue(c.thread, c.thread.startsWith("GLThread"));
        return c;
    }

    static JSONObject user() throws Exception {
        // The first argument of the success callback is the user, serialised as a JSON string.
        return new JSONObject((String) call("onLoginSucess").args[0]);
    }

    @Test
    public void qqLoginHandsTheQqPlayerToTheEngine() throws Exception {
        LdLogin.login("qq");
        JSONObject u = user();
        assertEquals("player201", u.getString("username"));
        assertEquals("huawei_201", u.getString("channelUserId"));
        assertEquals("10201", u.getString("gameId"));
        assertEquals(1, u.getInt("loginStatus"));
        assertEquals("huawei", u.getString("channelId"));
        // The token handed to the engine must equal the access token in the QQ session cached in
        // the app's preferences.
        JSONObject session = new JSONObject(ServiceLocator.instance().getGlobalContext()
                .getSharedPreferences("s1_local_store", Context.MODE_PRIVATE).getString("KEY_TENCENT_CACHE", null));
        assertEquals(session.getString("access_token"), u.getString("token"));
        // No log line may contain the token.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(u.getString("token")));
        }
        assertEquals("1100000001", session.getString("app_id"));
        assertEquals("huawei_201", PluginAPI.playerId);
        LdLogin.logout();
        assertEquals("", call("onLogout").args[0]);
    }

    @Test
    public void eachLoginTypeGoesThroughItsPlugin() throws Exception {
        LdLogin.login("weixin");
        // WeChat login completes only once the entry activity opens with the code. The activity
        // finishes itself, and the code becomes the token.
        WXEntryActivity entry = Game.openWeChatEntry();
        assertTrue(entry.isFinishing());
        JSONObject u = user();
        assertEquals("10202", u.getString("gameId"));
        assertEquals(entry.getIntent().getStringExtra("code"), u.getString("token"));

        // The "login" type goes through HMS game sign-in: the channel user id is the HMS player
        // id, and the username is that id prefixed with "hw_".
        LdLogin.guestLogin("login");
        u = user();
        assertEquals(HMSAgent.Game.PLAYER_ID, u.getString("channelUserId"));
        assertEquals("hw_" + HMSAgent.Game.PLAYER_ID, u.getString("username"));
        assertEquals("100000001", u.getString("gameId"));
        assertEquals(HMSAgent.Game.PLAYER_ID, PluginAPI.playerId);
        assertEquals("hw_" + HMSAgent.Game.PLAYER_ID, PluginAPI.udid);
        // A "huawei" login after that reports the same HMS player.
        LdLogin.login("huawei");
        assertEquals(HMSAgent.Game.PLAYER_ID, user().getString("channelUserId"));
        // Logging out and signing in again by "login" still yields the same player id.
        LdLogin.logout();
        call("onLogout");
        LdLogin.guestLogin("login");
        assertEquals(HMSAgent.Game.PLAYER_ID, user().getString("channelUserId"));

        // Guest login takes its own route, with game id 10000 and PluginAPI.playerId set to
        // "huawei_0".
        LdLogin.guestLogin("guest");
        assertEquals("10000", user().getString("gameId"));
        assertEquals("huawei_0", PluginAPI.playerId);
    }

    @Test
    public void cancelAndFailureReachTheEngine() throws Exception {
        // Reads the private static listener Whale holds, so its callbacks can be fired the way the
        // SDK would fire them.
        Field f = Whale.class.getDeclaredField("loginListener");
        f.setAccessible(true);
        Whale.WhaleLoginListener sdk = (Whale.WhaleLoginListener) f.get(null);
        sdk.onCancel();
        assertEquals("", call("onLoginCancel").args[0]);
        // The failure code -3 reaches the engine as the string "-3"; the message "network" is not
        // the first argument.
        sdk.onLoginFailed(-3, "network");
        assertEquals("-3", call("onLoginFailed").args[0]);
        // Neither cancel nor failure may be followed by a success.
        assertNull(EngineLog.await("onLoginSucess", 100));
    }
}
