package com.telderix.mobile.mycarlog;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Helpers for the screen tests
 */
public class TestUtil {

    /**
     * Starts the app's launcher screen and waits for its lists to load
     */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Waits for the background loads (GetDataFromDB) and then runs what they post to the screen,
     * until nothing is left
     */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0; round < 20; round++) {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                return;
            }
        }
    }
}
