/*
 * Stand-in for the Cocos engine, which is not part of this project: evalString logs each script
 * that the SDK hands to the JS side instead of running it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Unlike the Cocos bridge, whose evalString is a native method that returns an int, this one
     * returns nothing.
     */
    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", script);
    }
}
