/*
 * The main menu screen. QuizState.screen decides which of three menu layouts is shown or whether
 * GameActivity is launched. Each button writes QuizState fields such as difficulty, questionLimit
 * and screen, then calls showCurrentMenu, which acts on them. The screen also collects a user name
 * before submitting a score and opens the leaderboard list. On each resume it compares
 * BuildInfo.buildDate with QuizState.lastUpdate to decide whether to open CreateDatabase,
 * refreshes the accuracy, high score, total score and challenge progress views, and registers its
 * window and background view with QuizState.
 */
package com.example.user.dotasage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.pdacorporation1985.dotasage.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class FullscreenActivity  extends AppCompatActivity
{



    Activity activity;
    TextView totalScoreView;
    TextView accuracyView;
    TextView highScoreView;
    TextView pointsView;
    LinearLayout pointsLayout;
    ImageView backgroundView;
    Button newGameButton;
    Button exitButton;
    LinearLayout mainMenuLayout;
    LinearLayout newGameMenuLayout;
    LinearLayout gameSizeMenuLayout;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;


    /**
     * Reads QuizState.screen and shows the matching layout. For START_GAME no layout changes;
     * GameActivity is started instead, so callers pick the next screen by setting QuizState.screen
     * before calling this.
     */
    void showCurrentMenu()
    {
        switch (QuizState.screen)
        {
            case MAIN_MENU:
                    mainMenuLayout.setVisibility(View.VISIBLE);
                    newGameMenuLayout.setVisibility(View.GONE);
                gameSizeMenuLayout.setVisibility(View.GONE);
                break;
            case NEW_GAME:
                newGameMenuLayout.setVisibility(View.VISIBLE);
                // The main menu is made INVISIBLE rather than GONE here, so it keeps its place in
                // the layout while the new-game menu is shown. The other cases use GONE.
                mainMenuLayout.setVisibility(View.INVISIBLE);
                gameSizeMenuLayout.setVisibility(View.GONE);
                break;
            case GAME_SIZE:
                mainMenuLayout.setVisibility(View.GONE);
                newGameMenuLayout.setVisibility(View.GONE);
                gameSizeMenuLayout.setVisibility(View.VISIBLE);
                break;
            case START_GAME:
                // quizStarted is reset to false before GameActivity opens. QuizState.screen stays
                // START_GAME, so the next showCurrentMenu call, such as the one in onResume,
                // launches the game again unless a button has set another screen first.
                QuizState.quizStarted=false;
                Intent intent = new Intent(getApplicationContext(), GameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

        }
        //Change menu with animation
        fadeInAnimation.start();
        fadeOutAnimation.start();


    }
    int maxAlpha=255;
    int defaultIndex=-2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            // Both fades last 1000 ms with no start delay, and setFillAfter keeps the final alpha
            // once the animation ends.
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(1000);
            fadeInAnimation.setStartOffset(0);
            fadeInAnimation.setFillAfter(true);
            activity=this;
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setStartOffset(0);
            fadeOutAnimation.setFillAfter(true);
            // QuizState is initialised and its stored preferences loaded before any other step
            // reads QuizState.
            QuizState.initialize(this.getApplicationContext());
            QuizState.loadPreferences(this.getApplicationContext());

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


            super.onCreate(savedInstanceState);

            if(accuracyView==null) {
                accuracyView = (TextView) findViewById(R.id.txtAccurancy);
                highScoreView = (TextView) findViewById(R.id.txtHighScore);
                totalScoreView = (TextView) findViewById(R.id.txtTotalScore);
            }
            pointsLayout=(LinearLayout)findViewById(R.id.loPoints);
            pointsView=(TextView)findViewById(R.id.txtPoints);
            setContentView(R.layout.activity_fullscreen);
            mainMenuLayout=(LinearLayout)findViewById(R.id.main_menu);
            newGameMenuLayout=(LinearLayout)findViewById(R.id.new_game_menu);
            gameSizeMenuLayout=(LinearLayout)findViewById(R.id.menu_game_size);


            backgroundView=(ImageView)findViewById(R.id.imgBackground);
            Animation bgAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bg_animation);


            bgAnimation.setFillAfter(true);
            backgroundView.startAnimation(bgAnimation);

            // Each permission is requested separately with request code 0, and only when it is not
            // already granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 0);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, 0);
            }
        }
        catch(Exception ex)
        {

            // Any exception in the setup above ends onCreate here, so the account id check and
            // every button listener below are skipped.
            return;
        }
        // When QuizState.accountId is empty, a new id is built from the current time in
        // milliseconds, an underscore and a random int seeded with that time, for example
        // "1500000000000_-42". savePreferences is called straight after.
        if("".equals(QuizState.accountId)){
            Random random=new Random(System.currentTimeMillis());
            QuizState.accountId=Long.toString(System.currentTimeMillis())+"_"+Integer.toString(random.nextInt());
            QuizState.savePreferences(this.getApplicationContext());
        }

        ImageButton sendScoreButton = (ImageButton) this.findViewById(R.id.imgSendScore);
        sendScoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try
                {
                    final EditText input = new EditText(activity);
                    // The name field starts with the saved user name, or with "Dota Sage" when
                    // none is set.
                    if(!"".equals(QuizState.userName)){
                        input.setText(QuizState.userName);
                    }
                    else
                    {
                        input.setText("Dota Sage");
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle("Введите имя пользователя")
                            .setView(input)
                            .setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                        // The typed name is stored in QuizState and saved before
                                        // submitResult runs, so the submission uses the new name.
                                        // Cancel leaves the name unchanged.
                                        QuizState.userName=input.getText().toString();
                                        QuizState.savePreferences(getApplicationContext());
                                        QuizState.submitResult(getApplicationContext());
                                }
                            }).setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    }).show();
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(),
                            ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        Button btnList=(Button)this.findViewById(R.id.btnLEadersList);
        btnList.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {
                    // The leaderboard is loaded before ScoreList opens. If loading throws,
                    // ScoreList is not started and the exception message is shown in a toast.
                    QuizState.loadLeaderboard();

                    Intent intent = new Intent(getApplicationContext(), ScoreList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (Exception ex)
                {
                    Toast.makeText(getApplicationContext(),
                            ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        newGameButton=(Button)findViewById(R.id.btnNewGame);
        exitButton=(Button)findViewById(R.id.btnExit);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This button skips both the difficulty and the size menus: it fixes the game at
                // 30 questions and keeps whatever difficulty QuizState already holds.
                QuizState.questionLimit=30;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });

        Button easyButton=(Button)this.findViewById(R.id.btnEasy);
        Button hardButton=(Button)this.findViewById(R.id.btnHard);
        Button normalButton=(Button) this.findViewById(R.id.btnNormal);
        Button gameMenuBackButton= (Button) this.findViewById(R.id.btnGameMenuBack);
        easyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.difficulty=Difficulty.EASY;
                QuizState.screen=MenuStep.GAME_SIZE;
                QuizState.questionLimit=30;
                // The earlier GAME_SIZE assignment is overwritten before showCurrentMenu runs, so
                // each difficulty button starts a 30-question game at once rather than opening the
                // size menu.
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        normalButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.difficulty=Difficulty.NORMAL;
                QuizState.screen=MenuStep.GAME_SIZE;
                QuizState.questionLimit=30;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        hardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.difficulty=Difficulty.HARD;
                QuizState.screen=MenuStep.GAME_SIZE;
                QuizState.questionLimit=30;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        gameMenuBackButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                // Both back buttons return to MAIN_MENU, which hides the new-game and size menus.
                QuizState.screen=MenuStep.MAIN_MENU;
                showCurrentMenu();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Ends the whole process, not only this activity.
                System.exit(0);
            }
        });

        Button size20Button=(Button)findViewById(R.id.tnGameSize20);
        Button size30Button=(Button)findViewById(R.id.tnGameSize30);
        Button size50Button=(Button)findViewById(R.id.tnGameSize50);
        Button gameSizeBackButton=(Button)findViewById(R.id.btnGameSizeBack);



        // Each size button sets the question limit (20, 30 or 50) and starts the game straight
        // away.
        size20Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.questionLimit=20;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        size30Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.questionLimit=30;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        size50Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuizState.questionLimit=50;
                QuizState.screen=MenuStep.START_GAME;
                showCurrentMenu();
            }
        });
        gameSizeBackButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                QuizState.screen=MenuStep.MAIN_MENU;
                showCurrentMenu();
            }
        });



    }


    @Override
    protected void  onPause()
    {
        super.onPause();
    }

    @Override
	protected void onResume() {
        // Rebuild the local database when it does not match this build
        if(  !BuildInfo.buildDate.equals(QuizState.lastUpdate))
        {
            // Launching CreateDatabase does not stop this method, so the score views below are
            // still refreshed and the screens are registered with QuizState while CreateDatabase
            // opens on top.
            Intent intent = new Intent(getApplicationContext(), CreateDatabase.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }



        // The "00.00" pattern pads to two integer digits and always shows two decimals, so an
        // accuracy of 7.5 is shown as "07.50%".
        NumberFormat formatter =  new DecimalFormat("00.00");
        if(accuracyView==null) {
            accuracyView = (TextView) findViewById(R.id.txtAccurancy);
            highScoreView = (TextView) findViewById(R.id.txtHighScore);
            totalScoreView = (TextView) findViewById(R.id.txtTotalScore);
        }
        accuracyView.setText(formatter.format(QuizState.getAccuracy())+ "%");
        highScoreView.setText(Long.toString(QuizState.getHiScore()));
        totalScoreView.setText(Long.toString(QuizState.computeScore()));
        if(pointsLayout==null || pointsView == null)
        {
            pointsLayout=(LinearLayout)findViewById(R.id.loPoints);
            pointsView=(TextView)findViewById(R.id.txtPoints);
        }

        // The challenge row appears only while the session counter is below 100 and lastChallenge
        // holds something other than "Not Set". For example, a counter of 42 shows "42/100", and a
        // counter of 100 hides the row.
        if(QuizState.getSessionCounter() <100&& !QuizState.lastChallenge.equals("Not Set"))
        {
            pointsView.setText(Integer.toString(QuizState.getSessionCounter())+"/100");
            pointsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            pointsLayout.setVisibility(View.GONE);
        }
        // checkChallenge runs after the challenge row has been set, so the row shows the counter
        // as it was before this check.
        QuizState.checkChallenge(this.getApplicationContext());

        showCurrentMenu();
        // The window and the background view are handed to QuizState and scheduleUiTimer is called
        // on every resume, so QuizState always holds this activity's views while the menu is in
        // front.
        QuizState.window=this.getWindow();
        QuizState.scheduleUiTimer();
        QuizState.rootView=this.findViewById(R.id.imgBackground);
        super.onResume();

	}

}
