/*
 * Checks that launching MainGameAct under Robolectric leaves the Robolectric application as the
 * current UserApp, registers the activity as its main activity, and leaves an EligibleAgeDialog
 * showing.
 */
package com.weltaria.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weltaria.common.UserApp;
import com.weltaria.game.eligibleage.EligibleAgeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainGameActTest {

    @Test
    public void launchBecomesMainActAndShowsAgeNotice() {
        // setup drives the activity through create, start and resume, so onCreate has run before
        // the asserts read its effects.
        MainGameAct activity = Robolectric.buildActivity(MainGameAct.class).setup().get();

        assertSame(RuntimeEnvironment.getApplication(), UserApp.curApp());
        assertSame(activity, UserApp.curApp().getMainAct());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EligibleAgeDialog && dialog.isShowing());
    }
}
