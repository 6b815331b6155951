package com.zf.socialgamingnetwork;

import static org.junit.Assert.*;

import com.facebook.AccessToken;
import com.zf.Game;
import com.zf.ZView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZFacebookTest {
    private ZFacebook fb;

    @Before
    public void setUp() {
        AccessToken.setCurrentAccessToken(null);
        fb = Game.service(Game.launch(), ZView.FacebookJNIKey);
    }

    private static EngineLog.Call await(String name) throws InterruptedException {
        EngineLog.Call c = EngineLog.await(name, 3000);
        assertNotNull(name, c);
        return c;
    }

    private static ArrayList<String> perms(String... p) {
        return new ArrayList<>(Arrays.asList(p));
    }

    @Test
    public void loginProfileFriendsInviteLogout() throws Exception {
        fb.login(perms("public_profile", "user_birthday"), true);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), await("onLoggedIn").args[0]);

        fb.requestUserInfo();
        EngineLog.Call info = await("userInfoLoaded");
        assertEquals("[100001, Alex Player, 01/02/1990, male]", Arrays.toString(info.args));
        assertTrue(info.thread.startsWith("GLThread"));

        fb.requestUserData("100002");
        assertEquals("[100002, Bea Friend]", Arrays.toString(await("userDataLoaded").args));

        fb.requestUserFriendsInfo();
        StringBuilder friends = new StringBuilder();
        for (Iterator<?> it = (Iterator<?>) await("friendsListLoaded").args[0]; it.hasNext();) {
            ZFacebookFriend f = (ZFacebookFriend) it.next();
            friends.append(f.id).append(' ').append(f.name).append(';');
        }
        assertEquals("100002 Bea Friend;100003 Cem Friend;", friends.toString());

        assertTrue(fb.canPresentInviteFriendDialog());
        fb.inviteFriends("https://fb.me/talvetro", "https://example.org/i.png");
        await("inviteSent");

        fb.logout();
        await("onLoggedOut");
        assertFalse(fb.canPresentInviteFriendDialog());
    }

    @Test
    public void failuresReachTheirNatives() throws Exception {
        fb.login(perms("public_profile"), false);
        await("onFailedToLogin");
        fb.requestUserData("100002");
        await("userDataLoadError");
        fb.requestUserInfo();
        assertNull("no token: no request", EngineLog.await("userInfoLoaded", 300));

        fb.login(perms("publish_actions"), true);
        await("onFailedToLogin");
        fb.login(perms("public_profile"), true);
        String token = (String) await("onLoggedIn").args[0];
        fb.login(perms(), false);
        assertEquals("cached token reused", token, await("onLoggedIn").args[0]);

        fb.requestUserData("424242");
        await("userDataLoadError");
        fb.inviteFriends("", "https://example.org/i.png");
        await("inviteError");
        assertTrue(EngineLog.calls().toString(), EngineLog.calls().stream().noneMatch(c -> c.cls.equals("ZFacebook")));
    }
}
