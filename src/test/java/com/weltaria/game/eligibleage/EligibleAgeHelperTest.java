/*
 * Tests the age notice shown at launch. It covers which content asset the underage limit level
 * selects, when online tips replace that asset, when no dialog appears, how showDialog fills and
 * closes its dialog, and the rules getUnderageLimitLevel follows. Manifest meta-data is edited
 * through Robolectric's package info.
 */
package com.weltaria.game.eligibleage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.weltaria.common.onlineconfig.LocalParams;
import com.weltaria.game.MainGameAct;
import com.weltaria.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EligibleAgeHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle settings() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** Sets a value of the online config; OnlineParams falls back to LocalParams. */
    private void setOnline(String key, String value) {
        LocalParams.getInstance().updateWithParams(app, null, Collections.singletonMap(key, value));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String asset(String name) throws Exception {
        // Reads the expected text straight from the module's assets folder, relative to the test's
        // working directory, so the check is against the exact file contents.
        return new String(Files.readAllBytes(Paths.get("src/main/assets", name)), StandardCharsets.UTF_8);
    }

    @Test
    public void launchShowsLevel8FileUnderLayoutTitle() throws Exception {
        // With the manifest as built, the level resolves to 8, so launch shows
        // EligibleAge8Content.txt under the layout's own title.
        Robolectric.buildActivity(MainGameAct.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.eligible_age_title), text(dialog, R.id.eligible_title_tv));
        assertEquals(asset("EligibleAge8Content.txt"), text(dialog, R.id.eligible_content_tv));
    }

    @Test
    public void onlineLevelPicksFileAndOnlineTipsWin() throws Exception {
        MainGameAct activity = Robolectric.buildActivity(MainGameAct.class).setup().get();

        // An online level of 12 selects EligibleAge12Content.txt.
        setOnline("underage_limit_level", "12");
        EligibleAgeHelper.showTips(activity);
        assertEquals(asset("EligibleAge12Content.txt"), text(ShadowDialog.getLatestDialog(), R.id.eligible_content_tv));

        // Once underage_limit_tips is set, its text replaces the asset content whatever the level.
        setOnline("underage_limit_tips", "Online notice");
        EligibleAgeHelper.showTips(activity);
        assertEquals("Online notice", text(ShadowDialog.getLatestDialog(), R.id.eligible_content_tv));
    }

    @Test
    public void otherMarketShowsNoDialog() {
        // Market 1 is outside the age-notice market, so launch must leave no dialog at all.
        settings().putInt("AppLocal", 1);
        Robolectric.buildActivity(MainGameAct.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showDialogTakesTitleAndCloseNotifies() {
        MainGameAct activity = Robolectric.buildActivity(MainGameAct.class).setup().get();
        final boolean[] closed = {false};

        EligibleAgeHelper.showDialog(activity, "Notice", "Some text", () -> closed[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notice", text(dialog, R.id.eligible_title_tv));
        assertEquals("Some text", text(dialog, R.id.eligible_content_tv));

        // Clicking the close image both runs the callback and dismisses the dialog.
        dialog.findViewById(R.id.eligible_close_iv).performClick();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void levelRule() {
        // The level steps traced below: no manifest value gives 8, and a manifest 12 gives 12. A
        // numeric online 16 then wins, while a non-numeric online value falls back to the
        // manifest's 12. Finally, AppLocal 1 forces 0.
        settings().remove("UnderageLimitLevel");
        assertEquals(8, EligibleAgeHelper.getUnderageLimitLevel());

        settings().putInt("UnderageLimitLevel", 12);
        assertEquals(12, EligibleAgeHelper.getUnderageLimitLevel());

        setOnline("underage_limit_level", "16");
        assertEquals(16, EligibleAgeHelper.getUnderageLimitLevel());

        setOnline("underage_limit_level", "sixteen");
        assertEquals(12, EligibleAgeHelper.getUnderageLimitLevel());

        settings().putInt("AppLocal", 1);
        assertEquals(0, EligibleAgeHelper.getUnderageLimitLevel());
    }
}
