/*
 * Pause, resume and destroy hooks; ZAnalytics implements them to forward session events.
 */
package com.zf;

public interface ZLifecycle {
	void zOnPause();

	void zOnResume();

	void zOnDestroy();
}
