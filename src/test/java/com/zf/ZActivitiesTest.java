/*
 * Exercises ZActivities, the object the launched game's view holds under ZView.ActivitiesJNIKey,
 * through popups, text input, sharing, mail, app launching, orientation, vibrator, exit and URL
 * routing. Each test calls a ZActivities method and then reads what it produced: the latest dialog
 * after the main looper idles, the next started activity intent, or the native call recorded in
 * EngineLog. launch() drains earlier intents and clears the log, so each test sees only what it
 * caused. The URL test first registers handler activities and installed packages with the shadow
 * package manager, then checks which intent openUrl starts for each URL.
 */
package com.zf;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.InputType;
import android.widget.EditText;

import com.zaldelix.cats.CATSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.EngineLog;
import standin.EngineShadows;

@RunWith(RobolectricTestRunner.class)
public class ZActivitiesTest {
    private CATSActivity act;
    private ZActivities z;

    @Before
    public void launch() {
        // Text typed into text popups is kept only while this is true; the text input test sets it
        // false to see an edit refused.
        EngineShadows.ZActivities.acceptText = true;
        act = Game.launch();
        // Calls go through the same ZActivities instance the game's JNI manager holds, not a new
        // one.
        z = (ZActivities) act.view.getJNIManager().get(ZView.ActivitiesJNIKey);
        while (next() != null) ;
        // Native calls made during launch are dropped so that awaits and expects see only this
        // test's calls.
        EngineLog.clear();
    }

    private Intent next() {
        // Robolectric hands out each started intent once, oldest first, and returns null when none
        // are left.
        return shadowOf(act).getNextStartedActivity();
    }

    private static AlertDialog shown() {
        // The dialog appears through work posted to the main looper, so that work runs before the
        // latest dialog is taken.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object result(String nativeName) throws InterruptedException {
        // Waits up to 5 s for the named native; the result is its first argument, or "" when it
        // had none, for tests that only need the call to happen.
        EngineLog.Call c = EngineLog.expect(nativeName, 5000);
        return c.args.length > 0 ? c.args[0] : "";
    }

    @Test
    public void popupButtonsAndBackOutReachTheirNative() throws Exception {
        z.showPopup("T", "D");
        // A plain popup confirms through its neutral button, reported as true; backing out is
        // reported as false.
        shown().getButton(BUTTON_NEUTRAL).performClick();
        assertEquals(true, result("systemOKCancelPopupFinished"));
        z.showPopup("T", "D");
        shown().onBackPressed();
        assertEquals(false, result("systemOKCancelPopupFinished"));
        z.showOKCancelPopup("T", "D", "Yes", "No");
        // An OK/cancel popup reports true for its positive button and false for both its negative
        // button and back.
        shown().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(true, result("systemOKCancelPopupFinished"));
        z.showOKCancelPopup("T", "D", "Yes", "No");
        shown().getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(false, result("systemOKCancelPopupFinished"));
        z.showOKCancelPopup("T", "D", "Yes", "No");
        shown().onBackPressed();
        assertEquals(false, result("systemOKCancelPopupFinished"));
    }

    @Test
    public void textInputIsFilteredByTheEngineAndReturnedOnOk() throws Exception {
        z.showTextInputPopup("T", "hint", null, ZActivities.POPUP_EMAIL_INPUT, "OK", "Cancel");
        AlertDialog d = shown();
        EditText input = (EditText) shadowOf(d).getView();
        // Only the class and variation bits are compared, so extra flags on the field do not
        // matter, but both text class and email variation must be set.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                input.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        input.append("ab");
        // Each edit is put to the engine with the text before it, the inserted text, its position
        // and a count: appending "ab" to an empty field gives "", "ab", 0, 0.
        assertArrayEquals(new Object[] {"", "ab", 0, 0}, EngineLog.await("nativeShouldChangeText", 5000).args);
        EngineShadows.ZActivities.acceptText = false;
        input.append("c");
        // With the engine refusing, "c" is offered at position 2 after "ab" and dropped, so the
        // field still holds "ab".
        assertArrayEquals(new Object[] {"ab", "c", 2, 0}, EngineLog.await("nativeShouldChangeText", 5000).args);
        assertEquals("ab", input.getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        // OK sends the field's current text as the first argument of systemTextPopupFinished.
        assertEquals("ab", result("systemTextPopupFinished"));
    }

    @Test
    public void textPopupCancelButtonBackOutAndUncancelable() throws Exception {
        z.showTextInputPopup("T", null, "D", ZActivities.POPUP_NORMAL, null, "Cancel");
        // The negative button of a text popup reports systemTextPopupCancelled, while backing out
        // of one reports systemPopupCanceled: two different natives.
        shown().getButton(BUTTON_NEGATIVE).performClick();
        result("systemTextPopupCancelled");
        z.showTextInputPopup("T", null, "D", ZActivities.POPUP_PHONE_INPUT, null, "Cancel");
        shown().onBackPressed();
        result("systemPopupCanceled");
        // With POPUP_UNCANCELABLE and no buttons, back leaves the dialog showing and no cancel
        // native arrives within 300 ms.
        z.showTextInputPopup("T", null, "D", ZActivities.POPUP_UNCANCELABLE, null, null);
        AlertDialog d = shown();
        d.onBackPressed();
        assertTrue(d.isShowing());
        // await returns null when the call does not come in time.
        assertNull(EngineLog.await("systemPopupCanceled", 300));
    }

    @Test
    public void hideAllPopupsDismissesShownPopupsSilently() throws Exception {
        z.showAssert("boom");
        assertEquals("boom", shadowOf(shown()).getMessage());
        z.showPopup("A", "a");
        AlertDialog a = shown();
        z.showOKCancelPopup("B", "b", "Yes", "No");
        AlertDialog b = shown();
        z.hideAllPopups();
        // The dismissals are posted, so the looper is idled before checking that both popups are
        // gone.
        ShadowLooper.idleMainLooper();
        assertFalse(a.isShowing() || b.isShowing());
        // Popups hidden this way report no result to the engine.
        assertNull(EngineLog.await("systemOKCancelPopupFinished", 300));
    }

    @Test
    public void shareMailAppsOrientationVibratorAndExit() {
        z.share("Pick", "S", "T", "img.jpg");
        Intent c = next();
        assertEquals("Pick", c.getStringExtra(Intent.EXTRA_TITLE));
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("image/jpeg", s.getType());
        assertEquals("T", s.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///img.jpg"), s.getParcelableExtra(Intent.EXTRA_STREAM));
        z.openMailComposer("a@b.c", "Hi");
        // The mail composer is also wrapped in a chooser; its mailto data holds the address as the
        // scheme-specific part.
        s = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", s.getScheme());
        assertEquals("a@b.c", s.getData().getSchemeSpecificPart());
        assertEquals("Hi", s.getStringExtra(Intent.EXTRA_SUBJECT));
        // launchApp returns false for a package that is not installed, and true for the game's own
        // package, starting CATSActivity.
        assertFalse(z.launchApp("no.such.app"));
        assertTrue(z.launchApp(act.getPackageName()));
        assertEquals(CATSActivity.class.getName(), next().getComponent().getClassName());
        z.start(ZVideoActivity.class);
        assertEquals(ZVideoActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(z.isRunning(act.getPackageName()));
        assertFalse(z.isRunning("no.such.app"));
        // The value is passed on unchanged: 1 requests orientation 1.
        z.setOrientation(1);
        assertEquals(1, act.getRequestedOrientation());
        Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        z.enableVibrator();
        assertTrue(shadowOf(v).isVibrating());
        z.disableVibrator();
        assertFalse(shadowOf(v).isVibrating());
        z.exit();
        // exit finishes the activity.
        assertTrue(act.isFinishing());
    }

    private void handle(IntentFilter f) {
        // Each filter gets its own activity in a made-up package, its class name built from the
        // filter's hash so filters do not share a component.
        ComponentName cn = new ComponentName("x.handler", "x.handler.A" + f.hashCode());
        // Android treats implicit intents passed to startActivity as carrying CATEGORY_DEFAULT, so
        // a filter without it would never match.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    private void handleScheme(String scheme) {
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        handle(f);
    }

    /**
     * Installing the same package again is how the test changes its version code.
     */
    private void install(String pkg, int version) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionCode = version;
        shadowOf(act.getPackageManager()).installPackage(p);
    }

    private String opened(String url) {
        // The URL is the assertion message, so a failure names the URL that could not be opened.
        assertTrue(url, z.openUrl(url));
        return next().getDataString();
    }

    @Test
    public void openUrlRoutesFacebookTwitterYoutubeAndIntentLinks() {
        // With nothing handling https, openUrl returns false and starts nothing.
        assertFalse(z.openUrl("https://example.com/x"));
        assertNull(next());
        handleScheme("https");
        assertEquals("https://example.com/x", opened("https://example.com/x"));
        assertEquals("https://youtu.be/abc", opened("https://youtu.be/abc"));
        String fb = "https://www.facebook.com/pages/Foo/123";
        assertEquals("https://www.facebook.com/123", opened(fb));
        handleScheme("fb");
        install("com.facebook.katana", 3002849);
        assertEquals(-1, z.getPackageVersion("no.such.app"));
        assertEquals(3002849, z.getPackageVersion("com.facebook.katana"));
        assertEquals("fb://page/123", opened(fb));
        install("com.facebook.katana", 3002850);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/123", opened(fb));
        install("com.twitter.android", 1);
        // An installed Twitter app without a twitter scheme handler gets the web profile; the name
        // after "@" is kept, the rest dropped, and the missing scheme is accepted.
        assertEquals("https://www.twitter.com/gamer", opened("twitter.com/@gamer/status"));
        handleScheme("twitter");
        assertEquals("twitter://user?screen_name=gamer", opened("twitter.com/@gamer/status"));

        assertFalse(z.openUrl("intent://com.x.OPEN?a=1"));
        handle(new IntentFilter("com.x.OPEN"));
        // Only name=value pairs with one "=" become extras: a=1 is kept while "b=2=3" and "flag"
        // are dropped, leaving one extra.
        assertTrue(z.openUrl("intent://com.x.OPEN?a=1&b=2=3&flag"));
        Intent i = next();
        assertEquals("com.x.OPEN", i.getAction());
        assertEquals("1", i.getStringExtra("a"));
        assertEquals(1, i.getExtras().size());
        assertTrue(z.openUrl("intent://com.x.OPEN")); // no query: no extras
        assertNull(next().getExtras());
    }
}
