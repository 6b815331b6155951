/*
 * Stand-in's application for Robolectric runs: the game's LdApp, with Bugly's crash-report uploads
 * pointed at the loopback servers' stand-in, since its own host can't be reached from here.
 */
package standin;

import com.talvetro.cats.LdApp;
import com.tencent.bugly.crashreport.CrashReport;

public class StandInApp extends LdApp {
    @Override
    public void onCreate() {
        CrashReport.setServerUrl("http://127.0.0.1:" + Servers.PORT + "/bugly");
        super.onCreate();
    }
}
