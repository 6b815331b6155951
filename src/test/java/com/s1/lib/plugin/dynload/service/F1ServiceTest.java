/*
 * Checks that F1Service, once started, runs in the foreground with an ongoing notification that
 * carries the app-name title and icon and opens a component. Destroying the service must then
 * cancel every notification the app shows, including one the service did not post.
 */
package com.s1.lib.plugin.dynload.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.calmenia.talvetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class F1ServiceTest {
    @Test
    public void foregroundWithAppNameThenAllCancelled() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager nm = shadowOf(manager);
        // Delivers a start with flags 0 and start id 1.
        ServiceController<F1Service> service = Robolectric.buildService(F1Service.class).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("not in the foreground", n);
        assertEquals("Talvetro游戏运行中", String.valueOf(n.tickerText));
        assertEquals("Talvetro游戏运行中", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(R.drawable.icon, n.icon);
        assertNotEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        // The tap intent must name an explicit component.
        assertNotNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());

        manager.notify(5, new Notification.Builder(service.get(), "c").setSmallIcon(R.drawable.icon).build());
        service.destroy();
        assertEquals(0, nm.size());
    }
}
