/*
 * Checks a very first launch: after a reset but with no database build run, the main menu shows
 * zeroed statistics and the next screen the app starts is the question database build.
 */
package com.example.user.dotasage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gmail.pdacorporation1985.dotasage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void firstStartShowsTheStatsAndOpensTheQuestionDatabaseBuild() throws Exception {
        // launch rather than start, so the build screen stays unopened and can be checked as the
        // next started activity.
        AppDriver.reset();
        Activity menu = AppDriver.launch();

        assertEquals("00.00%", AppDriver.text(menu, R.id.txtAccurancy));
        assertEquals("0", AppDriver.text(menu, R.id.txtHighScore));
        assertEquals("0", AppDriver.text(menu, R.id.txtTotalScore));
        // no build date is stored yet, so it differs from BuildInfo.buildDate
        assertEquals(CreateDatabase.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
