/*
 * With the setting that finishes activities as soon as they are left turned on, launching the game
 * shows a warning dialog whose title follows the default locale. The test launches once per locale
 * and checks the title; "pl" gets the English title, and the old locale is restored whatever
 * happens.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ZActivityLocaleTest {
    @Test
    public void dontKeepActivitiesWarningFollowsTheLocale() {
        // Turning ALWAYS_FINISH_ACTIVITIES on makes every launch below show the warning.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        Locale old = Locale.getDefault();
        String[][] cases = {{"pt", "Aviso"}, {"iw", "אזהרה"}, {"ko", "경고"}, {"pl", "Warning"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], "XX"));
                Game.launch();
                assertEquals(c[0], c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            }
        } finally {
            // The default locale is JVM-wide, so it is restored for later tests.
            Locale.setDefault(old);
        }
    }
}
