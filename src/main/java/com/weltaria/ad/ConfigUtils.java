/*
 * Reads the app's manifest meta-data through the package manager of the running UserApp and serves
 * typed values from it. Callers get an empty Bundle instead of null when nothing is declared or
 * the package lookup fails.
 */
package com.weltaria.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.UserApp;

/**
 * The app's settings, given as application meta-data in the manifest.
 */
public class ConfigUtils {

    public static Bundle getMetaData() {
        // curApp is set only in UserApp.onCreate, so any call before that dereferences null here.
        Context context = UserApp.curApp();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getInt(String key, int defaultValue) {
        return getMetaData().getInt(key, defaultValue);
    }
}
