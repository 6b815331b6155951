/*
 * Keeps one process-wide advertising ID and limit-ad-tracking flag, filled in by tasks on the ad
 * thread scheduler. The constructor starts a repeating task that reads the Google advertising info
 * through reflection. It also starts a one-shot task that falls back to a random UUID kept in
 * activity preferences if no ID has been cached by then. Each path posts an Updated event on the
 * ad event bus when it sets new values. get and isAdTrackingLimited just read the static cache, so
 * they return null and false until a task has stored something.
 */
package com.ixvotix.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class AdvertisingId {

//==============================================================================
// Events
//==============================================================================

    public class Updated {
        /**
         * The ID at the time of posting: a Google advertising ID, a stored or new UUID, or an
         * empty string when the fallback ran with no activity.
         */
        public final String newAdvertisingId;
        public final boolean isAdTrackingLimited;

        public Updated(String newAdvertisingId, boolean isAdTrackingLimited) {
            this.newAdvertisingId = newAdvertisingId;
            this.isAdTrackingLimited = isAdTrackingLimited;
        }
    }

//==============================================================================
// Public
//==============================================================================

    public AdvertisingId(ZAdContext zadContext) {
        m_zadContext = zadContext;
        // The first Google lookup runs 1 second after construction and then every 25 seconds, so
        // lookups happen at 1, 26, 51 seconds and so on.
        m_zadContext.getAdThreadScheduler().scheduleAtFixedRate(new GoogleAdvertisingIdUpdater(), c_idUpdateInitialDelayInSeconds, c_idUpdateIntervalInSeconds, TimeUnit.SECONDS);
        
        // One-shot fallback at 35 seconds, after the lookups at 1 and 26 seconds have had their
        // chance.
        m_zadContext.getAdThreadScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                // Acts only when no lookup has cached an ID yet. If both early lookups failed, the
                // UUID is cached and posted with the cached tracking flag, which is still false by
                // default. A later successful lookup sees a different ID, replaces the UUID and
                // posts again.
                if (s_cachedAdvertisingId == null) {
                    s_cachedAdvertisingId = getZadUniqueId();
                    m_zadContext.getAdEventBus().post(new Updated(s_cachedAdvertisingId, s_cachedAdTrackingLimited));
                }
            }
        }, c_maxGoogleWaitingTimeInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Null until one of the scheduled tasks has stored a value.
     */
    public String get() {
        return s_cachedAdvertisingId;
    }

    public boolean isAdTrackingLimited() {
        return s_cachedAdTrackingLimited;
    }

//==============================================================================
// Fields
//==============================================================================

    private static String s_cachedAdvertisingId = null;
    /**
     * Static like the ID, so the cache is shared by every AdvertisingId instance in the process
     * and survives a new instance.
     */
    private static boolean s_cachedAdTrackingLimited = false;

    /**
     * Supplies the scheduler that runs both tasks and the event bus that receives Updated events.
     */
    private final ZAdContext m_zadContext;

//==============================================================================
// Implementation
//==============================================================================

    private String getZadUniqueId() {
        // Stays empty when there is no activity, so the caller caches an empty string rather than
        // null.
        String id = "";
        Activity activity = ServiceLocator.instance().getActivity();
        if (activity == null) {
            ZLog.taggedError(ZLog.TagAds, "ZAD unique id requested before activity creation.");
        } else {
            id = restoreZadUniqueId();
            // A missing or empty stored value creates a new UUID and saves it under the
            // preferences key, so later launches reuse the same ID.
            if (id == null || id.length() <= 0) {
                id = UUID.randomUUID().toString();
                SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(c_zadUniqueIdPreferencesKey, id);
                // apply queues the write without waiting for it, and the new ID is returned at
                // once.
                prefsEditor.apply();
            }
        }
        return id;
    }

    /**
     * Calls getActivity again and dereferences it, so it depends on getZadUniqueId having already
     * checked that the activity exists.
     */
    private String restoreZadUniqueId() {
        SharedPreferences prefs = ServiceLocator.instance().getActivity().getPreferences(Context.MODE_PRIVATE);
        return prefs.getString(c_zadUniqueIdPreferencesKey, null);
    }


//==============================================================================
// Constants
//==============================================================================

    private static final String c_zadUniqueIdPreferencesKey = "ZAD_PREFS_ADVERTISING_ID_KEY";
    /**
     * Must exceed the initial delay and the interval for the fallback to run after at least two
     * Google lookups.
     */
    private static final long c_maxGoogleWaitingTimeInSeconds = 35;
    private static final long c_idUpdateIntervalInSeconds = 25;
    private static final long c_idUpdateInitialDelayInSeconds = 1;

//==============================================================================
// Internal Classes
//==============================================================================

    private class GoogleAdvertisingIdUpdater implements Runnable {
        /**
         * Compared with the integer returned by isGooglePlayServicesAvailable.
         */
        private static final int GOOGLE_PLAY_SUCCESS_CODE = 0;
        /**
         * Looked up by name at run time, so if the class is absent, Class.forName throws and run's
         * catch logs the failure.
         */
        private static final String s_advertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        private static final String s_playServicesUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";

        @Override
        public void run() {
            try {
                ZLog.taggedTrace(ZLog.TagAds, "Updating ID...");
                Context context = ServiceLocator.instance().getGlobalContext();
                // Calls the static getAdvertisingIdInfo(Context) through ReflectionHelper.
                // Context.class must match the declared parameter type, because lookup uses it
                // exactly.
                Object adInfo = new ReflectionHelper.MethodBuilder("getAdvertisingIdInfo")
                        .setStatic(Class.forName(s_advertisingIdClientClassName))
                        .addParameter(Context.class, context)
                        .execute();
                
                // Takes a snapshot before the two cache helpers overwrite the statics, so a change
                // can be detected afterwards.
                String storedId = s_cachedAdvertisingId;
                boolean oldAdTrackingLimited = s_cachedAdTrackingLimited;
                reflectedCacheAdvertisingId(adInfo);
                reflectedCacheIsLimitAdTrackingEnabled(adInfo);
                
                // TextUtils.equals treats two nulls as equal. For example, a stored null against a
                // new ID gives true, and so does an unchanged ID with a flipped flag.
                boolean hasNewCachedValues = !TextUtils.equals(s_cachedAdvertisingId, storedId) || s_cachedAdTrackingLimited != oldAdTrackingLimited;
                if (hasNewCachedValues) {
                    StringBuilder str = new StringBuilder();
                    str.append("New info:\n");
                    str.append("---> ID: ").append(s_cachedAdvertisingId).append("\n");
                    str.append("---> AdTrackingLimited: ").append(s_cachedAdTrackingLimited);
                    ZLog.taggedDebug(ZLog.TagAds, str.toString());
                    m_zadContext.getAdEventBus().post(new Updated(s_cachedAdvertisingId, s_cachedAdTrackingLimited));
                }
                
            } catch (Exception e) {
                // Any failure, such as a missing class or a throwing reflective call, leaves the
                // cache as it was. The next scheduled run tries again.
                ZLog.taggedDebug(ZLog.TagAds, "Unable to obtain Google AdvertisingIdClient.Info via reflection.", e);
            }
        }

        /**
         * Reports true only for a non-null status that unboxes to 0. Any reflection failure gives
         * false.
         */
        public boolean areGooglePlayServicesAvailable(Context context) {
            try {
                Object playServicesStatus = new ReflectionHelper.MethodBuilder("isGooglePlayServicesAvailable")
                        .setStatic(Class.forName(s_playServicesUtilClassName))
                        .addParameter(Context.class, context)
                        .execute();
                return playServicesStatus != null && ((int)playServicesStatus == GOOGLE_PLAY_SUCCESS_CODE);
            } catch (Exception e) {
            }
            return false;
        }

        /**
         * A null or empty ID from Google leaves the cached value as it is, so it never blanks out
         * a fallback UUID.
         */
        void reflectedCacheAdvertisingId(Object adInfo) {
            try {
                String id = (String) new ReflectionHelper.MethodBuilder(adInfo, "getId").execute();
                if (id != null && id.length() > 0) {
                    s_cachedAdvertisingId = id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null result keeps the previous flag, and a failure is only printed.
         */
        void reflectedCacheIsLimitAdTrackingEnabled(Object adInfo) {
            try {
                Boolean isAdTrackingLimited = (Boolean) new ReflectionHelper.MethodBuilder(adInfo, "isLimitAdTrackingEnabled").execute();
                if (isAdTrackingLimited != null) {
                    s_cachedAdTrackingLimited = isAdTrackingLimited;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
