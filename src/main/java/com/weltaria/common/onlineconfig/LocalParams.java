/*
 * Keeps string params in a SharedPreferences file and mirrors them in an in-memory map that
 * lookups read. initWithQueue must run before refresh or updateWithParams, since both use prefs
 * and it is null until then. refresh reloads the map from disk, while updateWithParams writes the
 * values to disk and map together.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The params kept on the device, which OnlineParams falls back to when the online config has no
 * value.
 */
public class LocalParams {
    private static final String PREFS_NAME = "localParams";

    private static LocalParams instance;
    private static final Object LOCK = new Object();

    private SharedPreferences prefs;
    private final Map<String, String> params = new ConcurrentHashMap<>();

    public static LocalParams getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LocalParams();
                }
            }
        }
        return instance;
    }

    public static LocalParams initWithQueue(Context context, RequestQueue queue) {
        getInstance().prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    public LocalParams refresh() {
        params.clear();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // String.valueOf turns stored values of any type into text, so a stored int 5 reads
            // back as "5".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return this;
    }

    public LocalParams updateWithParams(Context context, RequestQueue queue, Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply saves in the background, but the map is updated at once, so getParam sees the new
        // values straight away.
        editor.apply();
        params.putAll(values);
        return this;
    }

    public static String getParam(String key) {
        String value = getInstance().params.get(key);
        // Missing keys give an empty string, never null.
        return value == null ? "" : value;
    }
}
