/*
 * Static façade over UserApp and the manifest meta-data for the app key, channel, version, app
 * type, device id and system language. It also holds one shared instance that tracks named
 * start-up tasks until each is reported complete. The task set is synchronized, so registering and
 * completing may happen on different threads.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.weltaria.ad.ConfigUtils;
import com.weltaria.common.utils.DeviceIdUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UserAppHelper {
    private static final String TAG = "DBT-UserAppHelper";
    private static final UserAppHelper instance = new UserAppHelper();

    /** Start-up tasks registered and not yet complete. */
    private final Set<String> launcherTasks = Collections.synchronizedSet(new HashSet<String>());

    public static UserAppHelper getInstance() {
        return instance;
    }

    public static UserApp curApp() {
        return UserApp.curApp();
    }

    public static String getUmengAppKey() {
        return ConfigUtils.getMetaData().getString("UMENG_APPKEY");
    }

    public static String getAppChannelStatic() {
        return ConfigUtils.getMetaData().getString("UMENG_CHANNEL");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty string, so callers never see the
            // checked exception.
            return "";
        }
    }

    public static String getAppType() {
        return UserApp.getAppType();
    }

    public static String getDeviceId(boolean flag) {
        return DeviceIdUtil.getDeviceId(curApp());
    }

    public static String getOsLanguage(Context context) {
        // Gives only the language code of the current locale, such as en, not the full locale tag.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void LogD(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public void registerLauncherTask(String name, boolean flag) {
        launcherTasks.add(name);
    }

    public void notifyComplateLauncherTask(String name, boolean flag) {
        // Logs only a name that was registered and not yet completed. An unknown or repeated name
        // does nothing. The count is taken after removal, e.g. two registered and one completed
        // logs 1 still running.
        if (launcherTasks.remove(name)) {
            LogD(TAG, "launcher task " + name + " complete, " + launcherTasks.size() + " still running");
        }
    }
}
