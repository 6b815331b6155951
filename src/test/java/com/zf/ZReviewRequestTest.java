/*
 * Shows the review request from the launched game's ZReviewRequest and checks which natives each
 * choice reaches, in order. Yes sends pressedYes then pressedDontAsk; Later and back send
 * pressedRemindMeLater; No sends pressedDontAsk. Between choices natives() waits for the expected
 * count and then clears the log.
 */
package com.zf;

import static android.app.AlertDialog.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.zaldelix.cats.CATSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZReviewRequestTest {
    private ZReviewRequest review;

    private AlertDialog show() {
        // Later is the neutral button, Yes the positive and No the negative, as the test below
        // shows.
        review.showReviewRequest("Rate", "Like it?", "Later", "Yes", "No");
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The review natives that came (waiting up to 5 s for n of them), in order. */
    private static List<String> natives(int n) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        List<String> m = new ArrayList<>();
        // Each pass rebuilds the list from all calls logged so far, for up to 500 × 10 ms; if time
        // runs out, fewer than n names come back and the assertion fails.
        for (int i = 0; i < 500 && m.size() < n; i++) {
            Thread.sleep(10);
            m.clear();
            for (EngineLog.Call c : EngineLog.calls()) {
                if (c.cls.equals("ZReviewRequest")) {
                    m.add(c.method);
                }
            }
        }
        // Clearing here means the next choice starts from an empty log.
        EngineLog.clear();
        return m;
    }

    @Test
    public void eachChoiceReachesItsNatives() throws Exception {
        CATSActivity act = Game.launch();
        review = (ZReviewRequest) act.view.getJNIManager().get(ZView.ReviewRequestJNIKey);
        EngineLog.clear();
        show().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("pressedYes", "pressedDontAsk"), natives(2));
        show().getButton(BUTTON_NEUTRAL).performClick();
        assertEquals(Arrays.asList("pressedRemindMeLater"), natives(1));
        show().getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("pressedDontAsk"), natives(1));
        show().onBackPressed();
        assertEquals(Arrays.asList("pressedRemindMeLater"), natives(1));
    }
}
