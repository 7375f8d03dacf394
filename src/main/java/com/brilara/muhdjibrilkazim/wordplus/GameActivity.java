package com.brilara.muhdjibrilkazim.wordplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity {

    Chronometer timer;
    Button btStrt, btPause, btnOK, btnDel, btnStats;
    EditText txtWord;
    Button[] boardButtons;
    TextView tvwWordsBox;
    List<String> dictionary;
    ArrayList<String> wordList;
    String newWord;
    String letter = "";
    Random r;
    int highScore = 0, score = 0;
    TextView tvwScore;
    String username;
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    long timeWhenStopped = 0;
    ArrayList<TextView> tvwList;
    LinearLayout linScroll;

    // Progress Dialog
    ProgressDialog pDialog;

    // JSON parser class
    JsonParser jsonParser = new JsonParser();

    // php to update a player's score
    private static String url_add_score = "http://wordgame-scores.example/wordplus_game/updatePlayer.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NAME = "name";
    private static final String TAG_SCORE = "score";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get rid of the title bar and the status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.BackgroundImage);

        Configuration config = getResources().getConfiguration();
        if(config.smallestScreenWidthDp >= 350)
        {
            setContentView(R.layout.activity_game);
        }

        else
        {
            setContentView(R.layout.activity_game2);
        }

        // Initialize all variables
        wordList = new ArrayList<String>();
        tvwList = new ArrayList<TextView>();
        dictionary = new ArrayList<String>();
        timer = (Chronometer) findViewById(R.id.chronometer);
        txtWord = (EditText) findViewById(R.id.txtWord);
        btStrt = (Button) findViewById(R.id.btnStart);
        btPause = (Button) findViewById(R.id.btnPause);
        btnOK = (Button) findViewById(R.id.btnOk);
        btnDel = (Button) findViewById(R.id.btnClear);
        btnStats = (Button) findViewById(R.id.btnStats);
        btPause.setClickable(false);
        btnOK.setClickable(false);
        btnDel.setClickable(false);
        tvwWordsBox = (TextView) findViewById(R.id.tvwWordsBox);
        tvwScore = (TextView) findViewById(R.id.tvwScore);
        linScroll = (LinearLayout) findViewById(R.id.linScroll);
        tvwScore.setText("SCORE: " + highScore);

        // Initializing all the 20 buttons on the keyboard
        boardButtons = new Button[20];
        boardButtons[0] = (Button) findViewById(R.id.button1);
        boardButtons[1] = (Button) findViewById(R.id.button2);
        boardButtons[2] = (Button) findViewById(R.id.button3);
        boardButtons[3] = (Button) findViewById(R.id.button4);
        boardButtons[4] = (Button) findViewById(R.id.button5);
        boardButtons[5] = (Button) findViewById(R.id.button6);
        boardButtons[6] = (Button) findViewById(R.id.button7);
        boardButtons[7] = (Button) findViewById(R.id.button8);
        boardButtons[8] = (Button) findViewById(R.id.button9);
        boardButtons[9] = (Button) findViewById(R.id.button10);
        boardButtons[10] = (Button) findViewById(R.id.button11);
        boardButtons[11] = (Button) findViewById(R.id.button12);
        boardButtons[12] = (Button) findViewById(R.id.button13);
        boardButtons[13] = (Button) findViewById(R.id.button14);
        boardButtons[14] = (Button) findViewById(R.id.button15);
        boardButtons[15] = (Button) findViewById(R.id.button16);
        boardButtons[16] = (Button) findViewById(R.id.button17);
        boardButtons[17] = (Button) findViewById(R.id.button18);
        boardButtons[18] = (Button) findViewById(R.id.button19);
        boardButtons[19] = (Button) findViewById(R.id.button20);

        // Disabling all the buttons after loading the keyboard
        for (int i = 0; i < boardButtons.length; i++) {
            boardButtons[i].setClickable(false);
        }

        // Initialize Random number Generator
        r = new Random();

        // Fetching out the already saved username
        SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        username = prefs.getString("username", "");

        // Reading the words from "words.txt" file into an ArrayList as UPPERCASE words
        try {
            InputStream inputStream = getAssets().open("words.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null)
                dictionary.add(line.toUpperCase());
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method launches when "New Game" Button is clicked
    public void onButtonNewGameClick(View v) {

        // Initializing the resources with their default values
        timer.stop();
        timer.setText("00:00");
        timer.setBase(SystemClock.elapsedRealtime());
        tvwWordsBox.setText("LIST OF ADDED WORDS");
        timeWhenStopped = 0;
        letter = "";
        highScore = 0;
        tvwScore.setText("SCORE: " + highScore);
        txtWord.setText("");
        btStrt.setText("Start");
        btStrt.setClickable(true);
        btPause.setClickable(false);
        btnOK.setClickable(false);
        btnDel.setClickable(false);
        btnStats.setClickable(true);

        // Resetting the board
        for (int i = 0; i < boardButtons.length; i++) {
            boardButtons[i].setEnabled(true);
            boardButtons[i].setTextColor(Color.parseColor("WHITE"));
            boardButtons[i].setClickable(false);
            boardButtons[i].setText("");
        }

        // Updating the new board with the "WORD+"
        boardButtons[2].setText("W");
        boardButtons[6].setText("W");
        boardButtons[7].setText("O");
        boardButtons[8].setText("R");
        boardButtons[9].setText("D");
        boardButtons[12].setText("R");
        boardButtons[17].setText("D");
        boardButtons[18].setText("+");
        boardButtons[19].setText("+");

        // Clearing the word list and the texts of the added word views
        wordList.clear();
        for (TextView tvw : tvwList) {
            tvw.setText("");
        }
        tvwList.clear();
    }

    // This method starts or resumes the game when the start button is clicked
    public void onButtonStartClick(View v) {

        // When the timer is freshly initialized/restarted
        if (timeWhenStopped == 0) {
            // Generating the random letters on the board
            for (int i = 0; i < boardButtons.length; i++) {
                boardButtons[i].setClickable(true);
                boardButtons[i].setOnClickListener(new ButtonClickListener(i));
                boardButtons[i].setText("" + alphabet.charAt(r.nextInt(26)));
            }

            // Playing the start game sound
            Music.playMusic(getBaseContext(), R.raw.win_sound);
        }

        // When the timer is paused
        else {
            // Enabling the same letters on the board
            for (int i = 0; i < boardButtons.length; i++) {
                boardButtons[i].setClickable(true);
                boardButtons[i].setOnClickListener(new ButtonClickListener(i));
            }

            // Playing the resume game sound
            Music.playMusic(getBaseContext(), R.raw.okay);
        }
        timer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        timer.start();

        // This is the method that listens to the time changes from the timer
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // When the time is '03:00' the game is over
                if (chronometer.getText().toString().equalsIgnoreCase("03:00")) {
                    timer.stop();
                    Music.playMusic(getBaseContext(), R.raw.timeup);
                    Toast.makeText(getBaseContext(), "TIME UP", Toast.LENGTH_SHORT).show();

                    // Updating the database with the username and the final score
                    new AddScore().execute();

                    // Resetting of variables and controls
                    timeWhenStopped = 0;
                    btStrt.setClickable(false);
                    btPause.setClickable(false);
                    btnOK.setClickable(false);
                    btnDel.setClickable(false);
                    for (int i = 0; i < boardButtons.length; i++) {
                        boardButtons[i].setClickable(false);
                    }
                    btnStats.setClickable(true);
                }
            }
        });

        // This shows that game has started
        tvwWordsBox.setText("");

        // Enabling the needed utilities
        btnOK.setClickable(true);
        btnDel.setClickable(true);
        btPause.setClickable(true);
        btStrt.setClickable(false);
        btnStats.setClickable(false);
    }

    // This method pauses the game when pause button is clicked
    public void onButtonPauseClick(View v) {
        Music.playMusic(getBaseContext(), R.raw.pause);

        // Disabling all the board buttons from clicking on them
        for (int i = 0; i < boardButtons.length; i++) {
            boardButtons[i].setClickable(false);
        }

        // Stopping the timer and recording the time at which the timer was stopped
        timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();
        timer.stop();

        // Restricting access to some utilities
        btStrt.setText("Resume");
        btStrt.setClickable(true);
        btPause.setClickable(false);
        btnOK.setClickable(false);
        btnDel.setClickable(false);
        btnStats.setClickable(false);
    }

    // This method validates the word form the EditText field when the check button is clicked
    public void onButtonOKClick(View v) {
        // Getting hold of the word from the EditText field
        newWord = txtWord.getText().toString();

        if (dictionary.contains(newWord)) {
            if (!newWord.equals("") && newWord.length() > 1) {
                // When the word has not been added yet in this game
                if (!wordList.contains(newWord)) {
                    wordList.add(newWord);
                    if (newWord.length() == 2) {
                        ++highScore;
                        score = 1;
                    } else if (newWord.length() == 3) {
                        highScore += 3;
                        score = 3;
                    } else if (newWord.length() == 4) {
                        highScore += 5;
                        score = 5;
                    } else if (newWord.length() == 5) {
                        highScore += 7;
                        score = 7;
                    } else if (newWord.length() == 6) {
                        highScore += 10;
                        score = 10;
                    } else if (newWord.length() >= 7) {
                        // Playing a special sound for long words
                        Music.playMusic(getBaseContext(), R.raw.wow);
                        highScore += 15;
                        score = 15;
                    }
                    Music.playMusic(getBaseContext(), R.raw.correct);
                    tvwScore.setText("SCORE: " + highScore);

                    // Adding the words in a textview which is added into the ScrollView
                    TextView t = new TextView(this);
                    t.setTextColor(Color.parseColor("#FFFFFF"));
                    t.setTypeface(Typeface.DEFAULT_BOLD);
                    linScroll.addView(t);
                    t.setText(newWord + "[" + score + "pt]" + "\n\n");
                    tvwList.add(t);
                }

                // When the word has been logged in already
                else {
                    Music.playMusic(getBaseContext(), R.raw.wrong);
                    Toast.makeText(this, "WORD ALREADY INSERTED", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // When the entered word is not from the dictionary
        else {
            Music.playMusic(getBaseContext(), R.raw.wrong);
            Toast.makeText(this, "INVALID WORD!!", Toast.LENGTH_SHORT).show();
        }

        // Restoring the board after each word submission
        for (int i = 0; i < boardButtons.length; i++) {
            boardButtons[i].setEnabled(true);
            boardButtons[i].setTextColor(Color.parseColor("WHITE"));
        }
        txtWord.setText("");
        letter = "";
    }

    // This method clears the entered letters and restores the board when its button is clicked
    public void onButtonDELClick(View v) {
        Music.playMusic(getBaseContext(), R.raw.delete);
        txtWord.setText("");
        letter = "";
        for (int i = 0; i < boardButtons.length; i++) {
            boardButtons[i].setEnabled(true);
            boardButtons[i].setTextColor(Color.parseColor("WHITE"));
        }
    }

    private class ButtonClickListener implements View.OnClickListener {
        int location;

        public ButtonClickListener(int location) {
            this.location = location;
        }

        public void onClick(View v) {
            Music.playMusic(getBaseContext(), R.raw.letter);
            letter = letter.concat(boardButtons[location].getText().toString());
            txtWord.setText(letter);
            boardButtons[location].setEnabled(false);
            boardButtons[location].setTextColor(Color.parseColor("BLUE"));
        }

    }

    public void onClickSettings(View v) {
        startActivity(new Intent(GameActivity.this, OptionsActivity.class));
    }

    public void onClickGameStats(View v) {
        startActivity(new Intent(GameActivity.this, GameStatsActivity.class));
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Quit Game");
        builder.setIcon(R.drawable.quit_icon);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("No", null);
        builder.show();


    }

    /**
     * Background Async Task to save the player's score
     */
    class AddScore extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GameActivity.this);
            pDialog.setMessage("Saving highscore ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Sending the score
         */
        protected String doInBackground(String... args) {

            // The username saved last, also when Settings changed it during the game
            username = getSharedPreferences("MyPref", MODE_PRIVATE).getString("username", "");

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_SCORE, "" + highScore));
            params.add(new BasicNameValuePair(TAG_NAME, username));

            // Sending the score through a POST http request
            JSONObject json = jsonParser.makeHttpRequest(url_add_score,
                    "POST", params);

            // check JSON success tag: 1 when the score is saved
            try {
                if (json != null) {
                    return "" + json.getInt(TAG_SUCCESS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String success) {
            // dismiss the dialog once the score is sent, and tell when it is not saved
            pDialog.dismiss();
            if (!"1".equals(success)) {
                Toast.makeText(GameActivity.this, "HIGHSCORE NOT SAVED!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
