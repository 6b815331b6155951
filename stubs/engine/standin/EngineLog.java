/*
 * Stand-in for the native engine's receiving side: the log of the native calls (results handed to
 * the engine) that the shadows in EngineShadows record, read by the start and the tests.
 */
package standin;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class EngineLog {
    /** One native call: the engine class's simple name, the native, its arguments, the thread it came on. */
    public static final class Call {
        public final String cls;
        public final String method;
        public final Object[] args;
        public final String thread;

        Call(String cls, String method, Object[] args, String thread) {
            this.cls = cls;
            this.method = method;
            this.args = args;
            this.thread = thread;
        }

        @Override
        public String toString() {
            return cls + "." + method + Arrays.deepToString(args) + " on " + thread;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private EngineLog() {
    }

    /** Records a call of the shadow method calling this; the shadow is named after the class it shadows. */
    static void record(Object... args) {
        StackWalker.StackFrame f = StackWalker.getInstance().walk(s -> s.skip(1).findFirst().get());
        String c = f.getClassName();
        synchronized (calls) {
            calls.add(new Call(c.substring(c.lastIndexOf('$') + 1), f.getMethodName(), args, Thread.currentThread().getName()));
            calls.notifyAll();
        }
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    /**
     * Waits up to timeoutMs for a call of the named native and takes the earliest out of the log;
     * null if none came. On the main thread the main looper runs meanwhile, its clock moving with
     * the wait, so results posted there (delayed ones too) arrive.
     */
    public static Call await(String method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean main = Looper.getMainLooper().isCurrentThread();
        while (true) {
            synchronized (calls) {
                for (Call c : calls) {
                    if (c.method.equals(method)) {
                        calls.remove(c);
                        return c;
                    }
                }
                if (System.currentTimeMillis() >= end) {
                    return null;
                }
                calls.wait(10);
            }
            if (main) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** As await, but a call that does not come within timeoutMs fails the test. */
    public static Call expect(String method, long timeoutMs) throws InterruptedException {
        Call c = await(method, timeoutMs);
        if (c == null) {
            throw new AssertionError(method);
        }
        return c;
    }
}
