/*
 * Exercises ResourceUtils under Robolectric: closeResource must close an AutoCloseable, an
 * executor and a TypedArray, and reject null or a string. shutdownAndAwait must wait for queued
 * work, return for the common pool, and on interrupt return with the interrupt flag set again. The
 * helper runs each shutdownAndAwait call on its own thread with a bounded join, so a hang fails
 * the test instead of blocking it.
 */
package androidx.core.util;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    /**
     * Tasks and the helper thread record results here, and the test thread reads them afterwards.
     */
    private final AtomicBoolean done = new AtomicBoolean();
    private final AtomicBoolean interruptedOnReturn = new AtomicBoolean();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Calls shutdownAndAwait on a daemon thread, interrupted if asked; true if it returns in 10 s. */
    private boolean returnsInTime(ExecutorService service, boolean interrupt) throws Exception {
        // Thread.interrupted both reports and clears the flag, capturing whether shutdownAndAwait
        // left the caller interrupted.
        Thread caller = new Thread(() -> {
            ResourceUtils.shutdownAndAwait(service);
            interruptedOnReturn.set(Thread.interrupted());
        });
        // As a daemon, a caller still stuck after the join cannot keep the JVM alive.
        caller.setDaemon(true);
        caller.start();
        if (interrupt) {
            caller.interrupt();
        }
        // Waits at most 10 000 ms; if the thread is no longer alive, shutdownAndAwait has
        // returned.
        caller.join(10_000);
        return !caller.isAlive();
    }

    @Test
    public void closeResourceClosesEachKind() throws Exception {
        ResourceUtils.closeResource((AutoCloseable) () -> done.set(true));
        ResourceUtils.closeResource(executor);
        TypedArray array = RuntimeEnvironment.getApplication()
                .obtainStyledAttributes(new int[] {android.R.attr.textSize});
        ResourceUtils.closeResource(array);
        assertTrue(done.get() && executor.isTerminated());
        assertThrows(RuntimeException.class, array::length);
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.closeResource(null));
        assertThrows(IllegalArgumentException.class, () -> ResourceUtils.closeResource(""));
    }

    @Test
    public void shutdownAndAwaitWaitsButLeavesCommonPool() throws Exception {
        executor.submit(() -> {
            // The 300 ms sleep keeps the task running when shutdown starts, so done being true
            // shows the call waited.
            Thread.sleep(300);
            done.set(true);
            return null;
        });
        assertTrue(returnsInTime(executor, false) && done.get());
        assertTrue(returnsInTime(ForkJoinPool.commonPool(), false));
    }

    @Test
    public void interruptCancelsTasksAndIsRestored() throws Exception {
        executor.submit(() -> {
            // 60 s far exceeds the 10 s join, so returning in time shows the interrupt ended the
            // wait.
            Thread.sleep(60_000);
            return null;
        });
        assertTrue(returnsInTime(executor, true) && interruptedOnReturn.get());
    }
}
