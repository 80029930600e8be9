/*
 * Keeps LocalParams and OnlineConfigSync side by side: init, refresh and updateWithParams forward
 * to both, and getParam reads OnlineConfigSync first. newConfigEnabled decides whether
 * OnlineConfigSync is used; it is set in init and on first getInstance, and isNewConfigEnabled
 * always returns true.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.UserAppHelper;

import java.util.Map;

public class OnlineParams {
    public static final String TAG = "DBT-OnlineParams";

    private static OnlineParams instance;
    private static final Object LOCK = new Object();
    private static boolean newConfigEnabled = false;

    public static OnlineParams getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OnlineParams();
                    newConfigEnabled = isNewConfigEnabled();
                }
            }
        }
        return instance;
    }


    /**
     * Relies on init having given OnlineConfigSync its context and queue; each call starts another
     * sync executor.
     */
    public OnlineParams refresh() {
        LocalParams.getInstance().refresh();
        if (newConfigEnabled) {
            OnlineConfigSync.getInstance().startSync();
        }
        return instance;
    }

    private OnlineParams() {
    }

    private static boolean isNewConfigEnabled() {
        return true;
    }

    /**
     * LocalParams and OnlineConfigSync each get their own new Volley queue; the final call ignores
     * its arguments and only returns the singleton.
     */
    public static OnlineParams init(Context context) {
        LocalParams.initWithQueue(context, Volley.newRequestQueue(context));
        newConfigEnabled = isNewConfigEnabled();
        if (newConfigEnabled) {
            OnlineConfigSync.initWithQueue(context, Volley.newRequestQueue(context));
        }
        return OnlineParams.initWithQueue(context, null);
    }

    @Deprecated
    public static OnlineParams initWithQueue(Context context, RequestQueue queue) {
        instance = getInstance();
        return instance;
    }

    @Deprecated
    public OnlineParams updateWithParams(Context context, RequestQueue queue, Map<String, String> params) {
        LocalParams.getInstance().updateWithParams(context, queue, params);
        if (newConfigEnabled) {
            OnlineConfigSync.getInstance().syncWithMap(context, queue, params);
        }
        return getInstance();
    }


    // Prefers the new online config and falls back to the local params when it has no value
    public static String getParam(String key) {
        String value = "";
        boolean fromNewConfig = false;
        // The flag stays false until init or getInstance runs, so an earlier lookup reads
        // LocalParams only.
        if (newConfigEnabled) {
            value = OnlineConfigSync.getParam(key);
            fromNewConfig = true;
            // An empty string covers both a missing key and a key stored as empty; for example,
            // key "x" absent from the synced JSON falls back to LocalParams.getParam("x").
            if (TextUtils.isEmpty(value)) {
                value = LocalParams.getParam(key);
                fromNewConfig = false;
            }
        } else {
            value = LocalParams.getParam(key);
        }

        if (TextUtils.isEmpty(value)) {
            UserAppHelper.LogD(TAG, String.format("未获取到配置参数 (%s)",  key));
        } else {
            // fromNewConfig only picks the label in this log line.
            String type = fromNewConfig ? "新" : "旧";
            UserAppHelper.LogD(TAG, String.format("从【%s配置】获取到配置参数  (%s=%s)", type, key,value));
        }
        return value;
    }

}
