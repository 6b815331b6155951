/*
 * Drives ZFacebook, the Facebook service the game view registers, and checks the engine callback
 * each action produces, waited for through EngineLog. setUp clears the current access token so
 * each test starts logged out. The first test walks the successful flow from login to logout; the
 * second checks that each failure reaches its own callback and that no logged call carries the
 * ZFacebook class name.
 */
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

    private static ArrayList<String> perms(String... p) {
        return new ArrayList<>(Arrays.asList(p));
    }

    @Test
    public void loginProfileFriendsInviteLogout() throws Exception {
        // The token reported to onLoggedIn must be the one that is now current.
        fb.login(perms("public_profile", "user_birthday"), true);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), EngineLog.expect("onLoggedIn", 3000).args[0]);

        fb.requestUserInfo();
        EngineLog.Call info = EngineLog.expect("userInfoLoaded", 3000);
        // User info arrives as id, name, birthday and gender, delivered on a thread named
        // GLThread.
        assertEquals("[100001, Alex Player, 01/02/1990, male]", Arrays.toString(info.args));
        assertTrue(info.thread.startsWith("GLThread"));

        fb.requestUserData("100002");
        assertEquals("[100002, Bea Friend]", Arrays.toString(EngineLog.expect("userDataLoaded", 3000).args));

        fb.requestUserFriendsInfo();
        StringBuilder friends = new StringBuilder();
        // friendsListLoaded carries an iterator of ZFacebookFriend, read here for id and name.
        for (Iterator<?> it = (Iterator<?>) EngineLog.expect("friendsListLoaded", 3000).args[0]; it.hasNext();) {
            ZFacebookFriend f = (ZFacebookFriend) it.next();
            friends.append(f.id).append(' ').append(f.name).append(';');
        }
        assertEquals("100002 Bea Friend;100003 Cem Friend;", friends.toString());

        // The invite dialog can be shown only while logged in, as the check after logout shows.
        assertTrue(fb.canPresentInviteFriendDialog());
        fb.inviteFriends("https://fb.me/talvetro", "https://example.org/i.png");
        EngineLog.expect("inviteSent", 3000);

        fb.logout();
        EngineLog.expect("onLoggedOut", 3000);
        assertFalse(fb.canPresentInviteFriendDialog());
    }

    @Test
    public void failuresReachTheirNatives() throws Exception {
        // With false and no token yet, login fails; once a token exists, a false login with no
        // permissions reports the cached token.
        fb.login(perms("public_profile"), false);
        EngineLog.expect("onFailedToLogin", 3000);
        fb.requestUserData("100002");
        EngineLog.expect("userDataLoadError", 3000);
        fb.requestUserInfo();
        // Without a token requestUserInfo sends nothing, so no callback arrives within 300 ms.
        assertNull("no token: no request", EngineLog.await("userInfoLoaded", 300));

        // Asking for publish_actions fails even with true.
        fb.login(perms("publish_actions"), true);
        EngineLog.expect("onFailedToLogin", 3000);
        fb.login(perms("public_profile"), true);
        String token = (String) EngineLog.expect("onLoggedIn", 3000).args[0];
        fb.login(perms(), false);
        assertEquals("cached token reused", token, EngineLog.expect("onLoggedIn", 3000).args[0]);

        // An unknown user id gives userDataLoadError, and an empty invite link gives inviteError.
        fb.requestUserData("424242");
        EngineLog.expect("userDataLoadError", 3000);
        fb.inviteFriends("", "https://example.org/i.png");
        EngineLog.expect("inviteError", 3000);
        // If any call came from ZFacebook itself, the failure message lists every logged call.
        assertTrue(EngineLog.calls().toString(), EngineLog.calls().stream().noneMatch(c -> c.cls.equals("ZFacebook")));
    }
}
