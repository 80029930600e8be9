package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.weltaria.common.UserApp;
import com.weltaria.game.eligibleage.EligibleAgeHelper;

/**
 * The launcher activity, which hosts the game.
 */
public class MainGameAct extends Activity {

    /** The Unity game object that receives the SDK's callbacks. */
    public static final String UNITY_CALLBACK_OBJECT = "SdkCallbackReceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before showTips, so getMainAct already returns this activity while the notice shows.
        UserApp.curApp().setMainAct(this);
        EligibleAgeHelper.showTips(this);
    }

    public void unityCallback(String funName, String params) {
        // Unity calls funName on that object with params as its one string argument.
        UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT, funName, params);
    }
}
