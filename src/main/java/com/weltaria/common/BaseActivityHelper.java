/*
 * Static shortcuts for activities: look up an online config value by key, and test whether the
 * installed build is debuggable.
 */
package com.weltaria.common;

import android.content.pm.ApplicationInfo;

import com.weltaria.common.onlineconfig.OnlineParams;

public class BaseActivityHelper {

    public static String getOnlineConfigParams(String key) {
        return OnlineParams.getParam(key);
    }

    public static boolean getAppDebugStatic() {
        return (UserApp.curApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
