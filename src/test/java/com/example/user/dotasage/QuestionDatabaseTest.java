/*
 * Checks the local SQLite question store that the first start builds: what it holds, its
 * build-date marker, that a later launch skips the build, and that usage is counted per question
 * ID. AppDriver.start runs the build screen to its end, so QuizState.database is ready when each
 * test body begins.
 */
package com.example.user.dotasage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestionDatabaseTest {

    @Test
    public void firstStartBuildsTheQuestionsOnceFromTheShippedResource() throws Exception {
        AppDriver.start();

        Cursor cursor = QuizState.database.rawQuery("SELECT ID, NAME, ANSWER1 FROM QUESTIONS_LIST ORDER BY ID", null);
        assertEquals(50, cursor.getCount());
        // IDs must run from 1 to 50 with no gaps; each row is checked against its position.
        for (int id = 1; cursor.moveToNext(); id++) {
            assertEquals(id, cursor.getInt(0));
        }
        cursor.moveToFirst();
        assertEquals("Сложение", cursor.getString(1));
        assertEquals("11", cursor.getString(2));
        cursor.close();
        // After this marker is stored, the reset-and-launch below is expected to start no screen
        // at all, the build included.
        assertEquals(BuildInfo.buildDate, RuntimeEnvironment.getApplication()
                .getSharedPreferences("DotaConfig", Context.MODE_PRIVATE).getString("LastUpdate", ""));

        AppDriver.reset();
        AppDriver.launch();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recordQuestionUsageCountsEachQuestionOnItsOwnRow() throws Exception {
        AppDriver.start();
        // Only the ID matters to the usage count, so the other fields keep their defaults.
        Question first = new DefaultOptionList();
        first.id = 1;
        Question second = new DefaultOptionList();
        second.id = 2;

        QuizState.recordQuestionUsage(first);
        QuizState.recordQuestionUsage(second);
        QuizState.recordQuestionUsage(first);

        // ID 1 was recorded twice and ID 2 once, so each count sits on its own row: 2 and 1.
        assertEquals(2, usage(1));
        assertEquals(1, usage(2));
    }

    static int usage(int id) {
        Cursor cursor = QuizState.database.rawQuery("SELECT USAGE_COUNT FROM QUEST_USAGE_LIST WHERE ID = ?", new String[]{Integer.toString(id)});
        // A question with no usage row would make getInt fail here, so only IDs recorded earlier
        // are asked for.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
