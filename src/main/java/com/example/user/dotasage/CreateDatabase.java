/*
 * Imports the question data from XML on one background thread while a second thread polls
 * QuizState about every 100 ms, copying QuizState.insertedCount into the progress bar and closing
 * the screen once QuizState.questionsLoading is false or the polling loop throws. The two threads
 * share nothing but QuizState's static fields. Every view change and the final finish() are posted
 * to the UI thread through the progress bar.
 */
package com.example.user.dotasage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.gmail.pdacorporation1985.dotasage.R;

/**
 * Shows progress while questions are loaded from XML in the background, then closes itself once
 * QuizState.questionsLoading turns false.
 */
public class CreateDatabase extends AppCompatActivity {
    ProgressBar progressBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_database);
        progressBar=(ProgressBar)findViewById(R.id.prbDataSync);
        // The bar's maximum is BuildInfo.buildNumber and its progress is QuizState.insertedCount,
        // so the bar is full only when the inserted count reaches that number.
        progressBar.setMax(BuildInfo.buildNumber);





        // The import runs off the UI thread so the activity can keep drawing the progress bar
        // while it works.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuizState.loadQuestionsFromXml(getApplicationContext());
            }
        }).start();

        // Polls the sync progress and closes the screen once syncing stops
        new Thread(new Runnable() {
            @Override
            public void run() {
                        try {
                            // If QuizState.questionsLoading is still false after this first 100 ms wait,
                            // the loop is skipped and the screen closes at once.
                            Thread.sleep(100);
                        }
                        catch(Exception ex)
                        {

                        }
                        try {
                            while (QuizState.questionsLoading) {
                                try {
                            Thread.sleep(100);
                        }
                        catch(Exception ex){}
                                // A View may only be changed on the UI thread, so each 100 ms tick
                                // posts a runnable that copies the current QuizState.insertedCount
                                // into the bar.
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(QuizState.insertedCount);
                                    }
                                });
                            }
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            // If anything in the polling loop throws, the screen still closes
                            // instead of staying open with a frozen bar.
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
            }
        }).start();



        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 0);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 0);
        }


    }
    @Override
    protected void onResume() {
        // Each time this screen comes to the front, its window and progress bar are handed to
        // QuizState and scheduleUiTimer is called, so QuizState works with this activity's views
        // while it is visible.
        QuizState.window=this.getWindow();
        QuizState.scheduleUiTimer();
        QuizState.rootView=this.findViewById(R.id.prbDataSync);
        super.onResume();

    }


}
