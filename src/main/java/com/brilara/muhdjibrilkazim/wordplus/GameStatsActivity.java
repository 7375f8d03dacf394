/*
 * Fetches the score board from a server in the background and shows each player's name and score,
 * with a running row number, in a list. onCreate picks a layout by screen width and starts
 * ListAllPlayers. Its doInBackground fills playersList from the JSON answer, and onPostExecute
 * closes the progress dialog and binds playersList to the list view through listAllPlayers. The
 * list is built only from onPostExecute, so it reads playersList after the background step has
 * finished writing it. Pressing back asks before closing the screen.
 */
package com.brilara.muhdjibrilkazim.wordplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStatsActivity extends Activity {

    ProgressDialog pDialog;
    /**
     * Running row number; it goes up by one for each player added, so the first player shown gets
     * 1.
     */
    int counter = 0;

    // Creating JSON Parser object
    JsonParser jsonParser = new JsonParser();

    /**
     * Each map holds the keys "counter", name and score as strings, the form SimpleAdapter reads
     * for one row.
     */
    ArrayList<HashMap<String, String>> playersList;

    // Url to list the player list
    private static String url_select_player = "http://wordgame-scores.example/wordplus_game/selectPlayer.php";

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PLAYER = "players";
    private static final String TAG_NAME = "name";
    private static final String TAG_SCORE = "score";

    // Players JSONArray
    JSONArray players = null;
    TextView tvwSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get rid of the title bar and the status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.BackgroundImage);

        Configuration config = getResources().getConfiguration();
        // Screens whose smallest width is at least 350 dp get activity_game_stats; narrower ones
        // get the second layout.
        if(config.smallestScreenWidthDp >= 350)
        {
            setContentView(R.layout.activity_game_stats);
        }

        else
        {
            setContentView(R.layout.activity_game_stats2);
        }

        tvwSn = (TextView) findViewById(R.id.tvwSN);
        playersList = new ArrayList<HashMap<String, String>>();

        // The request runs off the main thread, and the list stays unbound until onPostExecute.
        new ListAllPlayers().execute();

    }

    /**
     * Updating parsed JSON data into ListView
     */
    private ListView listAllPlayers() {

        // SimpleAdapter maps each key to the view at the same position, so "counter" goes to
        // tvwSN, name to tvwName and score to tvwScore in each all_players_layout row.
        ListAdapter adapter = new SimpleAdapter(this, playersList, R.layout.all_players_layout, new String[]{"counter", TAG_NAME, TAG_SCORE}, new int[]{R.id.tvwSN, R.id.tvwName, R.id.tvwScore});

        ListView lv = (ListView) findViewById(R.id.lvwPlayersList);
        lv.setAdapter(adapter);
        return lv;
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Quit Stats");
        builder.setIcon(R.drawable.quit_icon);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("No", null);
        // A null listener only closes the dialog; only "Yes" finishes the activity.
        builder.show();


    }

    class ListAllPlayers extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GameStatsActivity.this);
            pDialog.setMessage("Loading highscore board...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All Players from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(url_select_player,
                    "GET", params);

            // Logging the JSON response
            if (json != null) {
                Log.d("All Players: ", json.toString());
            }

            try {
                // Checking for SUCCESS TAG
                int success = 0;
                // A null answer leaves success at 0, so it takes the not-available branch instead
                // of throwing.
                if (json != null) {
                    success = json.getInt(TAG_SUCCESS);
                }

                // Only a success value of 1 reads the players array; any other value shows the
                // not-available toast.
                if (success == 1) {
                    // players found
                    // Getting Array of Players
                    players = json.getJSONArray(TAG_PLAYER);

                    // looping through All Players
                    for (int i = 0; i < players.length(); i++) {
                        JSONObject c = players.getJSONObject(i);

                        String name = c.getString(TAG_NAME);
                        // getInt throws JSONException if score is missing or not a number; players
                        // added before that stay in playersList. For example, if the third entry
                        // lacks a score, two rows are shown along with the toast.
                        int score = c.getInt(TAG_SCORE);

                        // Incremented before use, so the first row shows "1".
                        ++counter;
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("counter", "" + counter);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SCORE, "" + score);

                        // adding HashList to ArrayList
                        playersList.add(map);
                    }
                } else {
                    // no players found
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // doInBackground runs on a worker thread, so the toast is posted to
                            // the main looper to be shown there.
                            Toast.makeText(GameStatsActivity.this, "SCORE BOARD IS NOT AVAILABLE!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // the answer lacks a field: the board is not available either
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameStatsActivity.this, "SCORE BOARD IS NOT AVAILABLE!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The result is not read; onPostExecute shows whatever playersList holds, which is
            // empty when the request failed.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog after getting all players
            pDialog.dismiss();
            // updating the ListView on the UI thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once; listAllPlayers binds a new adapter over playersList.
                    listAllPlayers();
                }
            });

        }
    }
}
