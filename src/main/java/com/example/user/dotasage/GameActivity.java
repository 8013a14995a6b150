/*
 * Runs one quiz round. onCreate starts or resumes the quiz in QuizState and wires the four answer
 * buttons to one shared listener. It also builds a progress strip once the layout has a size.
 * showQuestion fills the buttons from QuizState.currentQuestion in shuffled order. When
 * nextQuestion yields null, showQuestion tallies the round, updates scores and totals, saves
 * preferences and opens GameFinished. An answer click marks the question, recolors the buttons and
 * the strip, and after a short pause calls loadNextQuestion on the UI thread. The ad objects are
 * held in static fields so GameFinished can show them.
 */
package com.example.user.dotasage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gmail.pdacorporation1985.dotasage.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Quiz screen with four answer buttons, a progress strip of one view per question, and ad loading.
 * Quiz state lives in static QuizState fields, so this activity can be recreated mid-quiz and redraw
 * from that state.
 */
public class GameActivity extends AppCompatActivity {
    TextView questionNumber;
    TextView questionBody;
    Button answerButton1;
    Button answerButton2;
    Button answerButton3;
    Button answerButton4;
    ImageView questionImage;
    /**
     * Holds the same four buttons in order, so the click listener can search them for the one
     * whose tag is the correct option.
     */
    ArrayList<Button> answerButtons = new ArrayList<>();
    /**
     * One view per question, indexed by questionIndex - 1; it is filled only when the layout post
     * in onCreate runs.
     */
    ArrayList<ImageView> progressViews = new ArrayList<>();
    /**
     * Static so GameFinished can reach the ads that onCreate loaded.
     */
    public static InterstitialAd interstitialAd = null;
    public static RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set by the first answer click and cleared only in loadNextQuestion, so taps during the
     * highlight pause are ignored.
     */
    boolean answerLocked = false;

    /**
     * Holds 0..3, added in onCreate; after QuizState.shuffle, entry k picks which option goes on
     * button k+1.
     */
    ArrayList<Integer> shuffledOrder = new ArrayList<>();

    AdView adBanner;

    /**
     * Unlocks the buttons and advances QuizState.currentQuestion; a null result makes showQuestion
     * end the round.
     */
    void loadNextQuestion() {
        answerLocked = false;
        QuizState.currentQuestion = QuizState.nextQuestion();
        showQuestion();
    }

    void showQuestion() {
        // The ok/wrong colors from the previous answer would otherwise remain on the buttons.
        answerButton1.setBackgroundResource(R.drawable.game_button_gif);
        answerButton2.setBackgroundResource(R.drawable.game_button_gif);
        answerButton3.setBackgroundResource(R.drawable.game_button_gif);
        answerButton4.setBackgroundResource(R.drawable.game_button_gif);

        if (QuizState.currentQuestion != null) {
            // The shuffle changes only the display, because each button's tag keeps the Option
            // object itself. The click listener compares by identity, not by position. Four
            // options are read, so each question needs at least four.
            QuizState.shuffle(shuffledOrder);
            answerButton1.setTag(QuizState.currentQuestion.options.get(shuffledOrder.get(0)));
            answerButton1.setText(QuizState.currentQuestion.options.get(shuffledOrder.get(0)).text);
            answerButton2.setTag(QuizState.currentQuestion.options.get(shuffledOrder.get(1)));
            answerButton2.setText(QuizState.currentQuestion.options.get(shuffledOrder.get(1)).text);
            answerButton3.setTag(QuizState.currentQuestion.options.get(shuffledOrder.get(2)));
            answerButton3.setText(QuizState.currentQuestion.options.get(shuffledOrder.get(2)).text);
            answerButton4.setTag(QuizState.currentQuestion.options.get(shuffledOrder.get(3)));
            answerButton4.setText(QuizState.currentQuestion.options.get(shuffledOrder.get(3)).text);

            InputStream ims = null;

            try {
                // The image file is looked up under the assets icons folder; any failure to open
                // or decode it falls back to default_image.
                ims = getApplicationContext().getAssets().open("icons/" + QuizState.currentQuestion.image);
                Drawable d = Drawable.createFromStream(ims, null);
                questionImage.setImageDrawable(d);
                ims.close();
            } catch (Exception ex) {
                questionImage.setImageResource(R.drawable.default_image);
            } finally {
                try {
                    ims.close();
                } catch (Exception e) {
                }
            }

            // The numbers are zero-padded to two digits; for example question 3 of 10 shows "
            // [03/10]".
            questionNumber.setText(QuizState.currentQuestion.name + String.format(" [%02d/%02d]", QuizState.questionIndex, QuizState.questions.size()));
            questionBody.setText("\t" + QuizState.currentQuestion.body);

            // The thresholds are tested in rising order, so the last one that matches wins. For
            // example, a longest answer of 35 characters passes the >20 and >30 tests but not >40,
            // giving size 11.
            float textSize = 16;

            if (answerButton1.getText().length() > 20 || answerButton2.getText().length() > 20 || answerButton3.getText().length() > 20 || answerButton4.getText().length() > 20) {
                textSize = 13;
            }

            if (answerButton1.getText().length() > 30 || answerButton2.getText().length() > 30 || answerButton3.getText().length() > 30 || answerButton4.getText().length() > 30) {
                textSize = 11;
            }

            if (answerButton1.getText().length() > 40 || answerButton2.getText().length() > 40 || answerButton3.getText().length() > 40 || answerButton4.getText().length() > 40) {
                textSize = 10;
            }

            if (answerButton1.getText().length() > 50 || answerButton2.getText().length() > 50 || answerButton3.getText().length() > 50 || answerButton4.getText().length() > 50) {
                textSize = 9;
            }

            // All four buttons get the same size, even when only one text is long.
            answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            answerButton4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        } else {
            // Measured from startTimeMillis to the moment the round runs out of questions.
            QuizState.elapsedTime = System.currentTimeMillis() - QuizState.startTimeMillis;

            // Any exception in the tally is swallowed, so the round still ends and GameFinished
            // still opens.
            try {
                double rightAnsweres = 0;
                StringBuilder sb = new StringBuilder();
                // Appends the question id followed by "[Y];" or "[N];" for each question, counting
                // the right ones as it goes.
                for (int i = 0; i < QuizState.questions.size(); i++) {
                    sb.append(QuizState.questions.get(i).id + "[");

                    if (QuizState.questions.get(i).correct) {
                        sb.append("Y];");
                        rightAnsweres++;
                    } else {
                        sb.append("N];");
                    }
                }

                QuizState.rightAnswers += rightAnsweres;
                QuizState.totalAnswers += QuizState.questions.size();

                // The count is kept as a double for the percentage below. For example, 7 right out
                // of 10 gives a lastAccuracy of 70.0.
                if (rightAnsweres == QuizState.questions.size()){
                    // fullTests counts rounds with every answer right and badTests rounds with
                    // none right; mixed rounds add to neither.
                    QuizState.fullTests++;
                } else if (rightAnsweres == 0){
                    QuizState.badTests++;
                }

                QuizState.testsFinished++;

                QuizState.lastAccuracy = 100 * (rightAnsweres / QuizState.questions.size());

                // Each second costs pointsPerSecond points. For example, 12.5 s with pointsPerSecond
                // 10 deducts 125.
                QuizState.elapsedSeconds = QuizState.elapsedTime / 1000.0D;
                QuizState.points -= QuizState.elapsedSeconds * QuizState.pointsPerSecond;

                // The record is built after the time penalty: the per-question marks, then overall
                // accuracy, then the penalty in points.
                QuizState.hashBackup = sb.append(QuizState.getAccuracy() + ";").append(QuizState.elapsedSeconds * QuizState.pointsPerSecond).toString();

                // The clamp comes after hashBackup is built, and the hi score is compared against
                // the clamped value.
                if (QuizState.points < 0) QuizState.points = 0;

                if (QuizState.getHiScore() < QuizState.points) {
                    QuizState.setHiScore(QuizState.points);
                }

                // Each finished round adds one to the session counter, but only while it is below
                // 100 and a challenge is set.
                if (QuizState.getSessionCounter() < 100 && !QuizState.lastChallenge.equals("Not Set")) {
                    QuizState.setSessionCounter(QuizState.getSessionCounter() + 1);
                }

                QuizState.savePreferences(getApplicationContext());
            } catch (Exception ex) {
            }

            // GameFinished reads the totals just stored in QuizState.
            Intent intent = new Intent(getApplicationContext(), GameFinished.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Same reset as in confirmExit, done before this screen closes.
            QuizState.screen = MenuStep.MAIN_MENU;

            finish();
        }
    }

    /**
     * Both the back key and the exit image button lead here. Only Yes leaves the quiz; No closes
     * the dialog and leaves the quiz state untouched.
     */
    void confirmExit(){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.exit_game_title)
                .setMessage(R.string.exit_game_message)
                .setPositiveButton(R.string.AnswerYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuizState.screen = MenuStep.MAIN_MENU;
                        finish();
                    }
                })
                .setNegativeButton(R.string.AnswerNo, null).show();
    }

    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // QuizState receives the resources before startQuiz is called.
        QuizState.resources = getResources();

        // The flag is read before startQuiz changes it. If a quiz was already running, as after a
        // rotation, the current question is redrawn rather than advanced, unless it was answered.
        boolean quizStarted = QuizState.quizStarted;

        QuizState.startQuiz();

        questionImage = (ImageView) findViewById(R.id.imgQuestionImage);
        answerButton1 = (Button) findViewById(R.id.btnAnser1);
        answerButton2 = (Button) findViewById(R.id.btnAnser2);
        answerButton3 = (Button) findViewById(R.id.btnAnser3);
        answerButton4 = (Button) findViewById(R.id.btnAnser4);
        answerButtons.add(answerButton1);
        answerButtons.add(answerButton2);
        answerButtons.add(answerButton3);
        answerButtons.add(answerButton4);
        questionBody = (TextView) findViewById(R.id.txtQuestionBody);
        questionNumber = (TextView) findViewById(R.id.txtQuestionNumber);

        adBanner = (AdView) findViewById(R.id.adBanner);
        // The banner is hidden when loading fails and shown once an ad arrives.
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adBanner.setVisibility(AdView.GONE);
            }
            @Override
            public void onAdLoaded() {
                adBanner.setVisibility(AdView.VISIBLE);
            }
        });

        // Build flavor check: the full version shows no ads
        if ("freeVersion".equals("fullVersion")) {
            adBanner.setVisibility(AdView.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            adBanner.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Each close reloads the interstitial, so a fresh ad can be ready for the next round.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            // Loaded here; GameFinished attaches the listener and shows the video.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        }

        // Sticky immersive full screen hides the status and navigation bars until the user swipes
        // them in.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        ((ImageButton)findViewById(R.id.imgExitGame)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        // This must run before the first showQuestion below, which shuffles the list and reads
        // four entries.
        for (int i = 0; i < 4; i++) {
            shuffledOrder.add(i);
        }

        // Since && binds tighter than ||, there are three cases. A new quiz advances. A running
        // quiz whose current question was already answered also advances, because the delayed load
        // of the old screen will not. Otherwise the current question is redrawn.
        if (!quizStarted || QuizState.currentQuestion != null && QuizState.currentQuestion.answered) {
            loadNextQuestion();
        } else {
            showQuestion();
        }

        final View.OnClickListener answerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!answerLocked) {
                    answerLocked = true;

                    if (QuizState.currentQuestion != null) {
                        // The tag is the Option that showQuestion put on this button.
                        Option op = (Option) v.getTag();

                        QuizState.currentQuestion.answered = true;

                        // the first option of a question is the right one
                        if (QuizState.currentQuestion.options.get(0) != op) {
                            QuizState.streak = 0;
                            QuizState.currentQuestion.correct = false;
                            // questionIndex counts from 1 here, hence the -1 to reach the strip
                            // view.
                            progressViews.get(QuizState.questionIndex - 1).setBackgroundResource(R.drawable.wrong_view);
                            v.setBackgroundResource(R.drawable.game_button_wrong);
                            // Finds the button whose tag is the correct option and marks it green,
                            // so the player sees the right answer.
                            for (int i = 0; i < answerButtons.size(); i++) {
                                if (answerButtons.get(i).getTag() == QuizState.currentQuestion.options.get(0)) {
                                    answerButtons.get(i).setBackgroundResource(R.drawable.game_button_ok);
                                    break;
                                }
                            }
                        } else {
                            QuizState.currentQuestion.correct = true;
                            v.setBackgroundResource(R.drawable.game_button_ok);
                            progressViews.get(QuizState.questionIndex - 1).setBackgroundResource(R.drawable.right_view);

                            // The streak bonus uses the streak before the increment. For example,
                            // maxQuery 10, difficulty 2 and streak 3 give 20 + 30 = 50 points, and
                            // the streak then becomes 4. A wrong answer resets the streak to 0.
                            QuizState.points += QuizState.maxQuery * QuizState.currentQuestion.difficulty + QuizState.maxQuery * QuizState.streak;

                            QuizState.streak++;
                        }

                        // The pause lets the red/green highlight stay visible, then the next
                        // question is loaded back on the UI thread through post, unless a
                        // recreated screen has already moved on from this one.
                        final Question answered = QuizState.currentQuestion;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(600);
                                } catch (Exception ex) {

                                }
                                answerButton1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (QuizState.currentQuestion == answered)
                                            loadNextQuestion();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // With no current question, a click just advances, which ends the round in
                        // showQuestion.
                        loadNextQuestion();
                    }
                }
            }
        };

        answerButton1.setOnClickListener(answerClickListener);
        answerButton2.setOnClickListener(answerClickListener);
        answerButton3.setOnClickListener(answerClickListener);
        answerButton4.setOnClickListener(answerClickListener);

        final RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.floProgress);
        // Posted so it runs after layout, when the container has a real width and height.
        progressLayout.post(new Runnable() {
            @Override
            public void run() {
                progressViews.clear();

                // Math.max avoids division by zero when there are no questions. For example, a
                // width of 500 with 10 questions gives views 50 px wide, and view i sits at left
                // margin 50 * i.
                int viewWidth = progressLayout.getWidth() / Math.max(1, QuizState.questions.size());
                int viewHeight = progressLayout.getHeight();
                for (int i = 0; i < QuizState.questions.size(); i++) {
                    Question q = QuizState.questions.get(i);

                    ImageView iv = new ImageView(getApplicationContext());
                    // Colors come from each question's answered and correct flags, so a recreated
                    // screen redraws earlier answers.
                    if (!q.answered) {
                        iv.setBackgroundResource(R.drawable.next_view);
                    } else {
                        if (q.correct) {
                            iv.setBackgroundResource(R.drawable.right_view);
                        } else {
                            iv.setBackgroundResource(R.drawable.wrong_view);
                        }
                    }

                    progressViews.add(iv);

                    RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                    rLayoutParams.leftMargin = i * viewWidth;

                    progressLayout.addView(iv);
                    iv.setLayoutParams(rLayoutParams);
                }
            }
        });

        try{
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Width and height in inches are squared for Pythagoras; the diagonal is rounded to
            // one decimal, so 6.04 becomes 6.0 and passes the test.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);

            double screenInches = Math.round(Math.sqrt(x+y)*10)/10.0;
            if (screenInches >=6.0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ImageView imgv= (ImageView)findViewById(R.id.imageView2);
                    imgv.setImageResource(R.drawable.back_portrait_big);
                }
            }
        }catch(Exception ex){

        }
    }

    @Override
    protected void onResume() {
        // The window and root view are handed to QuizState before the shared window mode is applied.
        QuizState.window = getWindow();
        QuizState.scheduleUiTimer();
        QuizState.rootView = findViewById(R.id.imgGameBG);
        super.onResume();
    }
}
