package com.example.yingzi_flutter_lfeartag.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one Handler, so removeCallbacks cancels what postDelay
 * queued.
 */
public class HandlerUtil {
    /**
     * One static Handler on the main looper, shared by every caller.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void postMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this same Runnable instance; a run already underway is not
     * stopped.
     */
    public static void removeCallbacks(Runnable runnable) {
        MAIN_HANDLER.removeCallbacks(runnable);
    }
}
