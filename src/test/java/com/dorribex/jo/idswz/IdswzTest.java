package com.dorribex.jo.idswz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.idswz.plugin.PluginAPI;
import com.sdk.lib.internal.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdswzTest {
    @Test
    public void loggedInSessionBoundToPluginApi() {
        PluginAPI.bindPlayerIdAndUdid(null, null);
        SessionStore.getInstance().setValue(SessionStore.KEY_PLAYER_ID, "900086000000000077");
        SessionStore.getInstance().setValue("Userid", "hw_77");
        Idswz idswz = new Idswz();
        idswz.onInitialize(null);
        idswz.onUserLoggedIn(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("900086000000000077", PluginAPI.playerId);
        assertEquals("hw_77", PluginAPI.udid);
    }
}
