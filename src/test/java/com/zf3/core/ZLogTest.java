/*
 * Checks that each ZLog level forwards its tag name and message to the matching engine native:
 * debug to logDebug, info to logInfo, warn to logWarning, error to logError and trace to
 * logVerbose, with a throwable's stack trace appended to the message.
 */
package com.zf3.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZLogTest {
    private static void assertLogged(String nativeName, String tag, String message) throws Exception {
        // A zero wait means each call must already be recorded when it is asserted.
        EngineLog.Call c = EngineLog.await(nativeName, 0);
        assertNotNull(nativeName, c);
        assertEquals(tag, c.args[0]);
        assertEquals(message, c.args[1]);
    }

    @Test
    public void eachLevelReachesItsNativeWithTag() throws Exception {
        EngineLog.clear();
        ZLog.taggedDebug(ZLog.TagAds, "d");
        ZLog.taggedInfo(ZLog.TagSound, "i");
        ZLog.taggedWarn(ZLog.TagNetwork, "w");
        ZLog.taggedError(ZLog.TagBilling, "e");
        ZLog.taggedTrace(ZLog.TagInput, "t");
        ZLog.info("plain");
        assertLogged("logDebug", "Ads", "d");
        assertLogged("logInfo", "Sound", "i");
        assertLogged("logWarning", "Network", "w");
        assertLogged("logError", "Billing", "e");
        assertLogged("logVerbose", "Input", "t");
        // An untagged message carries an empty tag.
        assertLogged("logInfo", "", "plain");

        ZLog.taggedError(ZLog.TagThreads, "failed", new IllegalStateException("why"));
        String m = (String) EngineLog.await("logError", 0).args[1];
        // With a throwable the message is followed by a newline and the stack trace text, starting
        // with the exception line.
        assertTrue(m, m.startsWith("failed\njava.lang.IllegalStateException: why\n\tat "));
    }
}
