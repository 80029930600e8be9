/*
 * Reads a boolean from manifest meta-data, giving defaultValue when the key is absent or holds
 * another type.
 */
package com.weltaria.common;

import com.weltaria.ad.ConfigUtils;

public class SettingsStore {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return ConfigUtils.getMetaData().getBoolean(key, defaultValue);
    }
}
