/*
 * Checks the two scheduling helpers. SingletonHandler runs a delayed task once on the main looper,
 * at exactly its delay, and drops it when callbacks are removed; AppExecutor runs tasks on a
 * thread other than the caller's.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    @Test
    public void delayedRunnableRunsOnceOnTheMainLooperUnlessRemoved() {
        AtomicInteger runs = new AtomicInteger();
        SingletonHandler.getInstance().postWithDelay(runs::incrementAndGet, 1000);
        // At 999 ms of looper time nothing has run; the last millisecond brings it to 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, runs.get());

        SingletonHandler.getInstance().postWithDelay(runs::incrementAndGet, 1000);
        SingletonHandler.getInstance().removeAllCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, runs.get());
    }

    @Test
    public void appExecutorRunsWorkOffTheCallersThread() throws Exception {
        Thread worker = AppExecutor.getInstance().submit(Thread::currentThread).get();
        assertNotSame(Thread.currentThread(), worker);
        // Both tasks report the same thread, so one worker ran the two submissions.
        assertEquals(worker, AppExecutor.getInstance().submit(Thread::currentThread).get());
    }
}
