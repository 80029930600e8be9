/*
 * Tests which GameCallback implementation getInstance picks from the AppType meta-data, and how
 * each one packs events. With the manifest's AppType it is a UnityCallback that sends JSON to
 * UnitySendMessage. COCOS_GAME_APP gives a CocosCallback that evaluates a script, and SDK gives
 * null. Sent messages are read back from the UnityPlayer and Cocos2dxJavascriptJavaBridge log
 * tags.
 */
package com.weltaria.game.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.game.MainGameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest {

    @Before
    public void launchGame() {
        // Each test first launches the game activity, so UserApp is created and has its main
        // activity before any callback is made.
        Robolectric.buildActivity(MainGameAct.class).setup();
    }

    private static void setAppType(String type) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits Robolectric's copy of the installed package meta-data. ConfigUtils reads that copy
        // anew on every call, so later lookups in the same test see the change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AppType", type);
    }

    /** The messages that reached the engine stand-in logging under tag, oldest first. */
    private static List<String> sent(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void unityEventsReachUnitySendMessageAsJson() {
        GameCallback callback = GameCallback.getInstance();
        assertEquals(UnityCallback.class, callback.getClass());

        callback.onVideoSucceeded(3);
        callback.onFixOrdersFetched(Collections.singletonList(Collections.singletonMap("orderId", "7")));
        callback.onRateApp();

        List<String> messages = sent("UnityPlayer");
        String prefix = MainGameAct.UNITY_CALLBACK_OBJECT + ".afterVideo: ";
        // The JSON is compared as parsed trees, so key order and spacing in the sent text do not
        // matter.
        assertTrue(messages.get(0), messages.get(0).startsWith(prefix));
        assertEquals(JsonParser.parseString("{\"videoFlag\":3,\"result\":0}"),
                JsonParser.parseString(messages.get(0).substring(prefix.length())));
        assertEquals(JsonParser.parseString("[{\"orderId\":\"7\"}]"),
                JsonParser.parseString(messages.get(1).substring(messages.get(1).indexOf(": ") + 2)));
        assertEquals(MainGameAct.UNITY_CALLBACK_OBJECT + ".afterRateApp: ", messages.get(2));
    }

    @Test
    public void cocosEventsReachEvalString() {
        setAppType(AppType.COCOS_GAME_APP);
        GameCallback callback = GameCallback.getInstance();
        assertTrue(callback instanceof CocosCallback);

        callback.onVideoFailed(5);

        String script = sent("Cocos2dxJavascriptJavaBridge").get(0);
        assertTrue(script, script.startsWith("afterVideo(") && script.endsWith(");"));
        assertEquals(JsonParser.parseString("{\"videoFlag\":5,\"result\":1}"),
                JsonParser.parseString(script.substring("afterVideo(".length(), script.length() - 2)));
    }

    @Test
    public void otherAppTypesHaveNoEngine() {
        setAppType(AppType.SDK);
        assertNull(GameCallback.getInstance());
    }
}
