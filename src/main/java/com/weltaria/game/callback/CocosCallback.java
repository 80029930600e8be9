package com.weltaria.game.callback;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Cocos side of the bridge: each callback is packed as UnityCallback packs it and sent to the JS
 * side as a call of the function of that name, e.g. afterVideo({"videoFlag":3,"result":0}).
 */
public class CocosCallback extends UnityCallback {

    private static CocosCallback instance = null;
    private static Object lock = new Object();


    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static GameCallback obtainInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CocosCallback();
                }
            }
        }

        return instance;
    }


    /**
     * 主动调用JS
     */
    @Override
    public void sendUnityMessage(String funName, String params) {
        // params goes in as is, so it must be a valid JS expression such as a JSON object, and
        // funName must name a global function.
        Cocos2dxJavascriptJavaBridge.evalString(funName + "(" + params + ");");
    }
}
