/*
 * Sends install-referrer broadcasts and checks that InstallReceiver stores the utm parameters in
 * the "CATS" preferences, keeps gclid under its own key, and forwards the intent to
 * SingleInstallBroadcastReceiver, whose received list records each intent passed on. setUp clears
 * both the preferences and that list so counts start from zero.
 */
package com.zf.analytics;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CATS", 0).edit().clear().commit();
        SingleInstallBroadcastReceiver.received.clear();
    }

    /**
     * Each call broadcasts, drains the main looper so the receiver has run, and reads the stored
     * parameters back through a new InstallReceiver; state carries over between calls only through
     * the preferences.
     */
    private Map<String, String> install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer)
                .putExtra("from", "play"));
        ShadowLooper.idleMainLooper();
        return new InstallReceiver().getInstallParams(app);
    }

    @Test
    public void referrerStoredReadBackAndPassedOn() {
        Map<String, String> params = install(
                "https://play.google.com/store/apps?utm_source=google&utm_medium=cpc&utm_content=&utm_campaign=spring&gclid=abc&flag");
        // Only utm_ keys with values appear: the empty utm_content, gclid and the valueless flag
        // are all absent.
        assertEquals("{utm_campaign=spring, utm_medium=cpc, utm_source=google}", params.toString());
        assertEquals("abc", app.getSharedPreferences("CATS", 0).getString("gclid", null));
        assertEquals(1, SingleInstallBroadcastReceiver.received.size());
        Intent passed = SingleInstallBroadcastReceiver.received.get(0);
        assertEquals("com.android.vending.INSTALL_REFERRER", passed.getAction());
        assertTrue(passed.getStringExtra("referrer").endsWith("gclid=abc&flag"));

        // a bare query updates what it names and keeps the rest
        params = install("utm_source=fb&utm_medium=");
        // The empty utm_medium does not overwrite cpc, utm_source is replaced and utm_campaign
        // survives from the first install.
        assertEquals("{utm_campaign=spring, utm_medium=cpc, utm_source=fb}", params.toString());

        // no referrer: nothing stored, nothing passed on
        app.getSharedPreferences("CATS", 0).edit().clear().commit();
        assertTrue(install(null).isEmpty());
        // The count stays at two because the null-referrer broadcast is not forwarded.
        assertEquals(2, SingleInstallBroadcastReceiver.received.size());
    }
}
