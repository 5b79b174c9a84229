/*
 * Keeps one process-wide Handler on the main looper, so any thread can schedule Runnables to run
 * on the UI thread after a delay and later cancel them all at once.
 */
package com.appspot.usbhidterminal;

import android.os.Handler;
import android.os.Looper;

public class SingletonHandler {
    private static SingletonHandler instance;
    private Handler handler;

    private SingletonHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized SingletonHandler getInstance() {
        if (instance == null) {
            instance = new SingletonHandler();
        }
        return instance;
    }

    public void postWithDelay(Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            handler = new Handler();
        }
    }

    public void removeAllCallbacks() {
        if (handler != null) {
            // A null token clears every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
