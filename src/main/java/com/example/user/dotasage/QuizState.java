/*
 * Holds the quiz's shared state in static fields and drives its lifecycle. initialize loads saved
 * preferences, records the installer and opens the local SQLite database. loadQuestionsFromXml
 * decrypts and parses the packaged questions into pendingQuestions and rewrites QUESTIONS_LIST.
 * startQuiz then picks a round, least used questions first, which nextQuestion hands out in order.
 * High score and session counter are kept as strings from the crypto cipher and turned back into
 * numbers on read. Leaderboard, player registration and challenge checks reach a remote MySQL
 * server over JDBC on worker threads and post error toasts to rootView, so rootView and window
 * must be set before those calls.
 */
package com.example.user.dotasage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gmail.pdacorporation1985.dotasage.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QuizState {

    /**
     * Guards scheduleUiTimer so only one timer is created per process.
     */
    static boolean uiTimerStarted=false;
    /**
     * Holds the string crypto.encryptToString produced, never the plain number; getHiScore and
     * setHiScore convert it, and savePreferences stores it as is.
     */
    static String hiScore="";
    public static Resources resources;
    /**
     * Re-entry guard for loadQuestionsFromXml; it is cleared on both the success path and the
     * failure path.
     */
    public static boolean questionsLoading=false;
    public static QuestionsDbHelper dbHelper;
    public static SQLiteDatabase database;
    /**
     * Set to BuildInfo.buildDate only after a question load finishes without throwing, and
     * persisted under LastUpdate.
     */
    public static String lastUpdate="";
    public static long fullTests=0;
    public static long badTests=0;
    public static String userName ="";
    /**
     * Multiplier in computeScore: each percentage point of accuracy adds this many points.
     */
    public static long scorePerPercent=10;
    public static String installerPackage="";
    /**
     * Shared by submitResult and loadLeaderboard so only one leaderboard connection runs at a
     * time; set on the calling thread and cleared by the worker thread when it ends.
     */
    public static boolean leaderboardBusy=false;
    public static double elapsedSeconds=0;
    /**
     * Cleared by startQuiz, so shouldShowAd can return true at most once per round.
     */
    public static boolean adRequested=false;
    public static double lastAccuracy=0;
    /**
     * Filled by the loadLeaderboard worker thread and cleared before each load starts.
     */
    public static ArrayList<ScoreEntry> leaderboard=new ArrayList<>();
    /**
     * The current round, built by startQuiz and walked by nextQuestion through questionIndex.
     */
    public static ArrayList<Question> questions=new ArrayList<>();
    public static boolean bonusRewarded=false;
    public static int pointsPerSecond=10;
    public static int maxQuery=100;
    public static boolean quizStarted=false;
    public static Question currentQuestion=null;
    public static long elapsedTime=0;
    public static MenuStep screen=MenuStep.MAIN_MENU;
    public static Difficulty difficulty=Difficulty.EASY;
    /**
     * Round size: startQuiz stops collecting as soon as questions reaches this count.
     */
    public static int questionLimit =20;
    /**
     * Used only by readQuestionsResource, to decrypt the packaged questions resource.
     */
    public static AesCipher defaultCrypto=new AesCipher("Dota 2 Sage",new byte[16]);

    /**
     * Counts parsed questions during parsing, is reset to zero, then counts rows inserted by
     * saveQuestionsToDb.
     */
    public static int insertedCount=0;
    /**
     * Staging list between XML parsing and saveQuestionsToDb, which empties it; startQuiz also
     * clears it.
     */
    public static ArrayList<Question> pendingQuestions =new ArrayList<>();
    /**
     * Gives the context for every toast and the decor view for the full-screen flags, so it must
     * be set before any network call can fail.
     */
    public static Window window;
    public static long testsFinished=0;
    static boolean initialized=false;
    public static Random random=new Random();
    /**
     * Cycling counter persisted as ad_skip; see shouldShowAd for how it moves.
     */
    public static int adSkipCount=0;
    /**
     * Kept decrypted in memory; savePreferences encrypts it into HS_Hash and loadPreferences
     * decrypts it back. It is sent only when a leaderboard row is first inserted.
     */
    public static String hsHash="";
    /**
     * Last challenge text seen from the server; a different value makes checkChallenge reset the
     * scores. Reads as "Not Set" when nothing was saved.
     */
    static String lastChallenge="";
    public static long rightAnswers=0;
    public static long totalAnswers=0;
    /**
     * Shared cipher for hiScore, sessionCounter and the HS_Hash preference.
     */
    static AesCipher crypto=new AesCipher("",new byte[16]);
    /**
     * Set and persisted once registerPlayer inserts a row, so registration is retried on each
     * submit until it succeeds and then never again.
     */
    static boolean licenseSent=false;
    public static String accountId = "";
    public static long points=0;
    public static int streak=0;
    public static long startTimeMillis=0;
    public static View rootView;
    /**
     * Table name concatenated into the SQL of both leaderboard threads; each sets it just before
     * starting its thread.
     */
    static String leaderboardTable="";
    /**
     * Position of the next question nextQuestion returns; only startQuiz resets it.
     */
    public static int questionIndex=0;
    /**
     * Encrypted string form of the session counter, like hiScore.
     */
    static String sessionCounter="";
    /**
     * Copied into hsHash whenever setHiScore runs.
     */
    public static String hashBackup="";
    /**
     * Set inside the worker thread rather than before starting it, so a second call made before
     * that thread runs can launch another.
     */
    static boolean challengeLoading=false;
    // the leaderboard server, host:port
    static String serverAddress=System.getProperty("quiz.server", "203.0.113.10:3306");

    /**
     * Looks up one value by MESSAGE_NAME in the messages database, connecting synchronously, so it
     * must run off the UI thread, as in checkChallenge. It returns "error" whenever connecting,
     * querying or reading throws.
     */
    public static String queryMessage(final String  message)
    {
        String result="error";
        Connection con = null;
        try
        {
            // Loading the driver class registers it with DriverManager before getConnection looks
            // up a driver for the URL.
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://" + serverAddress + "/quiz_messages", "quiz_client", "");
            PreparedStatement sta=con.prepareStatement("SELECT VALUE FROM MESSAGES WHERE MESSAGE_NAME  = ?");
            sta.setString(1, message);
            ResultSet res= sta.executeQuery();
            // Only the first row is read; any further rows with the same name are ignored.
            res.first();
            result=res.getString(1);
            sta.close();
            con.close();
        }
        catch(final Exception ex){
            // The toast is posted to the UI thread because this runs on a worker thread; a message
            // containing "link failure" gets the no-connection toast, any other shows the
            // exception text.
            rootView.post(new Runnable() {
                public void run() {
                    if(ex.getMessage().contains("link failure"))
                        Toast.makeText(window.getContext(), "Нет подключения к серверу", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(window.getContext(), "Ошибка подключения к серверу: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Closes the connection if the exception came after it opened; any exception from close is
        // swallowed.
        if(con!=null)
            try {
            con.close();
        }
        catch(Exception ex){}
        return result;
    }

    /**
     * Stores the encrypted decimal text of count, e.g. 3 becomes the encryption of "3"; if
     * encryption throws, the old value stays.
     */
    public static void setSessionCounter(int count)
    {
        try{
            sessionCounter=crypto.encryptToString(Integer.toString(count));
        }catch(Exception ex){};
    }

    /**
     * Copies hashBackup into hsHash before encrypting, so hash and score change together; if
     * encryption throws, hiScore keeps its old value but hsHash is already replaced.
     */
    public static void setHiScore(long hs)
    {
        hsHash=hashBackup;
        crypto.initCiphers();
        try{
            hiScore=crypto.encryptToString(Long.toString(hs));
        }
        catch(Exception ex){}
    }

    /**
     * Reads each persisted field from DotaConfig with first-run defaults; the key names must match
     * savePreferences exactly, including their spelling. If HS_Hash cannot be decrypted, hsHash
     * keeps its current value.
     */
    public static void loadPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("DotaConfig", Context.MODE_PRIVATE);
        // Stays in encrypted form here; only getHiScore decrypts it.
        hiScore = preferences.getString("_hi_score", "");
        lastUpdate=preferences.getString("LastUpdate","");
        totalAnswers=preferences.getLong("TotalAnswers",0);
        rightAnswers=preferences.getLong("RightAnswers",0);
        testsFinished=preferences.getLong("TestsFinished",0);
        fullTests=preferences.getLong("FullTestsFinised",0);
        badTests=preferences.getLong("BadTestsFinised",0);
        accountId=preferences.getString("Accaunt_Id","");
        userName = preferences.getString("UserName","");
        adSkipCount=preferences.getInt("ad_skip",0);
        licenseSent=preferences.getBoolean("_lic_sended",false);
        // Uses the same key savePreferences writes, with the current in-memory value as the
        // default.
        sessionCounter=preferences.getString("",sessionCounter);
        String hash_hs = preferences.getString("HS_Hash", "");
        lastChallenge=preferences.getString("_lasChallenge","Not Set");
        try
        {
            crypto.initCiphers();
            hsHash=crypto.decryptFromString(hash_hs);

        }
        catch(Exception ex){}
    }

    /**
     * Counts how often a question was served in QUEST_USAGE_LIST, inserting a row with 1 the first
     * time; startQuiz orders by this count, so served questions move back in the queue.
     */
    static void recordQuestionUsage(Question q)
    {
        String sql_ch_quest = "SELECT USAGE_COUNT FROM QUEST_USAGE_LIST WHERE ID = " + Integer.toString(q.id);
        Cursor cur = database.rawQuery(sql_ch_quest, null);
            int usageCount=0;
        if (cur.moveToFirst()) {
            usageCount = cur.getInt(cur.getColumnIndex("USAGE_COUNT"));
            // Wraps at 10000: a count of 9999 becomes 0, which moves that question back to the
            // front of the usage order.
            usageCount = (usageCount + 1) % 10000;
            ContentValues quest = new ContentValues();
            quest.put("USAGE_COUNT", usageCount);
            database.update("QUEST_USAGE_LIST", quest, "ID = " + Integer.toString(q.id), null);
        }
        else
        {
            ContentValues usage = new ContentValues();
            usage.put("ID", q.id);
            usage.put("USAGE_COUNT", 1);
            // вставляем запись
            database.insert("QUEST_USAGE_LIST", null, usage);
        }
        cur.close();
    }

    /**
     * Shuffles the list in place with three passes, each swapping every position with one picked
     * by random. An empty list skips the inner loop, so no modulo by zero happens.
     */
    public static void shuffle(ArrayList<Integer> indexes)
    {
        for(int y=0;y<3;y++) {
            for (int x = 0; x < indexes.size(); x++) {
                int outIndexAbs = Math.abs(random.nextInt()) % indexes.size();
                int val=indexes.get(outIndexAbs);
                indexes.set(outIndexAbs,indexes.get(x));
                indexes.set(x,val);
            }
        }
    }

    /**
     * Latches adRequested, so later calls return false until startQuiz clears it. Trace from
     * adSkipCount 0: round one returns true and leaves 1; round two sees 1, steps to 3 and returns
     * false; round three steps 3 to 5, resets to 0 and returns false; round four returns true
     * again. The counter is persisted only when savePreferences runs.
     */
    public static boolean shouldShowAd()
    {
        boolean result=false;
        if(!adRequested) {
            adRequested = true;
            if(adSkipCount++==0) result=true;
            else
            {
                adSkipCount++;
                if (adSkipCount > 3)
                    adSkipCount = 0;
            }
        }
        return  result;
    }

    /**
     * Decrypts hiScore and parses it as a long; returns 0 when either step throws.
     */
    public static long getHiScore()
    {
        crypto.initCiphers();
        long result=0;
        try{
            result=Long.parseLong(crypto.decryptFromString(hiScore));
        }
        catch(Exception ex){}
        return result;
    }

    /**
     * Runs once per process and must come before anything that uses database, such as startQuiz,
     * recordQuestionUsage or saveQuestionsToDb.
     */
    public static void initialize(Context context)
    {
        if(!initialized){
            initialized=true;
            loadPreferences(context);
            PackageManager packageManager = context.getPackageManager();
            // The platform returns null when the installer is not known; registerPlayer later
            // sends this value.
            installerPackage=packageManager.getInstallerPackageName(context.getPackageName());
            dbHelper=new QuestionsDbHelper(context);
            database=dbHelper.getWritableDatabase();
        }
    }

    /**
     * Adds accuracy times scorePerPercent to the high score, truncated by the long cast. Example:
     * high score 500 and 75 of 100 right gives 75.0 × 10, so 500 + 750 = 1250.
     */
    public static long computeScore()
    {
        long result=0;
        try
        {
            result=getHiScore()+(long)(getAccuracy()*scorePerPercent);
        }
        catch(Exception ex){}
        return result;
    }

    /**
     * Returns at once if a leaderboard call is running. Otherwise, on a worker thread, it
     * registers the player, refuses a name used by another account, then inserts or updates this
     * account's row with computeScore.
     */
    public static void submitResult(final Context context)
    {
        if(!leaderboardBusy )
        {
            leaderboardBusy=true;
            leaderboardTable="LEADER_BOARDS2";
            final Thread registerThread = new Thread(new Runnable() {
                public void run() {
                    Connection con = null;
                    try {
                        // Runs on this same thread with its own connection; its failure shows a
                        // toast but does not stop the submission.
                        registerPlayer(context);
                        Class.forName("com.mysql.jdbc.Driver");
                        con = DriverManager.getConnection("jdbc:mysql://" + serverAddress + "/quiz_leaderboard", "quiz_client", "");
                        // Counts rows that share this name under a different user id; any such row
                        // blocks the submission.
                        PreparedStatement sta = con.prepareStatement("SELECT COUNT(*) FROM " + leaderboardTable + " WHERE NOT USERID = ? AND USERNAME = ?");
                        sta.setString(1, accountId);
                        sta.setString(2, userName);
                        ResultSet cntName = sta.executeQuery();
                        int cnt = 0;
                        while (cntName.next()) {
                            cnt = cntName.getInt(1);
                        }
                        if (cnt > 0) {
                            rootView.post(new Runnable()
                            {
                                public void run(){
                                    Toast.makeText(window.getContext(), "Это имя уже используется другим игроком!", Toast.LENGTH_LONG).show();
                                }
                            });
                            // This early return skips the cleanup at the end of run, so the flag
                            // and connection are released here.
                            leaderboardBusy=false;
                            sta.close();
                            con.close();
                            return;
                        }
                        // Whether this account already has a row decides between the INSERT and
                        // the UPDATE below.
                        sta = con.prepareStatement("SELECT COUNT(*) FROM " + leaderboardTable + " WHERE USERID = ?");
                        sta.setString(1, accountId);
                        ResultSet res1 = sta.executeQuery();
                        cnt = 0;
                        while (res1.next()) {
                            cnt = res1.getInt(1);
                        }
                        sta.close();
                        // A null BAN column is treated like an empty one.
                        sta = con.prepareStatement("SELECT BAN FROM " + leaderboardTable + " WHERE USERID = ?");
                        sta.setString(1, accountId);
                        res1 = sta.executeQuery();
                        String ban = "";
                        if (res1.first()) {
                            ban = res1.getString(1);
                        }
                        if (ban == null)
                            ban = "";
                        sta.close();
                        if (cnt == 0) {
                            // The score goes into the SQL text as a number while name, id and hash
                            // are bound parameters.
                            sta = con.prepareStatement("INSERT INTO " + leaderboardTable + " (UserName, UserID, Score, HS_HASH) VALUES (?, ?," + Long.toString(computeScore()) + ", ?)");
                            sta.setString(1, userName);
                            sta.setString(2, accountId);
                            sta.setString(3, hsHash);
                            sta.execute();
                            sta.close();
                        } else {
                            // With a non-empty BAN the update also rewrites UserName, which moves
                            // the id to parameter 2; with an empty BAN only Score changes and the
                            // id is parameter 1.
                            sta = con.prepareStatement("UPDATE " + leaderboardTable + " SET " + (ban.equals("") ? "" : "UserName = ?,") + " Score = " + Long.toString(computeScore()) + " WHERE UserID = ?");
                            int param = 1;
                            if (!ban.equals(""))
                                sta.setString(param++, userName);
                            sta.setString(param, accountId);
                            sta.execute();
                            sta.close();
                        }
                        con.close();
                        // Posted only after every statement ran without throwing.
                        rootView.post(new Runnable()
                        {
                            public void run(){
                                Toast.makeText(window.getContext(), "Результат занесен в таблицу лидеров", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    catch(final Exception ex)
                    {
                        rootView.post(new Runnable() {
                            public void run() {
                                if(ex.getMessage().contains("link failure"))
                                    Toast.makeText(window.getContext(), "Нет подключения к серверу", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(window.getContext(), "Ошибка подключения к серверу: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if(con!=null)
                        try {
                        con.close();
                    }
                    catch(Exception ex){}
                    // Released whether the upload succeeded or failed, so the next submit or load
                    // can start.
                    leaderboardBusy=false;
                }
            });
            registerThread.start();
        }
    }

    /**
     * Percentage of right answers among all saved answers. Example: 30 of 40 gives 75.0; with no
     * answers it returns 0 instead of dividing by zero.
     */
    public static double getAccuracy()
    {
        double result=0;
        if(totalAnswers!=0)
            result=100.0*rightAnswers/totalAnswers;
        return result;
    }

    /**
     * Reads the raw questions resource fully into memory, decrypts it with defaultCrypto and
     * decodes it as UTF-8; any failure returns an empty string.
     */
    static String readQuestionsResource(Context context)
    {
        String result="";
        InputStream in = null;
        try
        {
            defaultCrypto.initCiphers();
            in = context.getResources().openRawResource(R.raw.questions);
            ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
            byte[] buf = new byte[10240];
            int len;
            // считываем данные в буфер
            while((len = in.read(buf, 0, buf.length)) > 0){
                // в цикле записываем считанные данные во временный поток
                xmlStream.write(buf, 0, len);
            }
            byte[] result_bytes=defaultCrypto.decryptBytes(xmlStream.toByteArray());
            result=new String(result_bytes,"UTF-8");
        }
        catch(Exception ex){result="";}
        finally {
            // in stays null when the failure came before the resource was opened; the exception
            // from close is then swallowed.
            try{ in.close();} catch(Exception ex){};
        }
        return  result;
    }

    /**
     * Replaces leaderboard with the top 100 rows by score, loaded on a worker thread. The list is
     * cleared before the thread starts, so readers see it empty or partly filled until
     * leaderboardBusy goes back to false.
     */
    public static void loadLeaderboard()
    {
        if(!leaderboardBusy ) {
            leaderboard.clear();
            leaderboardBusy=true;
            leaderboardTable="LEADER_BOARDS2";
            Thread loadThread = new Thread(new Runnable() {
                public void run() {
                    Connection con = null;
                    try {
                        Thread.sleep(500);
                        Class.forName("com.mysql.jdbc.Driver");
                        con = DriverManager.getConnection("jdbc:mysql://" + serverAddress + "/quiz_leaderboard", "quiz_client", "");
                        PreparedStatement preparedStatement = con.prepareStatement("SELECT UserID, UserName, Score FROM " + leaderboardTable + " ORDER BY SCORE DESC LIMIT 100");
                        ResultSet set = preparedStatement.executeQuery();
                        ScoreEntry entry=null;
                        while (set.next()) {
                            entry=new ScoreEntry();
                            entry.userId=set.getString(1);
                            entry.name=set.getString(2);
                            // Score is read as an int, while computeScore produces a long.
                            entry.score=set.getInt(3);
                            leaderboard.add(entry);
                        }
                        preparedStatement.close();
                        con.close();
                    }
                    catch(final Exception ex)
                    {
                        rootView.post(new Runnable() {
                            public void run() {
                                if(ex.getMessage().contains("link failure"))
                                    Toast.makeText(window.getContext(), "Нет подключения к серверу", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(window.getContext(), "Ошибка подключения к серверу: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if(con!=null)
                        try {
                        con.close();
                    }
                    catch(Exception ex){}
                    // Cleared after success or failure, so callers can poll it to know the load
                    // ended.
                    leaderboardBusy=false;
                }
            });
            loadThread.start();
        }
    }

    /**
     * Runs synchronously, here from the submitResult thread. It inserts the account id, a digest
     * of the signing certificate and the installer package into PLAYERS. Only a successful insert
     * sets and saves licenseSent.
     */
    public static void registerPlayer(Context context)
    {
        if(!licenseSent) {
            String signature = getAppSignature(context);
            Connection con=null;
            try {
                Class.forName("com.mysql.jdbc.Driver");
                con = DriverManager.getConnection("jdbc:mysql://" + serverAddress + "/quiz_players", "quiz_client", "");
                PreparedStatement sta = con.prepareStatement("INSERT INTO PLAYERS (USERID, APPSIGN, PACKNAME) VALUES (?, ?, ?)");
                sta.setString(1, accountId);
                sta.setString(2, signature);
                sta.setString(3, installerPackage);
                // executeUpdate returns the row count, so any inserted row counts as success.
                boolean queryResult = sta.executeUpdate() > 0;
                if (queryResult) {
                    licenseSent = true;
                    savePreferences(context);
                }
                sta.close();
                con.close();
            }
            catch(final Exception ex){
                rootView.post(new Runnable() {
                    public void run() {
                        if(ex.getMessage().contains("link failure"))
                            Toast.makeText(window.getContext(), "Нет подключения к серверу", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(window.getContext(), "Ошибка подключения к серверу: "+ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            if(con!=null)
                try {
                con.close();
            }
            catch(Exception ex){}
        }
    }

    /**
     * Inverse of setSessionCounter; returns 0 when decryption or parsing throws.
     */
    public static int getSessionCounter()
    {
        int counter=0;
        try{
            crypto.initCiphers();
            counter=Integer.parseInt(crypto.decryptFromString(sessionCounter));
        }
        catch(Exception ex){}
        return counter;
    }

    /**
     * Fetches the "challenge" message on a worker thread. When it differs from lastChallenge, the
     * session counter, high score, score hash and answer totals are zeroed and saved; a failed
     * query returns "error" and changes nothing.
     */
    public static void checkChallenge(final Context context)
    {
        if(!challengeLoading) {
            try {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        challengeLoading=true;
                        String challenge = queryMessage("challenge");
                        if (!challenge.equals("error")) {
                            if (!lastChallenge.equals(challenge)) {
                                lastChallenge = challenge;
                                setSessionCounter(0);
                                // setHiScore copies hashBackup into hsHash, so hsHash is cleared
                                // again on the next line.
                                setHiScore(0);
                                hsHash = "";
                                totalAnswers = 0;
                                rightAnswers = 0;
                                savePreferences(context);
                            }
                        }
                        challengeLoading=false;
                    }
                });
                thread.start();
            }catch(Exception ex){};
        }
    }

    /**
     * Returns questions in the order startQuiz built and null once all of them were handed out.
     */
    public static Question nextQuestion()
    {
        Question result=null;
        if(questionIndex<questions.size()){
            result=questions.get(questionIndex);
            questionIndex++;
        }
        return result;
    }

    /**
     * Writes state under the keys loadPreferences reads. Only HS_Hash is encrypted here, since
     * hiScore and sessionCounter already hold encrypted strings. If that encryption throws,
     * HS_Hash keeps its stored value while the other keys are still committed.
     */
    static void savePreferences(Context context)
    {
        SharedPreferences preferences=context.getSharedPreferences("DotaConfig",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("_hi_score",hiScore);
        editor.putString("LastUpdate",lastUpdate);
        editor.putLong("TotalAnswers",totalAnswers);
        editor.putLong("RightAnswers",rightAnswers);
        editor.putLong("TestsFinished",testsFinished);
        editor.putLong("BadTestsFinised",badTests);
        editor.putLong("FullTestsFinised",fullTests);
        editor.putString("Accaunt_Id",accountId);
        editor.putString("UserName", userName);
        editor.putInt("ad_skip",adSkipCount);
        editor.putBoolean("_lic_sended",licenseSent);
        editor.putString("",sessionCounter);
        editor.putString("_lasChallenge",lastChallenge);
        try
        {
            crypto.initCiphers();
            editor.putString("HS_Hash",crypto.encryptToString(hsHash));
        }
        catch(Exception ex){}
        // commit writes synchronously, which is why worker threads call this method too.
        editor.commit();
    }

    /**
     * Returns the Base64 text of a SHA digest of the first signing certificate, or an empty string
     * when there is none or a step throws. The DEFAULT flag wraps lines and ends the text with a
     * newline.
     */
    static String getAppSignature(Context context)
    {
        String result="";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature appSignature = info.signatures[0];
                appSignature.toByteArray();
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(appSignature.toByteArray());

                result = Base64.encodeToString(md.digest(), Base64.DEFAULT);

            }
        } catch (Exception ex) { }
        return result;
    }

    /**
     * Starts one Timer that first fires after 500 ms and then every 2000 ms, reapplying the
     * immersive full-screen flags on the UI thread when they differ. The timer thread is never
     * cancelled.
     */
    public static void scheduleUiTimer()
    {
        if(!uiTimerStarted) {
            uiTimerStarted=true;
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Each tick does nothing until rootView and window are set, so an early
                        // call only delays the effect.
                        if (rootView != null && window != null)
                            rootView.post(new Runnable() {
                                public void run() {
                                    // Compares the whole combined flag value, so any extra or
                                    // missing bit triggers a reapply.
                                    if (window.getDecorView().getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE))
                                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                                }
                            });
                    } catch (Exception ex) {
                    }
                }
            };
            timer.schedule(task, 500, 2000);
        }
    }

    /**
     * Replaces the entire QUESTIONS_LIST table with pendingQuestions and then empties the list.
     * Each row gets an RND value from a time-seeded generator, which startQuiz uses to order
     * questions with equal usage. QUEST_USAGE_LIST is left alone, so usage counts carry over by
     * ID.
     */
    static void saveQuestionsToDb()
    {
        database.delete("QUESTIONS_LIST",null,null);
        Random random=new Random(System.currentTimeMillis());
        for(int z=0;z<pendingQuestions.size();z++) {
            Question q = pendingQuestions.get(z);
            ContentValues quest = new ContentValues();
            quest.put("ID", q.id);
            quest.put("NAME", q.name);
            quest.put("ANSWER1", q.options.get(0).text);
            quest.put("ANSWER2", q.options.get(1).text);
            quest.put("ANSWER3", q.options.get(2).text);
            quest.put("ANSWER4", q.options.get(3).text);
            quest.put("BODY", q.body);
            quest.put("DESCRIPTION", q.description);
            quest.put("DIFFICULTY", q.difficulty);
            quest.put("RND", random.nextInt());
            quest.put("TAG", q.tag);
            quest.put("IMAGE", q.image);
            // вставляем запись
            database.insert("QUESTIONS_LIST", null, quest);
            insertedCount++;
        }
        pendingQuestions.clear();
    }

    public static void loadQuestionsFromXml(Context context) {
        if(!questionsLoading)
        {
            insertedCount=0;
            questionsLoading = true;
            try {
                resources = context.getResources();
                if (resources != null) {
                    String xmlString = readQuestionsResource(context);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(new StringReader(xmlString));
                    // The first next() moves off START_DOCUMENT to the first real event.
                    parser.next();
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name;
                        if (eventType == XmlPullParser.START_TAG) {
                            String attribute = null;
                            name = parser.getName();
                            if (name.equals("Q")) {
                                // The A1 to A4 cases index the options list of this object
                                // directly.
                                Question newQuestion = new DefaultOptionList();
                                int attrCount = parser.getAttributeCount();
                                for (int tmp = 0; tmp < attrCount; tmp++) {
                                    attribute = parser.getAttributeName(tmp);
                                    switch (attribute) {
                                        case "N":
                                            newQuestion.name = parser.getAttributeValue(tmp);
                                            break;
                                        case "B":
                                            // A non-numeric B or H value throws
                                            // NumberFormatException, which aborts the whole load
                                            // through the outer catch.
                                            newQuestion.id = Integer.parseInt(parser.getAttributeValue(tmp));
                                            break;
                                        case "D":
                                            newQuestion.description = parser.getAttributeValue(tmp);
                                            break;
                                        case "Qb":
                                            newQuestion.body = parser.getAttributeValue(tmp);
                                            break;
                                        case "A1":
                                            newQuestion.options.get(0).text = parser.getAttributeValue(tmp);
                                            break;
                                        case "A2":
                                            newQuestion.options.get(1).text = parser.getAttributeValue(tmp);
                                            break;
                                        case "A3":
                                            newQuestion.options.get(2).text = parser.getAttributeValue(tmp);
                                            break;
                                        case "A4":
                                            newQuestion.options.get(3).text = parser.getAttributeValue(tmp);
                                            break;
                                        case "H":
                                            newQuestion.difficulty = Integer.parseInt(parser.getAttributeValue(tmp));
                                            break;
                                        case "T":
                                            newQuestion.tag = parser.getAttributeValue(tmp);
                                            break;
                                        case "I":
                                            try {
                                                if (parser.getAttributeValue(tmp) != null)
                                                    newQuestion.image = parser.getAttributeValue(tmp);
                                            } catch (Exception ex) {
                                            }; break;
                                    }
                                }
                                pendingQuestions.add(newQuestion);
                                insertedCount++;
                            }
                        }
                        eventType = parser.next();
                    }
                    // Reset so that insertedCount ends up as the number of rows saveQuestionsToDb
                    // inserted.
                    insertedCount=0;
                    saveQuestionsToDb();
                }
            } catch (Exception ex) {
                // The failure path clears the guard but skips lastUpdate and savePreferences.
                questionsLoading=false;
                return;
            }
            questionsLoading=false;
            lastUpdate= BuildInfo.buildDate;
            savePreferences(context);
        }
    }

    /**
     * Does nothing while quizStarted is true, and nothing here clears it. Otherwise it resets the
     * round and collects up to questionLimit questions, least used first with RND breaking ties,
     * and at most one per non-empty tag in each pass. Each pick is recorded through
     * recordQuestionUsage, so later rounds rotate through the pool.
     */
    public static void startQuiz()
    {
        if(!quizStarted) {
            adRequested = false;
            bonusRewarded = false;
            questions.clear();
            startTimeMillis = System.currentTimeMillis();
            points = 0;
            streak = 0;
            quizStarted = true;
            pendingQuestions.clear();
            questionIndex=0;
            // re-query until enough questions are collected
            while(true) {
                // Takes the 100 least used rows; never-served questions have a NULL count, which
                // SQLite sorts first in ascending order. Each pick raises its count, so the next
                // pass sees a new order.
                Cursor query = database.rawQuery("SELECT * FROM (SELECT * FROM QUESTIONS_LIST QST  LEFT JOIN QUEST_USAGE_LIST USG ON QST.ID = USG.ID ORDER BY USG.USAGE_COUNT, QST.RND) LIMIT " + 100, null);
                // Tags start fresh on each pass, so a tag used once may appear again in a later
                // pass.
                ArrayList<String> tags = new ArrayList<>();
                if (query.moveToFirst()) {
                    do {
                        Question newQuestion = new DefaultOptionList();
                        // Backticks stored in the text come back as percent signs, the same in
                        // every text field below.
                        newQuestion.body = query.getString(query.getColumnIndex("BODY")).replace("`", "%");
                        newQuestion.name = query.getString(query.getColumnIndex("NAME"));
                        newQuestion.id = query.getInt(query.getColumnIndex("ID"));
                        newQuestion.difficulty = query.getInt(query.getColumnIndex("DIFFICULTY"));
                        newQuestion.description = query.getString(query.getColumnIndex("DESCRIPTION")).replace("`", "%");
                        newQuestion.options.get(0).text = query.getString(query.getColumnIndex("ANSWER1")).replace("`", "%");
                        newQuestion.options.get(1).text = query.getString(query.getColumnIndex("ANSWER2")).replace("`", "%");
                        newQuestion.options.get(2).text = query.getString(query.getColumnIndex("ANSWER3")).replace("`", "%");
                        newQuestion.options.get(3).text = query.getString(query.getColumnIndex("ANSWER4")).replace("`", "%");
                        newQuestion.tag = query.getString(query.getColumnIndex("TAG")).replace("`", "%");
                        newQuestion.image = query.getString(query.getColumnIndex("IMAGE"));
                        // An empty tag is always accepted. Example: tags hero, hero, item in one
                        // pass keep the first hero and item and skip the second hero.
                        if (newQuestion.tag.equals("") || !tags.contains(newQuestion.tag)) {
                            tags.add(newQuestion.tag);
                            questions.add(newQuestion);
                            recordQuestionUsage(newQuestion);
                            // The cursor is closed before the early return so it is not leaked.
                            if (questions.size() >= questionLimit) {
                                query.close();
                                return;
                            }
                        }
                    }
                    while (query.moveToNext());
                }
                query.close();
                // an empty table has no questions to collect
                if (questions.isEmpty())
                    return;
            }
        }
    }
}
