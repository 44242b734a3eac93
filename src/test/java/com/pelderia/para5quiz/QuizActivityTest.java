/*
 * Checks the main menu and the how-to-play screen. The menu's buttons fade in one after another,
 * each button opens its screen and finishes the menu, and both Quit and Back release the game
 * server. Every screen is built after initializeGame, and a fresh menu is opened for each button.
 */
package com.pelderia.para5quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuizActivityTest extends AppTest {

    private QuizActivity openMenu() {
        initializeGame();
        return Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    private static void assertOpens(Activity activity, int buttonId, Class<?> screen) {
        activity.findViewById(buttonId).performClick();
        // Only the next plain start is read, so a screen started for a result would fail this
        // check.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuButtonsFadeInInTurnAndEachOpensItsScreen() {
        initializeGame();
        // Stops short of visible(), so the animations have not run yet and only New Game is
        // visible at first.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class).create().start().resume();
        QuizActivity menu = controller.get();
        View[] buttons = { menu.findViewById(R.id.buttonNewGame), menu.findViewById(R.id.buttonHighscores),
                menu.findViewById(R.id.buttonHowToPlay), menu.findViewById(R.id.buttonQuit) };
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, buttons[i].getVisibility());
        }
        // visible() lets the animations run. Each button's animation starts 400 ms after the one
        // before, within 20 ms, so Quit starts about 1200 ms after New Game.
        controller.visible();
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(View.VISIBLE, buttons[i].getVisibility());
            assertTrue(buttons[i].getAnimation().hasEnded());
            if (i > 0) {
                assertEquals(400, buttons[i].getAnimation().getStartTime() - buttons[i - 1].getAnimation().getStartTime(), 20);
            }
        }
        assertOpens(menu, R.id.buttonNewGame, QuestionActivity.class);
        // The first assertOpens has finished its menu, so each further button is tried on a fresh
        // menu.
        assertOpens(openMenu(), R.id.buttonHighscores, HighscoreActivity.class);
        assertOpens(openMenu(), R.id.buttonHowToPlay, HowToPlayActivity.class);
    }

    @Test
    public void quitAndBackShutTheGameDown() {
        QuizActivity menu = openMenu();
        // The server is kept so the test can show its database was released: getLevels on it must
        // throw NullPointerException.
        GameServer server = GameManager.server;
        menu.findViewById(R.id.buttonQuit).performClick();
        assertTrue(menu.isFinishing());
        assertNull(GameManager.server);
        try {
            server.getLevels();
            throw new AssertionError("the database is still open");
        } catch (NullPointerException released) {
        }

        menu = openMenu();
        // Back does the same as Quit: the menu finishes and the server is cleared.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertNull(GameManager.server);
    }

    private static String textOf(View view) {
        // Collects all the text under a view, depth first: a TextView gives its text, a ViewGroup
        // gives its children's texts joined, and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void howToPlayShowsInstructionsAndReturnsToTheMenu() {
        initializeGame();
        HowToPlayActivity howTo = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
        // The instructions may be split over several text views, so the whole content view's text
        // is searched.
        assertTrue(textOf(howTo.findViewById(android.R.id.content)).contains("Two wrong answers end the game"));
        assertOpens(howTo, R.id.buttonMenu, QuizActivity.class);
        howTo = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
        // Back does not simply close this screen: it starts the menu and then finishes.
        howTo.onBackPressed();
        assertEquals(QuizActivity.class.getName(), shadowOf(howTo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(howTo.isFinishing());
    }
}
