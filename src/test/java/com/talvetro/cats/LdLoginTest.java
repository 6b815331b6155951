package com.talvetro.cats;

import static org.junit.Assert.*;

import com.idsky.single.pack.Whale;
import com.zf.Game;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class LdLoginTest {
    @Before
    public void setUp() throws Exception {
        Game.boot();
    }

    static EngineLog.Call call(String method) throws Exception {
        EngineLog.Call c = EngineLog.expect(method, 5000);
        assertTrue(c.thread, c.thread.startsWith("GLThread"));
        return c;
    }

    static JSONObject user() throws Exception {
        return new JSONObject((String) call("onLoginSucess").args[0]);
    }

    @Test
    public void loginHandsTheChannelUserToTheEngine() throws Exception {
        LdLogin.login("qq");
        JSONObject u = user();
        assertEquals("player201", u.getString("username"));
        assertEquals("Player 201", u.getString("nickname"));
        assertEquals("openid201", u.getString("openId"));
        assertEquals("huawei_201", u.getString("channelUserId"));
        assertEquals("player201", u.getString("channelUserName"));
        assertEquals("10201", u.getString("gameId"));
        assertEquals(1, u.getInt("loginStatus"));
        assertEquals(36, u.getString("token").length());
        assertEquals(36, u.getString("sessionId").length());
        assertEquals("", u.getString("head"));
        assertEquals("huawei", u.getString("channelId"));
        LdLogin.logout();
        assertEquals("", call("onLogout").args[0]);
    }

    @Test
    public void eachLoginTypeSignsInItsOwnWay() throws Exception {
        LdLogin.login("weixin");
        assertEquals("10202", user().getString("gameId"));
        LdLogin.login("huawei");
        assertEquals("10205", user().getString("gameId"));
        LdLogin.guestLogin("login");
        assertEquals("10204", user().getString("gameId"));
        LdLogin.guestLogin("guest");
        assertEquals("10000", user().getString("gameId"));
    }

    @Test
    public void cancelAndFailureReachTheEngine() throws Exception {
        Field f = Whale.class.getDeclaredField("loginListener");
        f.setAccessible(true);
        Whale.WhaleLoginListener sdk = (Whale.WhaleLoginListener) f.get(null);
        sdk.onCancel();
        assertEquals("", call("onLoginCancel").args[0]);
        sdk.onLoginFailed(-3, "network");
        assertEquals("-3", call("onLoginFailed").args[0]);
        assertNull(EngineLog.await("onLoginSucess", 100));
    }
}
