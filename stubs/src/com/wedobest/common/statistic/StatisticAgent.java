/*
 * Stand-in for the statistics service, which is not part of this project: each event is logged
 * instead of reported.
 */
package com.wedobest.common.statistic;

import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class StatisticAgent {
    private static final String TAG = "StatisticAgent";

    public static void onEvent(String eventId, Map<String, Object> values, int[] targets) {
        Log.d(TAG, eventId + " " + values + " " + Arrays.toString(targets));
    }

    public static void onEvent(String eventId, int[] targets) {
        Log.d(TAG, eventId + " " + Arrays.toString(targets));
    }
}
