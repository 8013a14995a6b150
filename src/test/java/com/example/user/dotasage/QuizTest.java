/*
 * Plays whole games through the real screens and checks per-answer scoring, the saved statistics,
 * leaving a game, the video bonus, how questions are drawn, and a screen rotation mid-question.
 * Each test begins with AppDriver.start, so the question database is built and the main menu is in
 * front. A game moves on by answering through AppDriver.answer and then waiting until
 * QuizState.currentQuestion changes, because the app advances to the next question by itself after
 * a pause. The tests compute the expected points themselves and compare them with
 * QuizState.points.
 */
package com.example.user.dotasage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gmail.pdacorporation1985.dotasage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void aGameScoresRightAndWrongAnswersAndEndsOnTheResults() throws Exception {
        Activity menu = AppDriver.start();
        // This button gives a 30-question game; tnGameSize20 gives 20.
        menu.findViewById(R.id.btnNewGame).performClick();
        GameActivity game = AppDriver.open(GameActivity.class).get();
        AppDriver.idle();
        assertEquals(30, QuizState.questions.size());
        RelativeLayout progress = game.findViewById(R.id.floProgress);
        // One progress marker per question, filled in as each question is answered.
        assertEquals(30, progress.getChildCount());

        long points = 0;
        int streak = 0;
        for (int i = 0; i < 30; i++) {
            Question question = QuizState.currentQuestion;
            // The header counter is zero-padded to two digits, e.g. " [01/30]".
            assertEquals(question.name + String.format(" [%02d/30]", i + 1), AppDriver.text(game, R.id.txtQuestionNumber));
            assertEquals("\t" + question.body, AppDriver.text(game, R.id.txtQuestionBody));
            // a question without a picture in assets/icons shows default_image
            ImageView picture = game.findViewById(R.id.imgQuestionImage);
            assertEquals(question.image.isEmpty(), shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.default_image);
            // Every third answer is wrong (i = 2, 5, ... 29), which gives 10 wrong and 20 right,
            // so 20/30 = 66.67% accuracy.
            boolean right = i % 3 != 2;
            Button pressed = AppDriver.answer(game, question, right);
            // The question is already answered, so this only looks up the right button without
            // clicking again.
            Button rightButton = AppDriver.answer(game, question, true);
            assertEquals(right ? R.drawable.game_button_ok : R.drawable.game_button_wrong, drawn(pressed));
            assertEquals(R.drawable.game_button_ok, drawn(rightButton));
            assertEquals(right ? R.drawable.right_view : R.drawable.wrong_view, drawn(progress.getChildAt(i)));
            // Each right answer adds 100 × (difficulty + streak), taking the streak before it is
            // raised. With difficulty 2, a run adds 200, then 300, and a wrong answer starts the
            // run over.
            if (right) points += 100L * (question.difficulty + streak++);
            else streak = 0;
            assertEquals(points, QuizState.points);
            AppDriver.waitFor(() -> QuizState.currentQuestion != question);
        }
        assertTrue(game.isFinishing());

        // The time penalty is subtracted, truncated by the cast, and floored at 0; e.g. 5000
        // points after 40 s at 10 per second gives 4600.
        long expected = Math.max(0, (long) (points - QuizState.elapsedSeconds * QuizState.pointsPerSecond));
        assertEquals(expected, QuizState.points);
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("DotaConfig", Context.MODE_PRIVATE);
        assertEquals(30, saved.getLong("TotalAnswers", 0));
        assertEquals(20, saved.getLong("RightAnswers", 0));
        assertEquals(1, saved.getLong("TestsFinished", 0));
        assertEquals(0, saved.getLong("FullTestsFinised", 0));
        assertEquals(0, saved.getLong("BadTestsFinised", 0));
        // The in-memory high score is cleared, so loadPreferences must read it back from what was
        // saved.
        QuizState.hiScore = "";
        QuizState.loadPreferences(RuntimeEnvironment.getApplication());
        assertEquals(expected, QuizState.getHiScore());

        Activity results = AppDriver.open(GameFinished.class).get();
        assertTrue(AppDriver.text(results, R.id.txtStatistic).startsWith("Очков набрано: " + expected + "\n"));
        assertTrue(AppDriver.text(results, R.id.txtStatistic).contains("Точность в тесте: 66.67%"));
        results.findViewById(R.id.btnExitStat).performClick();
        assertTrue(results.isFinishing());
        AppDriver.backToMenu();
        assertEquals("66.67%", AppDriver.text(menu, R.id.txtAccurancy));
        assertEquals(Long.toString(expected), AppDriver.text(menu, R.id.txtHighScore));
        assertEquals(Long.toString(expected + 666), AppDriver.text(menu, R.id.txtTotalScore));
        // Returning from the results screen must not start another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingAGameAsksFirstAndReturnsToTheMainMenu() throws Exception {
        Activity menu = AppDriver.start();
        GameActivity game = AppDriver.newGame(menu);
        assertEquals(20, QuizState.questions.size());

        // The back press only asks; the negative button must leave the game running.
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // The exit button raises the same question, and the positive button ends the game.
        game.findViewById(R.id.imgExitGame).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(game.isFinishing());
        AppDriver.backToMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRewardedVideoAddsTheBonusOnce() throws Exception {
        Activity menu = AppDriver.start();
        AppDriver.answerAllRight(AppDriver.newGame(menu));
        long points = QuizState.points;

        org.robolectric.android.controller.ActivityController<GameFinished> results = AppDriver.open(GameFinished.class);
        View bonus = results.get().findViewById(R.id.btnGetBonus);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        // The video plays through and pays its reward during this click.
        bonus.performClick();
        // the video covered the results screen, which now comes back
        results.pause().resume();

        // The bonus is 10% and truncated, e.g. 12345 × 1.1 = 13579.5 becomes 13579; the high score
        // follows it.
        assertEquals((long) (points * 1.1), QuizState.points);
        assertEquals(QuizState.points, QuizState.getHiScore());
        // one for the finished game of the server's challenge, four for the video
        assertEquals(5, QuizState.getSessionCounter());
        // The button is hidden once used, so the bonus can be taken only once.
        assertEquals(View.GONE, bonus.getVisibility());
        assertTrue(AppDriver.text(results.get(), R.id.txtStatistic).startsWith("Очков набрано: " + QuizState.points + "\n"));
    }

    @Test
    public void aQuizTakesOneQuestionOfEachTagAndEndsAtOnceWithNone() throws Exception {
        Activity menu = AppDriver.start();
        // questions 1 and 2 share a tag, the others have none, and the order is by id
        QuizState.database.execSQL("UPDATE QUESTIONS_LIST SET RND = ID, TAG = CASE WHEN ID <= 2 THEN ? ELSE '' END", new Object[]{"same"});
        AppDriver.newGame(menu);
        // The game still has 20 questions, but only one of the two that share a tag is in it.
        assertEquals(20, QuizState.questions.size());
        int tagged = 0;
        for (Question question : QuizState.questions) if (question.tag.equals("same")) tagged++;
        assertEquals(1, tagged);

        // an empty table, as after a failed load, ends the game at once
        QuizState.database.delete("QUESTIONS_LIST", null, null);
        GameActivity game = AppDriver.newGame(menu);
        assertTrue(game.isFinishing());
        assertEquals(0, QuizState.questions.size());
        // open asserts that the results screen was the next one started.
        AppDriver.open(GameFinished.class);
    }

    @Test
    public void aTurnedScreenMovesOnFromTheAnsweredQuestion() throws Exception {
        Activity menu = AppDriver.start();
        menu.findViewById(R.id.tnGameSize20).performClick();
        org.robolectric.android.controller.ActivityController<GameActivity> game = AppDriver.open(GameActivity.class);
        AppDriver.idle();
        Question first = QuizState.currentQuestion;
        AppDriver.answer(game.get(), first, true);
        long points = QuizState.points;

        // the screen turns before the answered question's 600 ms pause ends
        game.recreate();
        Question second = QuizState.currentQuestion;
        assertTrue(second != first);
        assertEquals(second.name + " [02/20]", AppDriver.text(game.get(), R.id.txtQuestionNumber));
        // the old screen's step to the next question does not skip the new one
        Thread.sleep(1000);
        AppDriver.idle();
        assertTrue(QuizState.currentQuestion == second);
        // The second question still accepts an answer and scores it.
        AppDriver.answer(game.get(), second, true);
        assertTrue(QuizState.points > points);
    }

    /**
     * Returns the resource ID a view's background was created from, to compare with R.drawable
     * IDs.
     */
    static int drawn(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
