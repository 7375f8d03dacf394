/*
 * Follows scores from the game to the scores server and back into GameStatsActivity. setUp starts
 * ScoresServer on a free local port and points the http proxy properties at it, so the app's
 * HttpURLConnection requests go there whatever host the URL names; tearDown stops it and clears
 * the properties so later tests connect normally. Tests post scores either by playing until the
 * time runs out or by calling JsonParser directly, then open the stats screen and read its list
 * rows.
 */
package com.brilara.muhdjibrilkazim.wordplus;

import static com.brilara.muhdjibrilkazim.wordplus.GameActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ScoresServer;

// The game's scores through the stand-in of the scores server, which the JVM's proxy settings point the app at
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    HttpServer server;

    @Before
    public void setUp() throws Exception {
        GameActivityTest.host();
        // Port 0 lets the system pick a free port, which is read back for the proxy port property.
        server = ScoresServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static GameStatsActivity openStats() {
        GameStatsActivity stats = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
        // Idling runs the work the stats screen posted while opening, so its rows and toast are in
        // place before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return stats;
    }

    // The rows of the board as "S/N NAME SCORE"
    static List<String> rows(GameStatsActivity stats) {
        ListView list = stats.findViewById(R.id.lvwPlayersList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each row from the adapter, so rows can be
            // read without the ListView laying them out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvwSN)).getText() + " " + ((TextView) row.findViewById(R.id.tvwName)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tvwScore)).getText());
        }
        return rows;
    }

    @Test
    public void timeUpPostsTheNameSavedInSettingsAndTheScore() {
        GameActivity game = GameActivityTest.openGame();
        click(game, "Settings");
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        options.txtUsername.setText("ALICE");
        click(options, "Save");
        click(game, R.id.btnStart);
        GameActivityTest.submit(game, "CAT");
        // 181 seconds runs the clock past three minutes; the timer must stop at 03:00 with Start
        // and the board locked.
        GameActivityTest.wait(181);

        assertEquals("TIME UP", ShadowToast.getTextOfLatestToast());
        assertEquals("03:00", game.timer.getText().toString());
        assertFalse(game.btStrt.isClickable());
        assertFalse(game.boardButtons[0].isClickable());
        assertFalse(game.pDialog.isShowing());
        // The name saved in settings and the CAT score of 3 must reach the server and come back as
        // the only row.
        assertEquals(List.of("1 ALICE 3"), rows(openStats()));
    }

    @Test
    public void statsListsPlayersBestFirst() {
        // The same player is posted twice and only the higher score is kept, so two rows come
        // back, highest score first and numbered from 1.
        String[][] posts = {{"BOB", "5"}, {"ALICE", "12"}, {"BOB", "3"}};
        for (String[] post : posts) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("name", post[0]));
            params.add(new BasicNameValuePair("score", post[1]));
            // With the proxy properties set, the request goes to the local server whatever host
            // the URL names, and the server picks the call by path.
            new JsonParser().makeHttpRequest("http://wordgame-scores.example/wordplus_game/updatePlayer.php", "POST", params);
        }
        GameStatsActivity stats = openStats();

        assertEquals(List.of("1 ALICE 12", "2 BOB 5"), rows(stats));
        assertFalse(stats.pDialog.isShowing());
        GameActivityTest.assertBackAsksBeforeQuitting(stats, "Quit Stats");
    }

    @Test
    public void statsIsNotAvailableWithNoPlayersOrNoServer() {
        // With no players stored the server answers success 0, and the screen must show an empty
        // list and a toast.
        assertEquals(List.of(), rows(openStats()));
        assertEquals("SCORE BOARD IS NOT AVAILABLE!", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request cannot connect, and the screen must behave the same
        // way.
        server.stop(0);
        ShadowToast.reset();
        assertEquals(List.of(), rows(openStats()));
        assertEquals("SCORE BOARD IS NOT AVAILABLE!", ShadowToast.getTextOfLatestToast());
    }
}
