/*
 * The start: runs the game under Robolectric with the servers' and the engine's stand-ins and
 * prints what came up. Run with `mvn -B test -Dtest=StartGame`.
 */
package standin;

import com.talvetro.cats.LdSdk;
import com.zaldelix.cats.CATSActivity;
import com.zf.ZJNIManager;
import com.zf.ZView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Prints, once booted, which class serves the renderer key and each String constant of ZView, then
 * every logged native call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Servers.start();
        CATSActivity activity = Robolectric.buildActivity(CATSActivity.class).setup().get();
        EngineBoot.boot();
        ShadowLooper.idleMainLooper();
        ZJNIManager jni = activity.view.getJNIManager();
        for (Field f : ZView.class.getDeclaredFields()) {
            if (f.getType() == String.class) {
                print((String) f.get(null), jni);
            }
        }
        print("renderer", jni);
        System.out.println("channel id: " + LdSdk.getChannelId());
        for (EngineLog.Call c : EngineLog.calls()) {
            System.out.println("native " + c);
        }
    }

    private static void print(String key, ZJNIManager jni) {
        Object service = jni.get(key);
        System.out.println(key + ": " + (service == null ? "-" : service.getClass().getName()));
    }
}
