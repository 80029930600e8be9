/*
 * Robolectric tests of the online config path. Each test starts the local HTTPS config server on a
 * temporary params file, triggers a refresh, and then checks what getParam and the stored
 * preferences show. One case covers an answer for this app and the other an answer that lists only
 * another app. The server is stopped after each test.
 */
package com.weltaria.common.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import stubs.ConfigServer;
import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class OnlineParamsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpsServer server;

    /** Starts the config server with params, then syncs as the app does at start. */
    private void refreshFrom(String params) throws Exception {
        Path file = folder.newFile().toPath();
        Files.write(file, params.getBytes(StandardCharsets.UTF_8));
        server = ConfigServer.start(file);
        // The tests check the result through Launcher.await rather than right after this call, so
        // refresh is not expected to have finished when it returns.
        OnlineParams.getInstance().refresh();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void refreshServesServerValuesThenLocalOnes() throws Exception {
        refreshFrom("{\"weltaria_demo_key\": {\"ad_interval\": \"45\"}}");
        assertTrue(Launcher.await(() -> "45".equals(OnlineParams.getParam("ad_interval"))));

        // A key the server never sent is then answered from LocalParams, showing the fallback
        // behind getParam.
        LocalParams.getInstance().updateWithParams(app, null, Collections.singletonMap("local_only", "yes"));
        assertEquals("yes", OnlineParams.getParam("local_only"));

        assertTrue(Launcher.logged("StatisticAgent", "DBTOnlineConfigStart2"));
        assertTrue(Launcher.logged("StatisticAgent", "DBTOnlineConfigSuccess2"));
    }

    @Test
    public void refusedAnswerSavesNothing() throws Exception {
        // Only another_app has params here, so, unlike with weltaria_demo_key in the test above,
        // this app finds no entry.
        refreshFrom("{\"another_app\": {\"ad_interval\": \"45\"}}");
        assertTrue(Launcher.await(() -> Launcher.logged(OnlineConfigSync.TAG, "json解析数据为空")));

        assertEquals("", OnlineParams.getParam("ad_interval"));
        // Nothing from the refused answer may be saved under the sync's JSON key.
        assertFalse(app.getSharedPreferences(OnlineConfigSync.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(OnlineConfigSync.PREFS_JSON_KEY));
    }
}
