package com.example.user.dotasage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.gmail.pdacorporation1985.dotasage.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app from its launcher entry and stands in for Android's activity manager,
 * opening each screen that the app asks for.
 */
class AppDriver {
    /**
     * This is the main menu's controller from the latest launch. backToMenu and start act on it,
     * so launch must run before either.
     */
    static ActivityController<? extends Activity> menu;

    /**
     * QuizState keeps its state in static fields, which outlive a test in Robolectric's sandbox:
     * this puts back what a new process would have.
     */
    static void reset() throws InterruptedException {
        // the previous test's threads finish first
        waitFor(() -> !QuizState.challengeLoading && !QuizState.leaderboardBusy && !QuizState.questionsLoading);
        // Android grants these normal permissions when it installs the app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        QuizState.initialized = false;
        // the app's window-mode timer is a plain Timer that outlives each test's Android
        // environment, and its posts would land in the next test's set-up: tests run without it
        QuizState.uiTimerStarted = true;
        QuizState.sessionCounter = "";
        QuizState.screen = MenuStep.MAIN_MENU;
        QuizState.quizStarted = false;
        QuizState.bonusRewarded = false;
        QuizState.points = 0;
        GameActivity.rewardedVideoAd = null;
        GameActivity.interstitialAd = null;
    }

    /** Launches the app's launcher activity, as a tap on its icon does. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry is looked up from the manifest, not named here. If there is no
        // launcher entry, intent is null and this line throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        menu = Robolectric.buildActivity(type, intent).setup();
        return menu.get();
    }

    /**
     * Launches the app as a new process would and lets the question database build that the first
     * start opens, then returns to the main menu.
     */
    static Activity start() throws Exception {
        reset();
        launch();
        CreateDatabase build = open(CreateDatabase.class).get();
        // The build screen finishes itself when it is done.
        waitFor(build::isFinishing);
        // the challenge check that the start began, which sets its flag first thing, has ended
        waitFor(() -> !QuizState.challengeLoading);
        // The build screen covered the menu, so the menu is brought back before tests read it.
        backToMenu();
        return menu.get();
    }

    /** Opens the screen that the app started last, which must be of the given type. */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // This takes the started intent off the queue, so each started screen can be opened once.
        // If none was started, this throws instead of failing the assertion.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The main menu comes to the front again, as when the screen above it closes. */
    static void backToMenu() {
        // The tests read the menu's figures only after onResume has run again.
        menu.pause().resume();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the app's threads post to the main thread until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This is a wall-clock limit because the background threads run for real.
        long end = System.currentTimeMillis() + 30000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    /** Opens a game of 20 questions from the main menu. */
    static GameActivity newGame(Activity menu) {
        menu.findViewById(R.id.tnGameSize20).performClick();
        GameActivity game = open(GameActivity.class).get();
        idle();
        return game;
    }

    static void answerAllRight(GameActivity game) throws InterruptedException {
        // The game finishes itself after its last question.
        while (!game.isFinishing()) {
            Question question = QuizState.currentQuestion;
            answer(game, question, true);
            // The next question appears only after a pause, so each answer waits for it.
            waitFor(() -> QuizState.currentQuestion != question);
        }
    }

    /** The button that shows the question's right answer, or a wrong one, clicked while the question is open. */
    static Button answer(Activity game, Question question, boolean right) {
        for (int id : new int[]{R.id.btnAnser1, R.id.btnAnser2, R.id.btnAnser3, R.id.btnAnser4}) {
            Button button = game.findViewById(id);
            // Button tags hold the Option objects, compared by identity. With right true this
            // picks option 0's button; otherwise it picks the first other button.
            if ((button.getTag() == question.options.get(0)) == right) {
                // An answered question takes no more clicks, so this also finds the right button
                // after a wrong answer.
                if (!question.answered) button.performClick();
                return button;
            }
        }
        throw new AssertionError("no such answer");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
