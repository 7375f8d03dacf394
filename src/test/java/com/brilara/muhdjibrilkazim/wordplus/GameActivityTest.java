/*
 * Drives GameActivity under Robolectric and checks what each control does to the board, timer,
 * word list, score, sounds, toasts and dialogs. Each test opens the game through its launcher
 * intent with openGame, acts through the click, submit and wait helpers, which run the main looper
 * after each action so that posted work and timers take effect, and then reads views and fields of
 * the activity. setUp installs host and registers a listener that records every created
 * MediaPlayer in sounds, so lastSound can read the newest one. The static helpers are shared with
 * Play and ScoresTest.
 */
package com.brilara.muhdjibrilkazim.wordplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * One shadow per MediaPlayer created during a test, kept in creation order; JUnit makes a new
     * test instance for each test, so the list starts empty every time.
     */
    final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    GameActivity game;

    // The host's part: Robolectric's MediaPlayer is told what each sound is, and background tasks run in turn
    static void host() {
        // Gives every data source an empty MediaInfo, so players created for raw sounds have info
        // to prepare and start with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Runnable::run makes AsyncTask work run on the calling thread, so background work the app
        // starts is done by the time a click or idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Before
    public void setUp() {
        host();
        // Only the shadow is kept, since its state and source resource id are all that lastSound
        // reads.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    static GameActivity openGame() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the package's launcher intent names GameActivity, so the game is opened the
        // way the launcher would open it; setup() then runs it through create, start and resume
        // and makes it visible.
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, launch).setup().get();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as toasts, dialogs and sounds,
        // before the caller checks anything.
        shadowOf(getMainLooper()).idle();
    }

    // Clicks the button that shows this word
    static void click(Activity screen, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains word, ignoring case; if none is found, get(0) throws
        // and the test fails there.
        screen.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Adds 100 ms past the whole seconds so a tick due exactly at the last second has run; for
        // example wait(5) idles 5100 ms and the timer then reads 00:05.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    // Submits a word as typed into the word field
    static void submit(GameActivity game, String word) {
        // The field is set directly instead of tapping letters, so the word need not be on the
        // board.
        game.txtWord.setText(word);
        click(game, R.id.btnOk);
    }

    int lastSound(State state) {
        // The newest player must be in the given state, such as STARTED right after a sound begins
        // or END once it has played through; its raw resource id is then returned for comparison.
        assertEquals(state, sounds.get(sounds.size() - 1).getState());
        return sounds.get(sounds.size() - 1).getSourceResId();
    }

    String board() {
        StringBuilder letters = new StringBuilder();
        for (Button b : game.boardButtons) {
            // An empty button shows as a dot, so the whole board reads as one 20-character string
            // in button order.
            letters.append(b.getText().length() == 0 ? "." : b.getText());
        }
        return letters.toString();
    }

    void assertOpens() {
        // Stores a name under the key OptionsActivity writes; commit stores it before the game
        // reads it while opening.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("username", "ALICE").commit();
        game = openGame();
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit of the window flags, so it is tested by masking.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Before Start the board shows a fixed pattern of letters, blanks and plus signs, the same
        // one expected after New game.
        assertEquals("..W...WORD..R....D++", board());
        assertEquals("ALICE", game.username);
        assertTrue(game.dictionary.contains("WORD"));
    }

    @Test
    public void opensGameScreenOnNarrowScreen() {
        assertOpens();
    }

    @Test
    @Config(qualifiers = "sw360dp")
    public void opensGameScreenOnWideScreen() {
        assertOpens();
    }

    @Test
    public void newGameResetsTimerScoreWordsAndBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        submit(game, "CAT");
        // Letting five seconds pass puts the timer past zero, so the reset to 00:00 after New game
        // can be seen.
        wait(5);
        click(game, "New game");

        assertEquals("00:00", game.timer.getText().toString());
        assertEquals("SCORE: 0", game.tvwScore.getText().toString());
        assertTrue(game.tvwList.isEmpty());
        assertEquals("..W...WORD..R....D++", board());
        // After a reset only Start can be clicked; OK stays locked until a new game is started.
        assertTrue(game.btStrt.isClickable());
        assertFalse(game.btnOK.isClickable());
    }

    @Test
    public void startFillsBoardAndResumeKeepsIt() {
        game = openGame();
        click(game, R.id.btnStart);
        assertEquals(R.raw.win_sound, lastSound(State.STARTED));
        String letters = board();
        // Each of the 20 buttons must hold one capital letter; the board string is the failure
        // message.
        assertTrue(letters, letters.matches("[A-Z]{20}"));
        wait(5);
        assertEquals("00:05", game.timer.getText().toString());

        click(game, R.id.btnPause);
        // Resuming must keep the same letters, and the timer goes on from 00:05 to 00:07 after two
        // more seconds.
        click(game, "Resume");
        assertEquals(R.raw.okay, lastSound(State.STARTED));
        assertEquals(letters, board());
        assertTrue(game.boardButtons[0].isClickable());
        wait(2);
        assertEquals("00:07", game.timer.getText().toString());
    }

    @Test
    public void tappingLettersBuildsTheWord() {
        game = openGame();
        click(game, R.id.btnStart);
        // performClick is called without idling, since the field text, button state and letter
        // sound are set at once.
        game.boardButtons[4].performClick();
        game.boardButtons[0].performClick();

        // The field must hold the tapped letters in tap order; a used button is disabled and turns
        // blue.
        assertEquals("" + game.boardButtons[4].getText() + game.boardButtons[0].getText(), game.txtWord.getText().toString());
        assertFalse(game.boardButtons[4].isEnabled());
        assertEquals(Color.BLUE, game.boardButtons[4].getCurrentTextColor());
        assertEquals(R.raw.letter, lastSound(State.STARTED));
    }

    @Test
    public void okScoresNewWordsByLengthAndRestoresTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        String[] words = {"AD", "CAT", "WORD", "WORDS", "PLANET", "EXAMPLE"};
        // Points by word length: 2 letters give 1, 3 give 3, 4 give 5, 5 give 7, 6 give 10 and 7
        // give 15, so the six words add up to 41.
        int[] points = {1, 3, 5, 7, 10, 15};
        for (int i = 0; i < words.length; i++) {
            // Tapping a letter before each submit shows that OK gives the button back; the
            // submitted word is the one set in the field, not the tapped letter.
            game.boardButtons[3].performClick();
            submit(game, words[i]);
            assertEquals(words[i] + "[" + points[i] + "pt]\n\n", game.tvwList.get(i).getText().toString());
            // Each listed word sits at index i + 1 of linScroll, after the view that already holds
            // index 0.
            assertEquals(game.tvwList.get(i), game.linScroll.getChildAt(i + 1));
        }
        assertEquals("SCORE: 41", game.tvwScore.getText().toString());
        assertEquals(R.raw.correct, lastSound(State.STARTED));
        // The letter sound was created before the last OK, so wow and then correct were both
        // created by that OK.
        assertEquals(R.raw.wow, sounds.get(sounds.size() - 2).getSourceResId());
        assertEquals("", game.txtWord.getText().toString());
        assertTrue(game.boardButtons[3].isEnabled());
        assertEquals(Color.WHITE, game.boardButtons[3].getCurrentTextColor());
    }

    @Test
    public void okRejectsRepeatedUnknownAndEmptyWords() {
        game = openGame();
        click(game, R.id.btnStart);
        submit(game, "CAT");

        // Submitting the same word a second time is refused as a repeat.
        submit(game, "CAT");
        assertEquals("WORD ALREADY INSERTED", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.wrong, lastSound(State.STARTED));
        for (String word : new String[]{"QXZV", ""}) {
            // Clears the record of shown toasts so each word's check sees only its own toast.
            ShadowToast.reset();
            submit(game, word);
            assertEquals("INVALID WORD!!", ShadowToast.getTextOfLatestToast());
        }
        // Only the first CAT counted: 3 points and one listed word.
        assertEquals("SCORE: 3", game.tvwScore.getText().toString());
        assertEquals(1, game.tvwList.size());
    }

    @Test
    public void delClearsTheWordAndRestoresTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        game.boardButtons[7].performClick();
        game.boardButtons[8].performClick();
        // Del must empty the field and give back both tapped buttons.
        click(game, R.id.btnClear);

        assertEquals("", game.txtWord.getText().toString());
        assertTrue(game.boardButtons[7].isEnabled());
        assertEquals(Color.WHITE, game.boardButtons[8].getCurrentTextColor());
        assertEquals(R.raw.delete, lastSound(State.STARTED));
    }

    @Test
    public void pauseStopsTheTimerAndLocksTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        wait(3);
        click(game, R.id.btnPause);
        assertEquals(R.raw.pause, lastSound(State.STARTED));
        // Ten seconds while paused must leave the timer at 00:03, and by then the pause sound has
        // played to its end.
        wait(10);

        assertEquals("00:03", game.timer.getText().toString());
        assertEquals(R.raw.pause, lastSound(State.END));
        // Pausing locks the board and OK, and makes Start clickable again.
        assertFalse(game.boardButtons[0].isClickable());
        assertFalse(game.btnOK.isClickable());
        assertTrue(game.btStrt.isClickable());
    }

    @Test
    public void settingsSavesTheNameShownNextTime() {
        game = openGame();
        click(game, "Settings");
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        options.txtUsername.setText("BOB");
        click(options, "Save");

        assertTrue(options.isFinishing());
        // A fresh options screen reads the saved name back from the preferences.
        assertEquals("BOB", Robolectric.buildActivity(OptionsActivity.class).setup().get().txtUsername.getText().toString());
    }

    @Test
    public void backAsksBeforeQuitting() {
        assertBackAsksBeforeQuitting(openGame(), "Quit Game");
    }

    // No stays on the screen, Yes closes it
    static void assertBackAsksBeforeQuitting(Activity screen, String title) {
        // Negative comes first because the screen must still be open to press Back again; the
        // dialog title is checked on both rounds.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            screen.onBackPressed();
            // The latest dialog is cast to AlertDialog to reach its buttons.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(title, shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, screen.isFinishing());
        }
    }
}
