// Stand-in for Helpshift's core: a Helpshift push adds an unread message.
package com.helpshift;

import android.content.Context;
import android.content.Intent;

import com.helpshift.support.Support;

public final class Core {
	public static void handlePush(Context context, Intent intent) {
		// Only counts; no notification is shown.
		Support.unreadCount++;
	}
}
