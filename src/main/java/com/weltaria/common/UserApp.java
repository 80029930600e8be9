package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.weltaria.ad.ConfigUtils;
import com.weltaria.common.onlineconfig.OnlineParams;

/**
 * The game's Application: keeps the running app and its main activity, and starts the online
 * config when the app is created.
 */
public class UserApp extends Application {

    /**
     * Null until onCreate runs, so curApp and every settings read made through it fail before
     * then.
     */
    private static UserApp app;
    private Activity mainAct;

    public static UserApp curApp() {
        return app;
    }

    public Activity getMainAct() {
        return mainAct;
    }

    public void setMainAct(Activity act) {
        mainAct = act;
    }

    /**
     * The AppType setting, which names one of the AppType constants.
     */
    public static String getAppType() {
        // Null when the manifest has no AppType.
        return ConfigUtils.getMetaData().getString("AppType");
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // app is set before OnlineParams starts, so anything it reaches through curApp sees this
        // app.
        OnlineParams.init(this).refresh();
    }
}
