/*
 * Calls ZHelpshift and checks what reaches the Helpshift Support class, whose static faqs list
 * records the config map of each FAQ shown and whose conversations map is keyed by user id. setUp
 * empties both so each test reads only its own calls, and Support's language and the
 * nativeOnNewConversation callback show the other paths.
 */
package com.zf.helpshift;

import static org.junit.Assert.*;

import com.helpshift.support.Support;
import com.zf.Game;
import com.zf.ZView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZHelpshiftTest {
    private ZHelpshift hs;

    @Before
    public void setUp() {
        Support.faqs.clear();
        Support.conversations.clear();
        hs = Game.service(Game.launch(), ZView.HelpshiftJNIKey);
    }

    @Test
    public void faqAndConversationReachSdkAndNatives() throws Exception {
        String[] tags = {"vip"};
        // Contact-us code 3 maps to AFTER_MARKING_ANSWER_UNHELPFUL, and the metadata map and tags
        // array end up under hs-custom-metadata, the tags as the same array object.
        hs.showFAQ(false, true, Collections.singletonMap("level", "12"), tags, 3, true, false, true);
        Map<String, Object> c = Support.faqs.get(0);
        assertEquals(Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL, c.get("enableContactUs"));
        assertEquals(false, c.get("requireEmail"));
        assertEquals(true, c.get("enableFullPrivacy"));
        assertEquals(true, c.get("gotoConversationAfterContactUs"));
        assertEquals(false, c.get("showSearchOnNewConversation"));
        assertEquals(true, c.get("showConversationResolutionQuestion"));
        Map<?, ?> meta = (Map<?, ?>) c.get("hs-custom-metadata");
        assertEquals("12", meta.get("level"));
        assertSame(tags, meta.get("hs-tags"));

        hs.setUserId("player-7");
        hs.setLanguage("de");
        // The language is applied on the main looper, so the looper must be drained before
        // Support.language is read.
        ShadowLooper.idleMainLooper();
        assertEquals("de", Support.language);
        hs.showConversation();
        assertTrue(Support.conversations.containsKey("player-7"));
        // Opening a conversation reports nativeOnNewConversation on a thread named GLThread.
        assertTrue(EngineLog.await("nativeOnNewConversation", 3000).thread.startsWith("GLThread"));
    }

    @Test
    public void contactUsSettingMapped() {
        Map<String, String> none = Collections.emptyMap();
        int[] codes = {0, 1, 2, 3, 9};
        // In the expected result codes 0 to 3 come back unchanged and the out-of-range 9 comes
        // back as 2.
        for (int code : codes) {
            hs.showFAQ(false, false, none, new String[0], code, false, false, false);
        }
        hs.showFAQ(true, false, none, new String[0], 1, false, false, false);
        StringBuilder got = new StringBuilder();
        for (Map<String, Object> c : Support.faqs) {
            got.append(c.get("enableContactUs"));
            // Every call here passes false as the second argument, and each records requireEmail
            // true.
            assertEquals(true, c.get("requireEmail"));
        }
        // each code, then 1 overridden by "always display contact us"
        assertEquals("012320", got.toString());
    }
}
