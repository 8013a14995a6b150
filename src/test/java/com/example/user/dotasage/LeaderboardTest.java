/*
 * Checks the app's leaderboard traffic end to end against a live SQL server reached over JDBC at
 * QuizState.serverAddress. The app is driven through AppDriver, and the server's tables are read
 * directly to confirm what the app wrote. Each test adds every user ID it causes to be written to
 * `written`. The @After step deletes those rows from both the leaderboard and the player tables,
 * then puts serverAddress back from the quiz.server system property, so a test that points the app
 * elsewhere does not carry that into the next one. row, count and update are prepared-statement
 * wrappers that each bind exactly one user ID.
 */
package com.example.user.dotasage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gmail.pdacorporation1985.dotasage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Runs against the MariaDB that .ci/run starts, with the schema of src/main/sql loaded. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {
    /**
     * Toast texts the tests expect: SENT after a send the server accepted, NO_CONNECTION when the
     * server could not be reached.
     */
    static final String SENT = "Результат занесен в таблицу лидеров";
    static final String NO_CONNECTION = "Нет подключения к серверу";

    /**
     * Opened fresh before each test and closed after it, so no JDBC state carries between tests.
     */
    Connection server;
    List<String> written = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        // This runs before any test body, so even the unreachable-server test gets a working
        // connection here before it changes serverAddress for the app.
        server = DriverManager.getConnection("jdbc:mysql://" + QuizState.serverAddress + "/quiz_leaderboard", "quiz_test", "");
    }

    @After
    public void cleanUp() throws Exception {
        QuizState.serverAddress = System.getProperty("quiz.server");
        // Both tables are cleared because a send can register the player as well as write the
        // score row.
        for (String user : written) {
            update("DELETE FROM quiz_leaderboard.LEADER_BOARDS2 WHERE UserID = ?", user);
            update("DELETE FROM quiz_players.PLAYERS WHERE USERID = ?", user);
        }
        server.close();
    }

    @Test
    public void sendingFromTheMainMenuRegistersOnceThenInsertsAndUpdatesTheRow() throws Exception {
        Activity menu = AppDriver.start();
        // The account ID is only known once start has run, and it is recorded before any send so
        // cleanup still covers it if a later assertion fails.
        written.add(QuizState.accountId);
        QuizState.setHiScore(1234);

        // No name is stored yet, so offered is null and nothing is checked about the dialog's
        // starting text.
        send(menu.findViewById(R.id.imgSendScore), null, "Tester", SENT);
        assertEquals("Tester", RuntimeEnvironment.getApplication().getSharedPreferences("DotaConfig", Context.MODE_PRIVATE).getString("UserName", ""));
        assertEquals("Tester 1234", row(QuizState.accountId));

        QuizState.setHiScore(2000);
        // The dialog now offers the name saved by the first send, and the score row is updated in
        // place, with registration not repeated, as the count of one below confirms.
        send(menu.findViewById(R.id.imgSendScore), "Tester", "Tester", SENT);
        assertEquals("Tester 2000", row(QuizState.accountId));
        assertEquals(1, count("SELECT COUNT(*) FROM quiz_players.PLAYERS WHERE USERID = ?", QuizState.accountId));
    }

    @Test
    public void aNameThatAnotherPlayerUsesIsRefused() throws Exception {
        Activity menu = AppDriver.start();
        written.add(QuizState.accountId);
        written.add("other-" + QuizState.accountId);
        // Another user ID already holds the name 'Taken', so sending that name from this account
        // must be refused and leave no row for it.
        update("INSERT INTO quiz_leaderboard.LEADER_BOARDS2 (UserID, UserName, Score) VALUES (?, 'Taken', 5)", "other-" + QuizState.accountId);

        send(menu.findViewById(R.id.imgSendScore), null, "Taken", "Это имя уже используется другим игроком!");
        assertEquals(0, count("SELECT COUNT(*) FROM quiz_leaderboard.LEADER_BOARDS2 WHERE UserID = ?", QuizState.accountId));
    }

    @Test
    public void theLeaderboardListsRowsByScoreAndMarksTheOwnRow() throws Exception {
        Activity menu = AppDriver.start();
        // The last entry is the app's own account, so the third row must be marked as the player's
        // own.
        String[] users = {"first-" + QuizState.accountId, "second-" + QuizState.accountId, QuizState.accountId};
        for (int i = 0; i < 3; i++) {
            written.add(users[i]);
            // Scores step down by 3 from 2000000003 to 2000000000 and 1999999997, which are large
            // enough that the test expects these three rows to hold the first three places.
            update("INSERT INTO quiz_leaderboard.LEADER_BOARDS2 (UserID, UserName, Score) VALUES (?, 'Player" + i + "', " + (2000000003 - i * 3) + ")", users[i]);
        }

        menu.findViewById(R.id.btnLEadersList).performClick();
        ScoreList list = AppDriver.open(ScoreList.class).get();
        ListView listView = list.findViewById(R.id.lstScoreView);
        // The adapter is only set once the list has loaded on the app's thread; waitFor keeps
        // running the main looper until then.
        AppDriver.waitFor(() -> listView.getAdapter() != null);
        assertEquals(View.GONE, list.findViewById(R.id.loScoreProgress).getVisibility());

        ListAdapter rows = listView.getAdapter();
        // Expected background per rank: rank 1 has the alternate-row color, rank 2 has none (0),
        // and rank 3 has the own-row color because it holds accountId.
        int[] backgrounds = {R.color.scoreAlterRowColor, 0, R.color.myScoreRowColor};
        for (int i = 0; i < 3; i++) {
            View row = rows.getView(i, null, listView);
            assertEquals((i + 1) + ". Player" + i, ((TextView) row.findViewById(R.id.txtUserScoreName)).getText().toString());
            assertEquals(Integer.toString(2000000003 - i * 3), ((TextView) row.findViewById(R.id.txtUserScoreScore)).getText().toString());
            // 0 stands for "no background", so a row without a drawable and a plain row compare
            // equal.
            int color = backgrounds[i] == 0 ? 0 : list.getResources().getColor(backgrounds[i]);
            assertEquals(color, row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor());
        }
    }

    @Test
    public void aNewChallengeResetsTheCountersAndEachGameRaisesThem() throws Exception {
        // A stored challenge that differs from the server's should make start reset the counters;
        // 7 of 10 right would show 70.00%, so the 00.00% below proves the reset.
        RuntimeEnvironment.getApplication().getSharedPreferences("DotaConfig", Context.MODE_PRIVATE).edit()
                .putString("_lasChallenge", "an older challenge").putString("UserName", "Stored").putLong("TotalAnswers", 10).putLong("RightAnswers", 7).commit();
        Activity menu = AppDriver.start();
        written.add(QuizState.accountId);
        assertEquals("00.00%", AppDriver.text(menu, R.id.txtAccurancy));
        // The points panel is only visible once the server's challenge has loaded.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.loPoints).getVisibility());
        assertEquals("0/100", AppDriver.text(menu, R.id.txtPoints));

        AppDriver.answerAllRight(AppDriver.newGame(menu));
        Activity results = AppDriver.open(GameFinished.class).get();
        // The dialog offers the stored name, and the row must end up with the new name and this
        // game's computed score.
        send(results.findViewById(R.id.btnSendReuslt), "Stored", "Finisher", SENT);
        assertEquals("Finisher " + QuizState.computeScore(), row(QuizState.accountId));

        results.findViewById(R.id.btnExitStat).performClick();
        AppDriver.backToMenu();
        // One finished game raises the challenge counter from 0 to 1.
        assertEquals("1/100", AppDriver.text(menu, R.id.txtPoints));
    }

    @Test
    public void withTheServerUnreachableTheAppSaysSoAndGoesOn() throws Exception {
        // This is set after @Before opened the test's own connection, so only the app is pointed
        // at a port the test expects nothing to answer on.
        QuizState.serverAddress = "127.0.0.1:1";
        Activity menu = AppDriver.start();
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        // The failed challenge check leaves the points panel hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.loPoints).getVisibility());

        send(menu.findViewById(R.id.imgSendScore), null, "Tester", NO_CONNECTION);
        // The busy flag must be cleared after a failed send, or the new game below might be
        // blocked.
        assertFalse(QuizState.leaderboardBusy);
        menu.findViewById(R.id.tnGameSize20).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks a send button, checks the name offered (unless null), sends the given name and waits for the toast. */
    static void send(View button, String offered, String name, String toast) throws Exception {
        // The old toast is cleared first, so the wait below cannot be satisfied by a toast from an
        // earlier step.
        ShadowToast.reset();
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the name field.
        EditText input = (EditText) shadowOf(dialog).getView();
        if (offered != null) assertEquals(offered, input.getText().toString());
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both the toast and a cleared busy flag, so the request has fully ended
        // before the toast is checked or another send begins.
        AppDriver.waitFor(() -> ShadowToast.getLatestToast() != null && !QuizState.leaderboardBusy);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    String row(String user) throws Exception {
        PreparedStatement query = server.prepareStatement("SELECT UserName, Score FROM quiz_leaderboard.LEADER_BOARDS2 WHERE UserID = ?");
        query.setString(1, user);
        ResultSet result = query.executeQuery();
        // A missing row fails here; otherwise the result comes back as "name score", e.g. "Tester
        // 1234".
        assertTrue(result.next());
        return result.getString(1) + " " + result.getLong(2);
    }

    int count(String sql, String user) throws Exception {
        PreparedStatement query = server.prepareStatement(sql);
        query.setString(1, user);
        ResultSet result = query.executeQuery();
        // Every COUNT(*) query returns exactly one row, so no check on next() is needed.
        result.next();
        return result.getInt(1);
    }

    /**
     * Used for both INSERT and DELETE; the single parameter is always the user ID.
     */
    void update(String sql, String user) throws Exception {
        PreparedStatement statement = server.prepareStatement(sql);
        statement.setString(1, user);
        statement.executeUpdate();
    }
}
