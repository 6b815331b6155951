/*
 * Checks AndroidNetworkManager's URL opening and its network type codes against Robolectric's
 * package manager and connectivity shadows. The manager is built without arguments, yet the
 * activity it starts appears on the launched game activity's shadow. launch drains every activity
 * the game started at boot, so getNextStartedActivity later sees only what openUrl starts.
 */
package com.zf3.network;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldelix.cats.CATSActivity;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidNetworkManagerTest {
    private CATSActivity act;

    @Before
    public void launch() throws Exception {
        act = Game.launch();
        while (shadowOf(act).getNextStartedActivity() != null) ;
    }

    @Test
    public void openUrlStartsViewOrAnswersFalseWhenNothingHandlesIt() {
        AndroidNetworkManager net = new AndroidNetworkManager();
        // With no activity able to view https, openUrl returns false and starts nothing.
        assertFalse(net.openUrl("https://example.com/a"));
        assertNull(shadowOf(act).getNextStartedActivity());
        ComponentName browser = new ComponentName("x.browser", "x.browser.A");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        // Registers a component with a VIEW, DEFAULT and https filter so the same URL now
        // resolves.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(browser, f);
        assertTrue(net.openUrl("https://example.com/a"));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/a", i.getDataString());
    }

    @Test
    public void networkTypePerConnection() {
        ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each pair is a ConnectivityManager type and the code networkType must return for it.
        int[][] cases = {{TYPE_WIFI, 1}, {TYPE_ETHERNET, 2}, {TYPE_MOBILE, 3}, {TYPE_BLUETOOTH, 4}};
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1], new AndroidNetworkManager().networkType());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network gives -1.
        assertEquals(-1, new AndroidNetworkManager().networkType());
    }
}
