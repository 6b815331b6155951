/*
 * Tests ZAdContext: target parameters built from the settings and from installed sister apps,
 * COPPA and location flags, screen width and tablet detection, connectivity, geolocation gated on
 * both permission and setting, the advertising-id fallback to a stored UUID, and
 * ReflectionHelper's method calls. The test object subscribes itself to the ad event bus to
 * collect AdvertisingId.Updated events.
 */
package com.ixvotix.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.zf3.core.ServiceLocator;
import com.zf.Game;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.EngineBoot;
import standin.EngineShadows;

@RunWith(RobolectricTestRunner.class)
public class ZAdContextTest {
    private Activity activity;
    private final List<AdvertisingId.Updated> updates = new ArrayList<>();

    @Subscribe
    public void onUpdated(AdvertisingId.Updated u) {
        updates.add(u);
    }

    @Before
    public void launch() throws Exception {
        activity = Game.launch();
        // These static settings outlive a single test, so each launch resets them: one parameter
        // level=7, location allowed, no COPPA restriction.
        EngineShadows.AndroidAdSettings.targetParameters.clear();
        EngineShadows.AndroidAdSettings.targetParameters.put("level", "7");
        EngineShadows.AndroidAdSettings.locationAllowed = true;
        EngineShadows.AndroidAdSettings.coppaRestricted = false;
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp-hdpi")
    public void bootedContextAnswersFromDeviceAndSettings() {
        // EngineBoot.boot supplies the native settings; in the second test, ZAdContext.initialize
        // alone reports COPPA restricted and location disallowed despite the same static settings.
        EngineBoot.boot();
        ZAdContext ads = EngineBoot.adContext;
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.zaldelix.ctr2.hd"));
        Map<String, String> p = ads.getTargetParametersOnGlThread();
        assertEquals("7", p.get("level"));
        assertEquals("1", p.get("SISTER_APPS_CTR2"));
        assertEquals("0", p.get("SISTER_APPS_OR"));
        assertFalse(ads.isCoppaRestricted());
        EngineShadows.AndroidAdSettings.coppaRestricted = true;
        // Changing the setting after boot changes the answer, so isCoppaRestricted reads the
        // setting on each call.
        assertTrue(ads.isCoppaRestricted());
        // The qualifiers give 960x600dp at hdpi, that is 1440x900 px at 240 dpi, a diagonal of
        // about 7.1 inches, which counts as a tablet.
        assertEquals(960, ads.getScreenWidthInDip());
        assertTrue(ads.isTablet());
        assertEquals(ZAdContext.Orientation.Landscape, ads.getPreferredDeviceOrientation());
        assertTrue(ads.hasInternetConnection());
        // Clearing the active network must flip the answer, so connectivity is read when asked.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ads.hasInternetConnection());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.1);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // A last known fix is already set, so this null can only come from the missing permission.
        assertNull(ads.getCurrentGeoLocation()); // permission not granted
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(48.1, ads.getCurrentGeoLocation().getLatitude(), 0);
        // Even with permission granted, turning the setting off must hide the location again.
        EngineShadows.AndroidAdSettings.locationAllowed = false;
        assertNull(ads.getCurrentGeoLocation());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void sisterAppPrefixesAndNoNativeSettings() {
        ZAdContext.initialize();
        ZAdContext ads = ServiceLocator.instance().get(ZAdContext.class);
        for (String name : new String[] {"com.zaldelix.ctr.free", "com.zaldelix.ctrtt", "com.zaldelix.ctrm", "com.zaldelix.ctrexx"}) {
            shadowOf(activity.getPackageManager()).installPackage(pkg(name));
        }
        Map<String, String> p = ads.getTargetParameters();
        // Nine entries, among them level from the reset settings and the six SISTER_APPS flags
        // checked below.
        assertEquals(9, p.size());
        assertEquals("1", p.get("SISTER_APPS_OR"));
        assertEquals("1", p.get("SISTER_APPS_TT"));
        assertEquals("1", p.get("SISTER_APPS_CTRM"));
        assertEquals("1", p.get("SISTER_APPS_EX"));
        assertEquals("0", p.get("SISTER_APPS_CTR2"));
        assertEquals("0", p.get("SISTER_APPS_KOT"));
        assertTrue(ads.isCoppaRestricted());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location permission is not enough; without native settings, location stays
        // disallowed.
        assertFalse(ads.isLocationAllowed());
        assertEquals(411, ads.getScreenWidthInDip());
        assertFalse(ads.isTablet()); // 1233 px wide, but a 5.2 inch diagonal
    }

    @Test
    public void advertisingIdFallsBackToStoredUuid() throws Exception {
        // Two fresh contexts must report the same generated id, which shows that the UUID is
        // stored and not made anew. Each run also posts one Updated event.
        String first = runFallback();
        assertTrue(first.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(first, updates.get(0).newAdvertisingId);
        assertFalse(updates.get(0).isAdTrackingLimited);
        assertEquals(first, runFallback());
        assertEquals(2, updates.size());
    }

    /** A new context with no id yet, its one-shot fallback run at once; the id it then gives. */
    private String runFallback() throws Exception {
        // Clears the static cached id by reflection, so the new context cannot reuse the earlier
        // result.
        Field id = AdvertisingId.class.getDeclaredField("s_cachedAdvertisingId");
        id.setAccessible(true);
        id.set(null, null);
        ZAdContext.initialize();
        ZAdContext ads = ServiceLocator.instance().get(ZAdContext.class);
        ads.getAdEventBus().register(this);
        // Runs the one-shot tasks delayed by more than 20 seconds right away instead of waiting,
        // and leaves periodic tasks queued.
        for (Runnable r : ((ScheduledThreadPoolExecutor) ads.getAdThreadScheduler()).getQueue()) {
            RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) r;
            if (!task.isPeriodic() && task.getDelay(TimeUnit.SECONDS) > 20) {
                task.run();
            }
        }
        return ads.getAdvertisingId();
    }

    @Test
    public void reflectionHelperCallsOrRefuses() throws Exception {
        assertEquals("com.calmenia.talvetro.huawei", new ReflectionHelper.MethodBuilder(activity, "getPackageName").execute());
        Object androidId = new ReflectionHelper.MethodBuilder("getString").setStatic(Settings.Secure.class)
                .addParameter(android.content.ContentResolver.class, activity.getContentResolver())
                .addParameter(String.class, Settings.Secure.ANDROID_ID).execute();
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), androidId);
        // execute returns false for a private method and does not throw.
        assertEquals(false, new ReflectionHelper.MethodBuilder(activity, "hasPermission").execute()); // private
        // A missing target for an instance method, or parameters that match no method, must both
        // end in NoSuchMethodException.
        for (ReflectionHelper.MethodBuilder b : new ReflectionHelper.MethodBuilder[] {
                new ReflectionHelper.MethodBuilder("getPackageName"),
                new ReflectionHelper.MethodBuilder(activity, "getSystemService").addParameter(Object.class, "x")}) {
            try {
                b.execute();
                fail();
            } catch (NoSuchMethodException expected) {
            }
        }
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}
