// Stand-in for AppsFlyer's install-referrer receiver: records the intents it is given.
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SingleInstallBroadcastReceiver extends BroadcastReceiver {
	public static final List<Intent> received = new ArrayList<Intent>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only records the intent; AppsFlyer's receiver reads the install referrer from it.
		received.add(intent);
	}
}
