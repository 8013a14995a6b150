/*
 * Shows the leaderboard held in QuizState.leaderboard once loading ends. A background thread polls
 * QuizState.leaderboardBusy every 100 ms and posts insertedCount to the progress bar. It then
 * posts populateList to the UI thread, which hides the progress layout and binds a ScoreAdapter.
 * The loop ends only when leaderboardBusy turns false.
 */
package com.example.user.dotasage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gmail.pdacorporation1985.dotasage.R;

public class ScoreList extends AppCompatActivity {

    /**
     * It touches views, so it is called only through progressBar.post, which runs it on the UI
     * thread.
     */
    void populateList(){
        ((LinearLayout)findViewById(R.id.loScoreProgress)).setVisibility(ProgressBar.GONE);

        ListView listView = (ListView) findViewById(R.id.lstScoreView);

        listView.setAdapter(new ScoreAdapter(getApplicationContext(), QuizState.leaderboard));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_list);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.prbScoreDataSync);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A short first wait before the busy flag is checked.
                    Thread.sleep(100);
                } catch (Exception ex){

                }

                try{
                    // show progress while the leaderboard is still loading
                    while (QuizState.leaderboardBusy) {
                        try{
                            Thread.sleep(100);
                        } catch (Exception ex){

                        }

                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                // insertedCount is used as the progress value as it stands.
                                progressBar.setProgress(QuizState.insertedCount);
                            }
                        });
                    }

                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    });
                }catch (Exception ex) {
                    // On any error the list is still shown with whatever QuizState.leaderboard
                    // holds.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    });
                }
            }
        }).start();

        ((Button) findViewById(R.id.btnExitScoreList)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // The same window and root view handoff as the game screens, done before super.onResume.
        QuizState.window = getWindow();
        QuizState.scheduleUiTimer();
        QuizState.rootView = findViewById(R.id.btnExitScoreList);
        super.onResume();
    }
}
