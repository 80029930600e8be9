/*
 * The start command's launcher: plays the device under Robolectric and no more. It starts the
 * config server stand-in with the params file given as -Dparams (stubs/config-params.json when
 * none is given), launches the app as its manifest names it, waits for the first config sync,
 * prints the app's log lines and the dialog on screen, and ends.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;
import com.weltaria.common.onlineconfig.OnlineConfigSync;
import com.weltaria.game.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static HttpsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ConfigServer.start(Paths.get(System.getProperty("params", "stubs/config-params.json")));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        await(() -> logged(OnlineConfigSync.TAG, "同步"));

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("No dialog on screen");
        } else {
            System.out.println("Dialog title: " + ((TextView) dialog.findViewById(R.id.eligible_title_tv)).getText());
            System.out.println("Dialog text: " + ((TextView) dialog.findViewById(R.id.eligible_content_tv)).getText());
        }
    }

    /** Whether a log line under tag holds text. */
    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Runs the main looper, where Volley delivers its responses, until done holds or 20 s have
     * passed; gives done's last answer.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
