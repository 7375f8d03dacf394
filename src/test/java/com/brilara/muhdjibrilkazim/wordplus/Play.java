/*
 * Runs an interactive session: each line from standard input is applied to the top screen or to a
 * dialog that is showing, then any new toast and a text picture of what is showing are printed.
 * Screens are kept on a stack: an activity started by a step is built from its intent and pushed,
 * and finishing ones are popped, so the loop ends when the last screen closes or the input ends.
 */
package com.brilara.muhdjibrilkazim.wordplus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of Word+ here, not a test: Robolectric hosts the app, opened from its launcher, and each line read
 * plays it: 1 to 20 taps that letter, "type WORD" fills the field, "wait N" lets N seconds pass, "back" presses
 * Back, and a word clicks the button that shows it. Used letters show in (), the others in [].
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        GameActivityTest.host();
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(GameActivityTest.openGame());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int toasts = 0;
        // line starts empty, so the first pass only prints the opening screen; readLine returns
        // null at the end of input, which ends the loop.
        for (String line = ""; line != null && !screens.isEmpty(); line = in.readLine()) {
            Activity screen = screens.peek();
            // The dialog is read before the step so that a word can click a button inside a dialog
            // that is showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            String[] command = line.trim().split(" ", 2);
            // Numbers count from 1, so 1 taps boardButtons[0].
            if (command[0].matches("\\d+")) {
                ((GameActivity) screen).boardButtons[Integer.parseInt(command[0]) - 1].performClick();
            } else if (command[0].equals("type")) {
                // On the game the text goes to the word field, on the settings screen to the name
                // field; "type" with nothing after it empties the field.
                TextView field = screen instanceof GameActivity ? ((GameActivity) screen).txtWord : ((OptionsActivity) screen).txtUsername;
                field.setText(command.length > 1 ? command[1] : "");
            } else if (command[0].equals("wait")) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(command[1])));
            } else if (command[0].equals("back")) {
                screen.onBackPressed();
            } else if (!line.isEmpty()) {
                // Any other non-empty line is button text, searched in the showing dialog if there
                // is one, else in the screen; non-button matches are dropped and nothing happens
                // when no button matches.
                ArrayList<View> found = new ArrayList<>();
                (dialog != null && dialog.isShowing() ? dialog.getWindow() : screen.getWindow()).getDecorView()
                        .findViewsWithText(found, line.trim(), View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(view -> !(view instanceof Button));
                found.stream().findFirst().ifPresent(View::performClick);
            }
            // Runs what the step posted before its results are read.
            shadowOf(getMainLooper()).idle();

            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> kind = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(kind, next).setup().get());
            }
            // Pops every finishing screen, so confirming a quit or saving the settings brings back
            // the screen below.
            while (!screens.isEmpty() && screens.peek().isFinishing()) {
                screens.pop();
            }
            // The shown toast count only grows, so comparing it with the last count prints each
            // toast once.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("~ " + ShadowToast.getTextOfLatestToast() + " ~");
            }
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println(show(dialog.getWindow().getDecorView()));
            } else if (!screens.isEmpty()) {
                System.out.println(show(screens.peek().getWindow().getDecorView()));
            }
        }
    }

    // The texts of a screen, a row of its layout a line
    static String show(View view) {
        // A Button is also a TextView, so texts and buttons are handled here: plain text bare,
        // enabled buttons in [] and disabled ones in ().
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            return !(view instanceof Button) ? text : view.isEnabled() ? "[" + text + "]" : "(" + text + ")";
        }
        StringBuilder out = new StringBuilder();
        // Children of a horizontal LinearLayout join with two spaces on one line; any other group
        // puts each child on its own line.
        boolean row = view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL;
        // A view that is neither a TextView nor a ViewGroup yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // Children not VISIBLE are skipped, and empty texts add no separator.
            String text = child.getVisibility() == View.VISIBLE ? show(child) : "";
            out.append(text).append(text.isEmpty() ? "" : row ? "  " : "\n");
        }
        return out.toString().trim();
    }
}
