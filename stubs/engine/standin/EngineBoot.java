/*
 * Stand-in for what the native engine does on the Java side when it boots (the services it makes
 * with its handle, kept here for the tests), and a way to let the game end without ending the JVM.
 */
package standin;

import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.talvetro.cats.LdIapManager;
import com.talvetro.cats.LdScreenRecorder;
import com.zf.audiofocus.android.AudioFocusManager;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.AndroidThreadManager;

import java.security.Permission;

public final class EngineBoot {
    /** The engine's handle, passed to the services it makes and back in their natives. */
    public static final long HANDLE = 1;

    public static AndroidThreadManager threads;
    public static ZAdContext adContext;
    public static AndroidAdSettings adSettings;
    public static LdIapManager iap;
    public static LdScreenRecorder recorder;
    public static AudioFocusManager audioFocus;

    private EngineBoot() {
    }

    /** Boots once the game activity is created (the recorder and audio focus take it from ServiceLocator). */
    public static void boot() {
        threads = new AndroidThreadManager(HANDLE);
        ZAdContext.initialize();
        adContext = ServiceLocator.instance().get(ZAdContext.class);
        adSettings = new AndroidAdSettings();
        iap = new LdIapManager(HANDLE);
        recorder = new LdScreenRecorder();
        audioFocus = new AudioFocusManager(HANDLE);
    }

    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /**
     * Runs r (say, destroying the game activity, which ends the process) with System.exit trapped:
     * the exit stops r there. Returns the status the exit asked for, or null if none was asked.
     */
    @SuppressWarnings("removal")
    public static Integer runTrappingExit(Runnable r) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            r.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return ((Exit) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
