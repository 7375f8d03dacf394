package com.brilara.muhdjibrilkazim.wordplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    GameActivity game;

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer is told what each sound is, and background tasks run in turn
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static GameActivity openGame() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, launch).setup().get();
    }

    static void click(GameActivity game, int id) {
        game.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // Clicks the button of the layout that shows this word
    static void click(GameActivity game, String word) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    // Submits a word as if typed into the word field
    static void submit(GameActivity game, String word) {
        game.txtWord.setText(word);
        click(game, R.id.btnOk);
    }

    int lastSound() {
        ShadowMediaPlayer last = sounds.get(sounds.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        return last.getSourceResId();
    }

    String board() {
        StringBuilder letters = new StringBuilder();
        for (Button b : game.boardButtons) {
            letters.append(b.getText().length() == 0 ? "." : b.getText());
        }
        return letters.toString();
    }

    void assertWordPlusBoard() {
        assertEquals("..W.." + ".WORD" + "..R.." + "..D++", board());
    }

    void assertOpens() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putString("username", "ALICE").commit();
        game = openGame();
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertWordPlusBoard();
        assertEquals("SCORE: 0", game.tvwScore.getText().toString());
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
        wait(5);
        click(game, "New game");

        assertEquals("00:00", game.timer.getText().toString());
        assertEquals("SCORE: 0", game.tvwScore.getText().toString());
        assertTrue(game.tvwList.isEmpty());
        assertEquals("LIST OF ADDED WORDS", game.tvwWordsBox.getText().toString());
        assertWordPlusBoard();
        assertEquals("Start", game.btStrt.getText().toString());
        assertTrue(game.btStrt.isClickable());
        assertFalse(game.btnOK.isClickable());
    }

    @Test
    public void startFillsBoardAndResumeKeepsIt() {
        game = openGame();
        click(game, R.id.btnStart);
        assertEquals(R.raw.win_sound, lastSound());
        String letters = board();
        assertTrue(letters, letters.matches("[A-Z]{20}"));
        assertTrue(game.boardButtons[0].isClickable());
        wait(5);
        assertEquals("00:05", game.timer.getText().toString());

        click(game, R.id.btnPause);
        assertEquals("Resume", game.btStrt.getText().toString());
        click(game, R.id.btnStart);
        assertEquals(R.raw.okay, lastSound());
        assertEquals(letters, board());
        assertTrue(game.boardButtons[0].isClickable());
        wait(2);
        assertEquals("00:07", game.timer.getText().toString());
    }

    @Test
    public void tappingLettersBuildsTheWord() {
        game = openGame();
        click(game, R.id.btnStart);
        game.boardButtons[4].performClick();
        game.boardButtons[0].performClick();

        assertEquals("" + game.boardButtons[4].getText() + game.boardButtons[0].getText(), game.txtWord.getText().toString());
        assertFalse(game.boardButtons[4].isEnabled());
        assertEquals(Color.BLUE, game.boardButtons[4].getCurrentTextColor());
        assertTrue(game.boardButtons[1].isEnabled());
        assertEquals(R.raw.letter, lastSound());
    }

    @Test
    public void okScoresAndListsANewWordAndRestoresTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        game.boardButtons[3].performClick();
        submit(game, "CAT");

        assertEquals("SCORE: 3", game.tvwScore.getText().toString());
        assertEquals("CAT[3pt]\n\n", game.tvwList.get(0).getText().toString());
        assertEquals(game.tvwList.get(0), game.linScroll.getChildAt(game.linScroll.getChildCount() - 1));
        assertEquals(R.raw.correct, lastSound());
        assertEquals("", game.txtWord.getText().toString());
        assertTrue(game.boardButtons[3].isEnabled());
        assertEquals(Color.WHITE, game.boardButtons[3].getCurrentTextColor());
    }

    @Test
    public void okRejectsRepeatedUnknownAndEmptyWords() {
        game = openGame();
        click(game, R.id.btnStart);
        submit(game, "CAT");

        submit(game, "CAT");
        assertEquals("WORD ALREADY INSERTED", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.wrong, lastSound());
        for (String word : new String[]{"QXZV", "", "A"}) {
            ShadowToast.reset();
            submit(game, word);
            assertEquals(word, "A".equals(word) ? null : "INVALID WORD!!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("SCORE: 3", game.tvwScore.getText().toString());
        assertEquals(1, game.tvwList.size());
        assertEquals("", game.txtWord.getText().toString());
    }

    @Test
    public void wordsScoreByLength() {
        game = openGame();
        click(game, R.id.btnStart);
        String[] words = {"AD", "CAT", "WORD", "WORDS", "PLANET", "EXAMPLE"};
        int[] points = {1, 3, 5, 7, 10, 15};
        int total = 0;
        for (int i = 0; i < words.length; i++) {
            submit(game, words[i]);
            total += points[i];
            assertEquals(words[i] + "[" + points[i] + "pt]\n\n", game.tvwList.get(i).getText().toString());
        }
        assertEquals("SCORE: " + total, game.tvwScore.getText().toString());
        assertEquals(R.raw.wow, sounds.get(sounds.size() - 2).getSourceResId());
    }

    @Test
    public void delClearsTheWordAndRestoresTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        game.boardButtons[7].performClick();
        game.boardButtons[8].performClick();
        click(game, R.id.btnClear);

        assertEquals("", game.txtWord.getText().toString());
        assertTrue(game.boardButtons[7].isEnabled());
        assertEquals(Color.WHITE, game.boardButtons[8].getCurrentTextColor());
        assertEquals(R.raw.delete, lastSound());
        game.boardButtons[8].performClick();
        assertEquals(game.boardButtons[8].getText().toString(), game.txtWord.getText().toString());
    }

    @Test
    public void pauseStopsTheTimerAndLocksTheBoard() {
        game = openGame();
        click(game, R.id.btnStart);
        wait(3);
        click(game, R.id.btnPause);
        assertEquals(R.raw.pause, lastSound());
        wait(10);

        assertEquals("00:03", game.timer.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(sounds.size() - 1).getState());
        for (Button b : game.boardButtons) {
            assertFalse(b.isClickable());
        }
        assertFalse(game.btnOK.isClickable());
        assertFalse(game.btnDel.isClickable());
        assertTrue(game.btStrt.isClickable());
    }

    @Test
    public void settingsSavesTheNameShownNextTime() {
        game = openGame();
        click(game, "Settings");
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        options.txtUsername.setText("BOB");
        options.onButtonSaveClick(null);

        assertTrue(options.isFinishing());
        assertEquals("BOB", game.getSharedPreferences("MyPref", 0).getString("username", null));
        options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertEquals("BOB", options.txtUsername.getText().toString());
    }

    @Test
    public void backAsksBeforeQuitting() {
        game = openGame();
        game.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quit Game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
