package com.weltaria.game;

import com.weltaria.ad.ConfigUtils;

public class GameActHelper {

    /**
     * The AppLocal setting: the market the app is published in; 0 is the market where the age
     * notice applies.
     */
    public static int getAppLocal() {
        // A missing AppLocal setting counts as 0.
        return ConfigUtils.getInt("AppLocal", 0);
    }
}
