/*
 * Shows the round's results from QuizState and offers extras. onCreate shows the interstitial that
 * GameActivity loaded, but only if it is loaded and QuizState.shouldShowAd agrees. It also
 * registers a rewarded-video listener that adds 10% to points, raises the session counter by up to
 * 4, updates the hi score and saves. onResume decides whether the bonus button is visible and
 * writes the statistics text, laid out by orientation. It also wires the submit button, which asks
 * for a name, saves it and calls QuizState.submitResult.
 */
package com.example.user.dotasage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.pdacorporation1985.dotasage.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Results screen. It may show an interstitial ad and offers one rewarded video bonus per session,
 * guarded by bonusRewarded.
 */
public class GameFinished extends AppCompatActivity {

    TextView statisticView;
    /**
     * Kept so the anonymous listeners can build the name field and dialog with this activity as
     * context.
     */
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_game_finished);
        // Errors while showing the interstitial are swallowed, so the results screen still opens.
        try{
            if (GameActivity.interstitialAd != null) {
                if (GameActivity.interstitialAd.isLoaded()) {
                    if (QuizState.shouldShowAd()) GameActivity.interstitialAd.show();
                }
            }
        } catch (Exception ex) {

        }

        if (GameActivity.rewardedVideoAd != null){
            GameActivity.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Setting the flag hides the bonus button from the next onResume on.
                    QuizState.bonusRewarded = true;
                    // The double result is truncated back into the whole-number points. For
                    // example, 855 points plus 85.5 gives 940.
                    QuizState.points += QuizState.points*0.1;

                    if (QuizState.getSessionCounter() < 100 && !QuizState.lastChallenge.equals("Not Set")) {
                         // Progress stops at 100. For example, 98 plus 4 gives 100.
                         QuizState.setSessionCounter(Math.min(100, QuizState.getSessionCounter()+ 4));
                    }

                    if (QuizState.getHiScore() < QuizState.points) {
                        QuizState.setHiScore(QuizState.points);
                    }

                    QuizState.savePreferences(getApplicationContext());
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        Button awardButton = ((Button) findViewById(R.id.btnGetBonus));

        if (GameActivity.rewardedVideoAd != null){
            // The button appears only when no bonus was taken yet and a video is loaded. Checking
            // in onResume updates it after the video closes.
            if (!QuizState.bonusRewarded && GameActivity.rewardedVideoAd.isLoaded()) {
                awardButton.setVisibility(View.VISIBLE);
            } else {
                awardButton.setVisibility(View.GONE);
            }
        } else {
            awardButton.setVisibility(View.GONE);
        }

        awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Errors from showing the video are swallowed and leave the screen unchanged.
                    GameActivity.rewardedVideoAd.show();
                }catch (Exception ex){

                }
            }
        });

        ((Button) findViewById(R.id.btnExitStat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        statisticView = (TextView) findViewById(R.id.txtStatistic);
        // The pattern pads to two integer digits and two decimals; for example, 7.5 shows as
        // "07.50".
        NumberFormat df = new DecimalFormat("00.00");

        // Portrait puts each value on its own line; landscape packs points, time and accuracy into
        // fewer lines.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            statisticView.setText("Очков набрано: " + Long.toString(QuizState.points) + "\n" +
                    "Время: " + df.format(QuizState.elapsedSeconds) + "сек\n" +
                    "Точность в тесте: " + df.format(QuizState.lastAccuracy) + "%" + "\n\n" +
                    "Hi Score: " + Long.toString(QuizState.getHiScore()) + "\n" +"Общая точность: " + df.format(QuizState.getAccuracy()) + "%\n\n" +
                    "Рейтинговый счет: " + Long.toString(QuizState.computeScore()));
        }
        else {
            statisticView.setText("Итог теста: " + Long.toString(QuizState.points) + " ( " + df.format(QuizState.elapsedSeconds) + "сек.)"
                    + " [" + df.format(QuizState.lastAccuracy) + "%]" + "\n\n" +
                    "Hi Score: " + Long.toString(QuizState.getHiScore()) + " [" + df.format(QuizState.getAccuracy()) + "%]" + "\n\n" +
                    "Рейтинговый счет: " + Long.toString(QuizState.computeScore()));
        }

        ((Button) findViewById(R.id.btnSendReuslt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    // QuizState is reloaded before asking for the name so the saved user name is
                    // prefilled.
                    QuizState.loadPreferences(getApplicationContext());
                            final EditText input = new EditText(activity);

                            // An empty saved name is replaced by a default name in the field.
                            if (!"".equals(QuizState.userName)){
                                input.setText(QuizState.userName);
                            } else {
                                input.setText("Dota 2 Sage");
                            }

                            new AlertDialog.Builder(activity)
                    .setTitle("Введите имя пользователя")
                    .setView(input)
                    .setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The name is saved before submitResult, so it is kept for the next
                            // prefill.
                            QuizState.userName = input.getText().toString();
                            QuizState.savePreferences(getApplicationContext());
                            QuizState.submitResult(getApplicationContext());
                        }
                    }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
                } catch (Exception ex){
                    // A failure while loading preferences or building the dialog is shown as a
                    // toast with the exception message.
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The same window and root view handoff as the other screens, done before super.onResume.
        QuizState.window = getWindow();
        QuizState.scheduleUiTimer();
        QuizState.rootView = findViewById(R.id.btnExitStat);
        super.onResume();
    }

    /**
     * The rewarded video outlives this screen, so it lets go of the listener that holds it.
     */
    @Override
    protected void onDestroy() {
        if (GameActivity.rewardedVideoAd != null)
            GameActivity.rewardedVideoAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }
}
