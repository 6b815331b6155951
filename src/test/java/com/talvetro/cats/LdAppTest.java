/*
 * Checks under Robolectric that the running application is LdApp, that its start passes the Whale
 * attach and create hooks the application object in that order, and that Bugly crash reporting is
 * running. The nested shadow replaces the two static Whale hooks. Each hook call appends a tag and
 * then its argument to one shared list, so every call adds two entries.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.idsky.single.pack", shadows = LdAppTest.WhaleHooks.class)
public class LdAppTest {
    /** Records the Whale app hooks the application calls. */
    @Implements(className = "com.idsky.single.pack.Whale")
    public static class WhaleHooks {
        /**
         * Static and never cleared, so it may still hold entries from earlier application starts.
         * That is why the test reads only the last four entries.
         */
        static final List<Object> calls = new ArrayList<>();

        @Implementation
        protected static void onAppAttachBaseContext(Context context) {
            calls.add("attach");
            calls.add(context);
        }

        @Implementation
        protected static void onAppCreate(Application application) {
            calls.add("create");
            calls.add(application);
        }
    }

    @Test
    public void whaleHooksAndBuglyStarted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LdApp);
        int n = WhaleHooks.calls.size();
        // With n = 6, entries 2 to 5 must read attach, app, create, app. Only the final pair of
        // hook calls is checked, and it must be for this very application object.
        assertTrue(n >= 4);
        assertEquals("attach", WhaleHooks.calls.get(n - 4));
        assertSame(app, WhaleHooks.calls.get(n - 3));
        assertEquals("create", WhaleHooks.calls.get(n - 2));
        assertSame(app, WhaleHooks.calls.get(n - 1));
        assertSame(app, CrashReport.getContext());
        // The process-wide handler for uncaught exceptions must now come from Bugly. This shows
        // crash capture is hooked in, not only given a context.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
    }
}
