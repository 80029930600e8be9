package com.weltaria.common;

/**
 * Values of the manifest's AppType setting.
 */
public class AppType {
    /**
     * These strings must match the AppType meta-data value exactly.
     */
    public static final String COCOS_GAME_APP = "COCOS_GAME_APP";
    public static final String UNITY3D_GAME_APP = "UNITY3D_GAME_APP";
    public static final String SDK = "SDK";
}
