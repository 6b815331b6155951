/*
 * Checks the push paths: local pushes scheduled as AlarmManager alarms and posted by
 * LocalPushBroadcastReceiver, remote pushes received by broadcast and posted by GcmIntentService,
 * and how ZPushes.sendNotification reads bundle keys. A notification is posted only while the game
 * is in the background; zOnPause and zOnResume switch this, and setUp calls zOnPause so direct
 * sends post. Helpshift's unread count is reset so the remote test counts from zero. tapped() and
 * text() read back the intent a tap would launch and the title or text extras.
 */
package com.zf.pushes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.calmenia.talvetro.R;
import com.helpshift.support.Support;
import com.zaldelix.cats.CATSActivity;
import com.zf.Game;
import com.zf.ZView;
import com.zf.helpshift.ZHelpshift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZPushesTest {
    private Application app;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = shadowOf(app.getSystemService(NotificationManager.class));
        new ZPushes().zOnPause();
        Support.unreadCount = 0;
    }

    private static Intent tapped(Notification n) {
        // The content intent is a PendingIntent; its shadow exposes the Intent it wraps.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void localPushAlarmPostsOnlyWhileGameInBackground() throws Exception {
        ActivityController<CATSActivity> game = Game.launch(null);
        ZPushesLocalScheduler scheduler = Game.service(game.get(), ZView.PushLocalScheduler);
        long now = System.currentTimeMillis();
        // Request code 3, the text, a 60 s delay, and false for sound, as the defaults check below
        // shows.
        scheduler.schedule(3, "Come back", 60, false);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must be within 3 s of now plus 60000 ms.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 3000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPushBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

        // Firing the alarm while the game is resumed must post nothing.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("game in front: nothing posted", 0, nm.size());

        game.pause();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The notification is found under id 1, while the request code 3 travels in the tap
        // intent.
        Notification n = nm.getNotification(1);
        assertEquals("Talvetro", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_notif, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals("no sound asked", Notification.DEFAULT_LIGHTS, n.defaults);
        Intent open = tapped(n);
        // The tap intent carries the push type ordinal, the request code and isPush.
        assertEquals(ZPushes.PushType.Local.ordinal(), open.getIntExtra("pushType", -1));
        assertEquals(3, open.getIntExtra("requestCode", -1));
        assertTrue(open.getBooleanExtra("isPush", false));

        // Cancelling by request code removes the alarm, and removeAllNotifications clears what was
        // posted.
        scheduler.cancel(3);
        assertNull(alarms.getNextScheduledAlarm());
        scheduler.removeAllNotifications();
        assertEquals(0, nm.size());
    }

    @Test
    public void remotePushPostedByServiceAndHelpshiftCounted() throws Exception {
        ActivityController<CATSActivity> game = Game.launch(null);
        game.pause();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("origin", "helpshift").putExtra("title", "Support").putExtra("message", "New reply");
        // The broadcast receiver starts GcmIntentService instead of posting itself, so the service
        // is then built and started by hand.
        app.sendOrderedBroadcast(push, null);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Posting happens off the test thread, so this polls for up to about four seconds.
        for (int i = 0; i < 200 && nm.size() == 0; i++) {
            Thread.sleep(20);
        }
        Notification n = nm.getNotification(1);
        assertEquals("Support", text(n, Notification.EXTRA_TITLE));
        assertEquals("New reply", text(n, Notification.EXTRA_TEXT));
        assertEquals(ZPushes.PushType.Remote.ordinal(), tapped(n).getIntExtra("pushType", -1));

        ZHelpshift helpshift = Game.service(game.get(), ZView.HelpshiftJNIKey);
        // The helpshift-origin push counts as one unread notification, reported through
        // nativeReceivedNotificationCount.
        helpshift.getNotificationCountFromRemote();
        assertEquals(1, EngineLog.await("nativeReceivedNotificationCount", 3000).args[0]);
    }

    @Test
    public void keysLookedUpCaseInsensitivelyWithDefaults() {
        Bundle first = new Bundle();
        first.putInt("uniqueID", 7);
        first.putString("TITLE", "Hi");
        first.putString("payload", "");
        first.putString("Message", "m1");
        first.putString("P", "12345");
        // Keys match regardless of case, so TITLE and Message are found; the empty payload gives
        // way to Message for the text.
        ZPushes.sendNotification(app, first);
        Notification n = nm.getNotification(7);
        assertEquals("Hi", text(n, Notification.EXTRA_TITLE));
        assertEquals("empty payload skipped", "m1", text(n, Notification.EXTRA_TEXT));
        assertEquals("sound by default", Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, n.defaults);
        // A p value of five characters is dropped and leaves the extra empty, while the
        // six-character value below passes through.
        assertEquals("5 chars: no code", "", String.valueOf(tapped(n).getCharSequenceExtra("p")));
        Bundle second = new Bundle();
        second.putInt("uniqueID", 8);
        second.putString("p", "123456");
        second.putString("content", "c");
        second.putBoolean(ZPushes.SOUNDS_KEY, false);
        second.putString("customData", "cd");
        ZPushes.sendNotification(app, second);
        n = nm.getNotification(8);
        // With no title key the default title is used, content gives the text, and SOUNDS_KEY
        // false leaves only lights.
        assertEquals("Talvetro", text(n, Notification.EXTRA_TITLE));
        assertEquals("c", text(n, Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals("123456", String.valueOf(tapped(n).getCharSequenceExtra("p")));

        // Once resumed, nothing is posted and the customData of the last posted push, not of this
        // one, stays readable.
        new ZPushes().zOnResume();
        Bundle inFront = new Bundle();
        inFront.putInt("uniqueID", 9);
        inFront.putString("customData", "later");
        ZPushes.sendNotification(app, inFront);
        assertNull(nm.getNotification(9));
        assertEquals("cd", ZPushes.getPushCustomData());
    }
}
