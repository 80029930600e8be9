/*
 * Keeps timings in a shared concurrent map keyed by name. start stamps elapsedRealtime, and finish
 * removes that stamp and logs the difference in milliseconds.
 */
package com.weltaria.common.trace;

import android.os.SystemClock;

import com.weltaria.common.UserApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long each named config sync took from start to finish.
 */
public class ConfigSyncRecorder {
    private static final String TAG = "DBT-ConfigSyncRecorder";
    private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static void start(String name) {
        // Starting the same name twice overwrites the earlier stamp.
        startTimes.put(name, SystemClock.elapsedRealtime());
    }

    public static void finish(String name) {
        Long start = startTimes.remove(name);
        // A finish without a matching start, or a second finish, logs nothing.
        if (start != null) {
            UserApp.LogD(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
