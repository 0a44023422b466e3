/*
 * Releases an object through whichever release call its runtime type supports, checking the types
 * in a fixed order so anything AutoCloseable is closed before the Android-specific branches are
 * tried. Executors are shut down and waited on until they terminate, and any other type raises
 * IllegalArgumentException.
 */
package androidx.core.util;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceUtils {

    /**
     * Declared to throw Exception because AutoCloseable.close may throw any checked exception; a
     * null argument matches no instanceof check and so reaches throwUnsupported.
     */
    public static void closeResource(Object r) throws Exception {
        if (r instanceof AutoCloseable) {
            ((AutoCloseable) r).close();
        } else if (r instanceof ExecutorService) {
            shutdownAndAwait((ExecutorService) r);
        } else if (r instanceof TypedArray) {
            ((TypedArray) r).recycle();
        } else if (r instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) r).release();
        } else if (r instanceof MediaDrm) {
            ((MediaDrm) r).release();
        } else if (r instanceof DrmManagerClient) {
            ((DrmManagerClient) r).release();
        } else if (r instanceof ContentProviderClient) {
            ((ContentProviderClient) r).release();
        } else {
            throwUnsupported(r);
        }
    }

    public static void shutdownAndAwait(ExecutorService executorService) {
        // On API 24 and above the common pool is left running.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executorService == ForkJoinPool.commonPool()) {
            return;
        }
        boolean isTerminated = executorService.isTerminated();
        if (isTerminated) {
            return;
        }
        executorService.shutdown();
        boolean interrupted = false;
        // Waits in one-day steps until termination; the first interrupt escalates to shutdownNow,
        // and later interrupts are absorbed so waiting continues.
        while (!isTerminated) {
            try {
                isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executorService.shutdownNow();
                    interrupted = true;
                }
            }
        }
        // Restores the interrupt status that catching InterruptedException cleared.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Always throws, whatever the argument.
     */
    public static void throwUnsupported(Object r) {
        throw new IllegalArgumentException();
    }
}
