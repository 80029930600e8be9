package com.weltaria.common.policy;

import android.content.Context;

import com.weltaria.common.UserApp;

/**
 * The user's consent to the privacy policy, as stored on the device.
 */
public class PrivacyPolicy {
    private static final String PREFS_NAME = "privacyPolicy";
    private static final String AGREED_KEY = "agreed";

    /**
     * False until agreed=true is stored in the privacyPolicy preferences.
     */
    public static boolean isAgreed() {
        return UserApp.curApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(AGREED_KEY, false);
    }
}
