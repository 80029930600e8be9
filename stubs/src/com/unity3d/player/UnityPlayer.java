/*
 * Stand-in for the Unity engine, which is not part of this project: UnitySendMessage logs each
 * message that the SDK sends to the game instead of delivering it to a C# script.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
