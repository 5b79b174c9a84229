/*
 * Holds one lazily created single-thread executor shared app-wide, so every task given to it runs
 * one at a time in submit order.
 */
package com.appspot.usbhidterminal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutor {
    private static volatile ExecutorService executorService;

    private AppExecutor() {
        // Private constructor to prevent instantiation
    }

    public static ExecutorService getInstance() {
        // Double-checked locking: the volatile field lets this unlocked read see a fully built
        // executor.
        if (executorService == null) {
            synchronized (AppExecutor.class) {
                if (executorService == null) {
                    executorService = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executorService;
    }
}
