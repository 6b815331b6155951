/*
 * Reports the current network connection as a small integer code and opens URLs in another app. It
 * uses the Activity and application context registered in ServiceLocator. openUrl first asks the
 * package manager whether any activity can handle a view intent for the URL, and launches only
 * when one can, so an unhandled URL returns false instead of throwing. Both methods dereference
 * the ServiceLocator values without a null check, so those values must be set first.
 */
package com.zf3.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zf3.core.ServiceLocator;

import java.util.List;

public class AndroidNetworkManager {
    //--------------------------------------------------
    // Private methods
    //--------------------------------------------------

    private boolean canBeHandled(Intent intent) {
        Activity activity = ServiceLocator.instance().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category. That
        // is the set an implicit startActivity resolves against, so a non-empty result means the
        // launch below will find a target.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    @SuppressWarnings("unused")
    public int networkType() {
        int networkType;
        Context context = ServiceLocator.instance().getGlobalContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Codes are 1 for Wi-Fi, 2 for Ethernet, 3 for any mobile subtype or WiMAX, and 4
                // for any other connected type. For example, an active TYPE_MOBILE_HIPRI link
                // yields 3 and a Bluetooth link yields 4.
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_ETHERNET: {
                        networkType = 2;
                        break;
                    }
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE: {
                        networkType = 3;
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI: {
                        networkType = 1;
                        break;
                    }
                    default: {
                        networkType = 4;
                        break;
                    }
                }
            }
            else {
                // -1 means no active network. The same code is used below when the connectivity
                // service is unavailable, so callers cannot tell the two apart.
                networkType = -1;
            }
        }
        else {
            networkType = -1;
        }

        return networkType;
    }

    @SuppressWarnings("unused")
    public boolean openUrl(String url) {
        boolean opened;
        // Uri.parse does not validate its input, so a malformed url does not throw here. It
        // usually finds no handler and makes the method return false.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        if (!canBeHandled(intent)) {
            opened = false;
        }
        else {
            Activity activity = ServiceLocator.instance().getActivity();
            // The launch goes through the registered Activity, not the application context, so the
            // new activity joins the current task.
            activity.startActivity(intent);
            opened = true;
        }

        return opened;
    }
}
