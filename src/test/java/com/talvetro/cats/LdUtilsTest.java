/*
 * Tests LdUtils helpers on a booted activity. Joining a QQ group and opening the market start view
 * intents, or show a toast when no activity can take them. The device id comes from the first
 * usable source, in order wifi MAC, IMEI, SIM serial, then a stored UUID, each with its own
 * prefix.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zaldelix.cats.CATSActivity;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LdUtilsTest {
    private CATSActivity act;

    @Before
    public void launch() throws Exception {
        // The loop below drains every activity start made during boot, so that later
        // getNextStartedActivity calls return only what the test triggers.
        act = Game.boot();
        while (shadowOf(act).getNextStartedActivity() != null) ;
    }

    @Test
    public void openMarketAndJoinQQGroupStartTheirIntentsOrToast() {
        LdUtils.joinQQGroup("K1");
        ShadowLooper.idleMainLooper();
        // The key is placed in an inner http link, and that whole link is percent-encoded as the
        // url parameter, so K1 appears as k%3DK1.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DK1",
                shadowOf(act).getNextStartedActivity().getDataString());
        // The argument is not used: the market link always names the game's own package.
        LdUtils.openMarket("ignored");
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + act.getPackageName(), market.getDataString());
        // With this set, starting an intent that no activity matches fails, so the second
        // openMarket takes its toast branch.
        shadowOf(act.getApplication()).checkActivities(true);
        LdUtils.openMarket("ignored");
        ShadowLooper.idleMainLooper();
        assertEquals("您的手机上没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceIdPrefersMacThenImeiThenSimSerialThenStoredUuid() {
        WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager tel = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(tel).setDeviceId("imei1");
        shadowOf(tel).setSimSerialNumber("sn1");
        assertEquals("mac:aa:bb", LdUtils.getDeviceId());
        shadowOf(info).setMacAddress("02:00:00:00:00:00"); // every app's placeholder since Android 6
        // The placeholder MAC is skipped in favour of the IMEI, which carries the prefix "imie:".
        assertEquals("imie:imei1", LdUtils.getDeviceId());
        // A null MAC is skipped the same way.
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("imie:imei1", LdUtils.getDeviceId());
        shadowOf(tel).setDeviceId(null);
        assertEquals("sn:sn1", LdUtils.getDeviceId());
        shadowOf(tel).setSimSerialNumber(null);
        // With no hardware id left, a UUID is stored in the OpUUID preferences under "uuid" and
        // reused, so the second call returns the same id.
        String id = LdUtils.getDeviceId();
        assertEquals("udid:" + act.getSharedPreferences("OpUUID", 0).getString("uuid", "none"), id);
        assertEquals(id, LdUtils.getDeviceId());
    }
}
