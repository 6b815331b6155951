/*
 * Tests LdSdk's dialogs and sharing on a booted game. Exit and questionnaire prompts are answered
 * by clicking buttons on the newest AlertDialog. Each outcome reaches the engine as a named
 * callback read from EngineLog. Sharing writes a picture into the app's external pictures folder
 * and checks the success or failure reported for each channel.
 */
package com.talvetro.cats;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.zf3.core.ServiceLocator;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class LdSdkTest {
    @Before
    public void setUp() throws Exception {
        Game.boot();
    }

    /**
     * Idles the main looper first because the dialog is shown from posted work. Then it clicks the
     * given button on the newest dialog, which must be showing.
     */
    private static void press(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }

    private static Object[] result(String method) throws Exception {
        return EngineLog.expect(method, 5000).args;
    }

    @Test
    public void exitAsksThenTellsTheEngineTwoSecondsLater() throws Exception {
        assertEquals("huawei", LdSdk.getChannelId());
        LdSdk.exit();
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the exit sends nothing; the 300 ms wait shows that no onExit follows.
        assertNull(EngineLog.await("onExit", 300));
        LdSdk.exit();
        long t0 = System.nanoTime();
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {"ok"}, result("onExit"));
        // The "ok" must come at least two seconds after the click. A callback 2.0 s after t0
        // passes; one at 1.9 s fails.
        assertTrue(System.nanoTime() - t0 >= 2_000_000_000L);
    }

    @Test
    public void questionnaireAnswersReachTheEngine() throws Exception {
        // With nobody signed in the questionnaire check fails; after a guest login it passes.
        LdLogin.logout();
        LdSdk.isShowQuestionView();
        assertArrayEquals(new Object[] {"failed"}, result("onIsShowQuestion"));
        LdLogin.guestLogin("guest");
        LdSdk.isShowQuestionView();
        assertArrayEquals(new Object[] {"ok"}, result("onIsShowQuestion"));

        // A user who has already answered gets "failed" without a dialog. A fresh id per run keeps
        // the first show from being refused.
        String user = "u" + System.nanoTime();
        LdSdk.showQuestionView(user);
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new Object[] {"ok"}, result("onShowQuestionResult"));
        LdSdk.showQuestionView(user);
        // The second show for the same user ends at once with "failed", and there is no dialog to
        // press.
        assertArrayEquals(new Object[] {"failed"}, result("onShowQuestionResult"));
        LdSdk.showQuestionView(user + "b");
        // A different user sees the dialog again, and declining it reports "cancel".
        press(DialogInterface.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[] {"cancel"}, result("onShowQuestionResult"));
    }

    @Test
    public void shareImgSendsThePictureToEachChannel() throws Exception {
        File dir = ServiceLocator.instance().getGlobalContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "shot.png").toPath(), new byte[] {1, 2, 3});
        // For the two WeChat types the result arrives only once the WeChat entry activity is
        // opened; QQ answers without it.
        for (String type : new String[] {"wechat", "moment", "qq"}) {
            LdSdk.shareImg(type, "title", "text", "desc", "shot.png");
            if (!type.equals("qq")) {
                Game.openWeChatEntry();
            }
            // Success is Integer 1 followed by the share type.
            assertArrayEquals(new Object[] {1, type}, result("onShareResult"));
        }
        LdSdk.shareImg("moment", "title", "text", "desc", "missing.png"); // fails before WeChat opens
        assertArrayEquals(new Object[] {0, "moment"}, result("onShareResult"));
        // A missing file also fails for QQ, with 0.
        LdSdk.shareImg("qq", "title", "text", "desc", "missing.png");
        assertArrayEquals(new Object[] {0, "qq"}, result("onShareResult"));
        // An unknown type such as weibo gets no callback at all.
        LdSdk.shareImg("weibo", "title", "text", "desc", "shot.png");
        assertNull(EngineLog.await("onShareResult", 300));
    }
}
