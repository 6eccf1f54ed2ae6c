package com.ge.cafe;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main thread. A runnable posted here can be taken back with cancel until
 * it has run.
 */
public class MainThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes every pending post of this runnable; one that already ran is not affected.
     */
    public static void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
