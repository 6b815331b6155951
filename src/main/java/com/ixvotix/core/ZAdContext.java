/*
 * Collects device, app and targeting data for ad code, and provides the shared ad event bus and ad
 * thread pool. A single instance is registered in ServiceLocator by initialize(), since the
 * constructor is private. Most getters read the global context or the current activity from
 * ServiceLocator on each call. The targeting and privacy getters also need an AndroidAdSettings
 * entry there, and fall back to defaults (empty map, COPPA restricted, location denied) when it is
 * absent. getTargetParameters merges the native parameters with installed-app flags, and
 * getTargetParametersOnGlThread runs that on the GL thread and waits at most three seconds.
 */
package com.ixvotix.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.threads.IThreadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ZAdContext {
    /**
     * Seconds that getTargetParametersOnGlThread waits for the GL-thread result before giving up
     * with an empty map.
     */
    private static final int s_maxTargetParametersTimeout = 3;

    /**
     * A private bus rather than the default one; it neither logs nor posts a NoSubscriberEvent
     * when an event has no subscriber.
     */
    private final EventBus m_eventBus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();
    /**
     * Two threads, so tasks given to runOnAdThread can run at the same time and in no fixed order.
     */
    private final ScheduledExecutorService m_adThreadScheduler = Executors.newScheduledThreadPool(2);
    private final AdvertisingId m_advertisingId = new AdvertisingId(this);

    private ZAdContext() {
        // getCacheFileDir creates the directory if it is missing, then deleteRecursive removes it
        // and everything left in it. The next getCacheFileDir call recreates it empty.
        deleteRecursive(getCacheFileDir());
    }

    /**
     * Deletes depth-first and returns true only if every entry and the root were deleted, and
     * false for null or a missing path. Once one child fails, the && short-circuits, so later
     * children are not tried and the directory itself is kept.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }

        boolean result = true;

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                result = result && deleteRecursive(child);
            }
        }

        if (result) {
            result = fileOrDirectory.delete();
        }

        return result;
    }

    /**
     * The only way to create an instance. Calling it again registers a fresh one, whose
     * constructor clears the cache directory again.
     */
    public static void initialize() {
        ServiceLocator.instance().set(new ZAdContext());
    }

    /**
     * Writes nine SISTER_APPS_* keys into the given map, which must be mutable, and returns that
     * same map. A value is "1" if some installed package name starts with a matching prefix, else
     * "0"; OR and TT each also accept a second literal prefix. Example: a name beginning with the
     * CTRM value fails the OR prefix because the character after "ctr" is 'm', not a dot, and it
     * sets only the CTRM flag.
     */
    private Map<String, String> injectSisterAppsTargetParameters(Map<String, String> parameters) {
        final String SISTER_APPS_KOT = "com.zaldelix.thieves";
        final String SISTER_APPS_OR = "com.zaldelix.ctr.";
        final String SISTER_APPS_TT = "com.zaldelix.timetravel";
        final String SISTER_APPS_EX = "com.zaldelix.ctrex";
        final String SISTER_APPS_CTR2 = "com.zaldelix.ctr2";
        final String SISTER_APPS_HG = "com.zaldelix.cuttheropexmas";
        final String SISTER_APPS_MON = "com.zaldelix.myomnom";
        final String SISTER_APPS_ONB = "com.zaldelix.bubbles";
        final String SISTER_APPS_CTRM = "com.zaldelix.ctrm";

        boolean installedKOT = false;
        boolean installedOR = false;
        boolean installedTT = false;
        boolean installedEX = false;
        boolean installedCTR2 = false;
        boolean installedHG = false;
        boolean installedMON = false;
        boolean installedONB = false;
        boolean installedCTRM = false;

        List<PackageInfo> packages = ServiceLocator.instance().getGlobalContext()
                .getPackageManager().getInstalledPackages(0);
        // Prefix match in an else-if chain, so each package sets at most one flag and the first
        // matching prefix wins. The OR prefix ends with a dot, so "com.zaldelix.ctr2..." does not
        // count as OR.
        for (PackageInfo packageInfo : packages) {
            String packageName = packageInfo.packageName;

            if (packageName.startsWith(SISTER_APPS_KOT)) {
                installedKOT = true;
            } else if (packageName.startsWith(SISTER_APPS_OR)
                    || packageName.startsWith("com.zaldelix.ctror")) {
                installedOR = true;
            } else if (packageName.startsWith(SISTER_APPS_TT)
                    || packageName.startsWith("com.zaldelix.ctrtt")) {
                installedTT = true;
            } else if (packageName.startsWith(SISTER_APPS_EX)) {
                installedEX = true;
            } else if (packageName.startsWith(SISTER_APPS_CTR2)) {
                installedCTR2 = true;
            } else if (packageName.startsWith(SISTER_APPS_HG)) {
                installedHG = true;
            } else if (packageName.startsWith(SISTER_APPS_MON)) {
                installedMON = true;
            } else if (packageName.startsWith(SISTER_APPS_ONB)) {
                installedONB = true;
            } else if (packageName.startsWith(SISTER_APPS_CTRM)) {
                installedCTRM = true;
            }
        }

        // Keys are written even when no package matched, so every result carries all nine keys,
        // overwriting any same-named key the native map held.
        parameters.put("SISTER_APPS_KOT", installedKOT ? "1" : "0");
        parameters.put("SISTER_APPS_OR", installedOR ? "1" : "0");
        parameters.put("SISTER_APPS_TT", installedTT ? "1" : "0");
        parameters.put("SISTER_APPS_EX", installedEX ? "1" : "0");
        parameters.put("SISTER_APPS_CTR2", installedCTR2 ? "1" : "0");
        parameters.put("SISTER_APPS_HG", installedHG ? "1" : "0");
        parameters.put("SISTER_APPS_MON", installedMON ? "1" : "0");
        parameters.put("SISTER_APPS_ONB", installedONB ? "1" : "0");
        parameters.put("SISTER_APPS_CTRM", installedCTRM ? "1" : "0");
        return parameters;
    }

    /**
     * True only for PERMISSION_GRANTED, checked against the global context rather than an
     * activity.
     */
    private boolean permissionGranted(String permissionName) {
        Context context = ServiceLocator.instance().getGlobalContext();
        return ContextCompat.checkSelfPermission(context, permissionName)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final EventBus getAdEventBus() {
        return m_eventBus;
    }

    public ScheduledExecutorService getAdThreadScheduler() {
        return m_adThreadScheduler;
    }

    public String getAdvertisingId() {
        return m_advertisingId.get();
    }

    /**
     * Returns the versionName of this app's own package, or "" when the package manager cannot
     * find it.
     */
    public String getAppVersion() {
        Context context = ServiceLocator.instance().getGlobalContext();
        PackageManager pm = context.getPackageManager();
        String pn = context.getPackageName();

        String result = "";
        try {
            PackageInfo pi = pm.getPackageInfo(pn, 0);
            result = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Creates only the last path segment under getFilesDir(). Returns null if mkdir fails, so
     * callers must handle null; deleteRecursive does, by returning false.
     */
    public final File getCacheFileDir() {
        Context context = ServiceLocator.instance().getGlobalContext();
        File fileDir = new File(context.getFilesDir() + "/ads_cache");
        if (!fileDir.exists()) {
            if (!fileDir.mkdir()) {
                fileDir = null;
                ZLog.taggedDebug(ZLog.TagAds, "Can't create directory.");
            }
        }
        return fileDir;
    }

    /**
     * Returns null when isLocationAllowed is false, when no LocationManager exists, when the
     * lookup throws, or when the network provider has no cached fix. No new fix is requested.
     */
    public Location getCurrentGeoLocation() {
        if (!isLocationAllowed()) {
            return null;
        }

        Location result = null;
        LocationManager locationManager = (LocationManager) ServiceLocator.instance()
                .getGlobalContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                ZLog.taggedWarn(ZLog.TagAds, "Geolocation permission is not granted.");
            }
        }
        return result;
    }

    /**
     * Maps the activity's declared screenOrientation to an Orientation. The four landscape and
     * four portrait constants map to their family; every other value, or a failed lookup, stays
     * Both.
     */
    @SuppressLint("SwitchIntDef")
    public Orientation getPreferredDeviceOrientation() {
        Activity activity = ServiceLocator.instance().getActivity();
        PackageManager pm = activity.getPackageManager();
        Orientation result = Orientation.Both;

        try {
            ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), 0);
            switch (ai.screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    result = Orientation.Landscape;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    result = Orientation.Portrait;
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Width in density-independent pixels, truncated. For example, 1080 px at density 2.625 gives
     * 411.4, so the method returns 411. Returns 0 when there is no activity.
     */
    public int getScreenWidthInDip() {
        int screenWidthInDip = 0;
        Activity activity = ServiceLocator.instance().getActivity();
        if (activity != null) {
            DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
            screenWidthInDip = (int) (outMetrics.widthPixels / outMetrics.density);
        }
        return screenWidthInDip;
    }

    /**
     * Starts from the native parameters, or from an empty map before the settings are registered,
     * then adds the sister-app flags, so the nine SISTER_APPS_* keys are present on both paths.
     */
    public Map<String, String> getTargetParameters() {
        HashMap<String, String> result;
        AndroidAdSettings androidAdSettings = ServiceLocator.instance().get(AndroidAdSettings.class);
        if (androidAdSettings == null) {
            ZLog.taggedError(ZLog.TagAds, "`getTargetParameters` was called before C++ plugin initialization.");
            result = new HashMap<>();
        } else {
            result = androidAdSettings.nativeGetTargetParameters();
        }

        return injectSisterAppsTargetParameters(result);
    }

    /**
     * Runs getTargetParameters on the GL thread and blocks the caller for up to
     * s_maxTargetParametersTimeout seconds. Without an IThreadManager the task is never run, so
     * get times out after 3 s. A timeout, an interruption or an exception inside the task all
     * return an empty map without the sister-app keys.
     */
    public Map<String, String> getTargetParametersOnGlThread() {
        FutureTask<Map<String, String>> task = new FutureTask<>(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                return getTargetParameters();
            }
        });

        IThreadManager threadManager = ServiceLocator.instance().get(IThreadManager.class);
        if (threadManager != null) {
            threadManager.runOnGLThread(task);
        }

        Map<String, String> result;
        try {
            result = task.get(s_maxTargetParametersTimeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            result = new HashMap<>();
        }

        return result;
    }

    /**
     * True when any active network entry exists; its connected state is not checked.
     */
    public boolean hasInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) ServiceLocator.instance()
                .getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null);
    }

    /**
     * Defaults to true, the restricted answer, when the settings are not yet registered.
     */
    public boolean isCoppaRestricted() {
        AndroidAdSettings androidAdSettings = ServiceLocator.instance().get(AndroidAdSettings.class);
        if (androidAdSettings == null) {
            ZLog.taggedError(ZLog.TagAds, "`isCoppaRestricted` was called before C++ plugin initialization.");
            return true;
        }
        return androidAdSettings.nativeIsCoppaRestricted();
    }

    /**
     * Constant false.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * Needs coarse or fine location permission and then the native setting. The settings are
     * looked up only when a permission is granted, and their absence counts as not allowed.
     */
    public boolean isLocationAllowed() {
        boolean isLocationAllowed = permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                || permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        if (isLocationAllowed) {
            AndroidAdSettings androidAdSettings = ServiceLocator.instance().get(AndroidAdSettings.class);
            if (androidAdSettings == null) {
                isLocationAllowed = false;
                ZLog.taggedError(ZLog.TagAds, "`isLocationAllowed` was called before C++ plugin initialization.");
            } else {
                isLocationAllowed = androidAdSettings.nativeIsLocationAllowed();
            }
        }
        return isLocationAllowed;
    }

    /**
     * First requires a width of at least 600 raw pixels, then a physical diagonal above 6.5
     * inches, computed from pixels over dpi. Example: 1200x1920 px at 240 dpi on both axes is 5 by
     * 8 inches, a diagonal of about 9.43, so a tablet. 720x1280 px at 320 dpi is 2.25 by 4 inches,
     * about 4.59, so not a tablet.
     */
    public boolean isTablet() {
        boolean isTablet = false;
        Activity activity = ServiceLocator.instance().getActivity();
        if (activity != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            if (dm.widthPixels >= 600) {
                float xInches = dm.widthPixels / dm.xdpi;
                float yInches = dm.heightPixels / dm.ydpi;
                Double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
                isTablet = diagonalInches > 6.5;
            }
        }
        return isTablet;
    }

    /**
     * Zero delay, so the task runs as soon as one of the pool's two threads is free.
     */
    public void runOnAdThread(final Runnable r) {
        m_adThreadScheduler.schedule(r, 0, TimeUnit.SECONDS);
    }

    /**
     * Both is the fallback when the activity declares no fixed portrait or landscape orientation.
     */
    public enum Orientation {
        Portrait,
        Landscape,
        Both
    }
}
