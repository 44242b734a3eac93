/*
 * Plays whole games through the real screens, starting from the menu's New Game button. Each
 * answer is checked and Next is pressed, which starts a NotificationActivity for a result;
 * touching the notification hands RESULT_OK back, and the next question appears. The right answer
 * is found by reading the question text off the screen and looking it up in the database, so no
 * test depends on which button holds it. Each started activity is built by hand from the intent
 * its predecessor recorded, and the main looper is idled after every step.
 */
package com.pelderia.para5quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelderia.para5quiz.data.GameManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A game played as a player plays it, from New Game in the menu. */
public class GameTest extends AppTest {

    /**
     * The four answer buttons in screen order; the helpers scan them for visibility and text.
     */
    private static final int[] ANSWERS = { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4 };

    private QuestionActivity newGame() {
        initializeGame();
        QuizActivity menu = Robolectric.buildActivity(QuizActivity.class).setup().get();
        menu.findViewById(R.id.buttonNewGame).performClick();
        Intent start = shadowOf(menu).getNextStartedActivity();
        // Draining this queue empties it, so the first entry that answer() reads from it is the
        // notification and not the game start.
        while (shadowOf(menu).getNextStartedActivityForResult() != null) {
            // the same start, kept in the list of starts for a result too
        }
        QuestionActivity game = Robolectric.buildActivity(QuestionActivity.class, start).setup().get();
        // Runs two seconds of posted main-looper work, so the screen the test reads has settled.
        idle(2000);
        return game;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The answer button that holds the right answer, or the first visible one that does not. */
    private RadioButton answerButton(QuestionActivity game, boolean right) {
        // The screen numbers the question, as in "3. text"; stripping the leading digits and ". "
        // leaves the text that the database holds.
        String question = text(game, R.id.textQuestion).replaceFirst("^[0-9]+\\. ", "");
        String rightAnswer = rightAnswer(question);
        for (int id : ANSWERS) {
            RadioButton button = game.findViewById(id);
            // Trimming allows for spaces around the shown text. Comparing the match with right
            // selects either the single matching button or the first visible one that does not
            // match; hidden buttons are never chosen, so an answer a lifeline removed is never
            // picked.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().trim().equals(rightAnswer) == right) {
                return button;
            }
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " answer shown");
    }

    /** Checks an answer, presses Next and returns the notification that opens. */
    private NotificationActivity answer(QuestionActivity game, boolean right) {
        answerButton(game, right).setChecked(true);
        game.findViewById(R.id.buttonNext).performClick();
        // The notification is started for a result, so it is read from that queue; if Next started
        // nothing, reading .intent throws NullPointerException.
        Intent notification = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(NotificationActivity.class.getName(), notification.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, notification).create().start().resume().get();
    }

    /** Touches the notification and hands its result back to the question screen. */
    private static void close(QuestionActivity game, NotificationActivity notification) {
        // A bare ACTION_DOWN at (0, 0) is enough to dismiss the notification, and returnFrom then
        // checks that it finished with RESULT_OK.
        notification.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        returnFrom(game, notification);
    }

    private static void returnFrom(QuestionActivity game, NotificationActivity notification) {
        assertTrue(notification.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notification).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed over with the
        // notification's own intent as the request, and the looper then runs until the next
        // question shows.
        shadowOf(game).receiveResult(notification.getIntent(), Activity.RESULT_OK, null);
        idle(2000);
    }

    /**
     * Takes from's next plain start, checks that it targets screen, and brings that screen up to
     * resumed.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).create().start().resume().get();
    }

    private void answerRight(QuestionActivity game, int count) {
        for (int i = 0; i < count; i++) {
            close(game, answer(game, true));
        }
    }

    private int shownQuestions() {
        // Counts the questions whose QMFV is -1; the game-over test expects this to equal the
        // number of questions asked.
        return Integer.parseInt(firstValue("SELECT COUNT(*) FROM F1010 WHERE QMFV=-1"));
    }

    @Test
    public void questionsScoreAndCostLives() {
        QuestionActivity game = newGame();
        // The first question is numbered 1, all four answers are visible and non-empty, and
        // exactly one of them matches the database's right answer.
        assertTrue(text(game, R.id.textQuestion).startsWith("1. "));
        int right = 0;
        for (int id : ANSWERS) {
            RadioButton button = game.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(button.getText().toString().trim().isEmpty());
            right += button == answerButton(game, true) ? 1 : 0;
        }
        assertEquals(1, right);
        assertEquals("0", text(game, R.id.textPoints));

        // Next with no answer checked must start nothing.
        game.findViewById(R.id.buttonNext).performClick();
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        NotificationActivity notification = answer(game, true);
        assertEquals(notification.getString(R.string.NotificationActivity_correct_text), text(notification, R.id.text));
        assertEquals(R.drawable.f001, drawableId(((ImageView) notification.findViewById(R.id.image)).getDrawable()));
        // A right answer is worth 100 points, which textPoints shows once the notification closes.
        assertEquals(100, GameManager.server.getState().points);
        close(game, notification);
        assertTrue(text(game, R.id.textQuestion).startsWith("2. "));
        assertEquals("100", text(game, R.id.textPoints));

        notification = answer(game, false);
        assertEquals(notification.getString(R.string.NotificationActivity_wrong_text), text(notification, R.id.text));
        // One wrong answer leaves 1 life, and the third ball image turns to the lost picture.
        assertEquals(1, GameManager.server.getState().lives);
        // The wrong-answer notification is not touched: it finishes by itself once its SOUND_MS
        // sound has played, so the looper is advanced just past that before returnFrom checks it.
        idle(SOUND_MS + 50);
        returnFrom(game, notification);
        assertTrue(text(game, R.id.textQuestion).startsWith("3. "));
        assertEquals(R.drawable.f001lost, drawableId(((ImageView) game.findViewById(R.id.imageBall3)).getDrawable()));
    }

    @Test
    public void lifelinesRemoveWrongAnswersOnceAGame() {
        QuestionActivity game = newGame();
        // Lifeline k removes k wrong answers. The loop uses cut 1, 2 and 3 on successive questions
        // and counts the INVISIBLE buttons; for example, after buttonCut2 on the second question,
        // two answers are hidden.
        int[] cuts = { R.id.buttonCut1, R.id.buttonCut2, R.id.buttonCut3 };
        for (int used = 1; used <= cuts.length; used++) {
            RadioButton right = answerButton(game, true);
            game.findViewById(cuts[used - 1]).performClick();
            idle(500);
            int removed = 0;
            for (int id : ANSWERS) {
                removed += game.findViewById(id).getVisibility() == View.INVISIBLE ? 1 : 0;
            }
            assertEquals(used, removed);
            // The right answer must stay visible. After answering, only the cuts not yet used stay
            // enabled: with used = 2, cuts 1 and 2 are disabled and cut 3 is enabled.
            assertEquals(View.VISIBLE, right.getVisibility());
            close(game, answer(game, true));
            for (int i = 0; i < cuts.length; i++) {
                assertEquals(i >= used, game.findViewById(cuts[i]).isEnabled());
            }
        }
    }

    @Test
    public void tenthQuestionIsAMilestone() {
        QuestionActivity game = newGame();
        // Nine right answers lead to question 10, whose right answer shows the correcteight text
        // and image instead of the plain ones; play then continues with question 11.
        answerRight(game, 9);
        NotificationActivity notification = answer(game, true);
        assertEquals(notification.getString(R.string.NotificationActivity_correcteight_text), text(notification, R.id.text));
        assertEquals(R.drawable.f001eight, drawableId(((ImageView) notification.findViewById(R.id.image)).getDrawable()));
        close(game, notification);
        assertTrue(text(game, R.id.textQuestion).startsWith("11. "));
    }

    @Test
    public void secondWrongAnswerEndsTheGame() {
        QuestionActivity game = newGame();
        // One right answer and two wrong ones end the game after three questions, so three rows
        // are marked as shown.
        answerRight(game, 1);
        close(game, answer(game, false));
        close(game, answer(game, false));
        assertTrue(game.isFinishing());
        assertEquals(3, shownQuestions());
        SplashActivity gameOver = next(game, SplashActivity.class);
        // With 100 points, the game-over splash's button leads to the high-score entry form.
        assertEquals(R.drawable.govr001low, drawableId(gameOver.findViewById(R.id.splashLayout).getBackground()));
        assertEquals(gameOver.getString(R.string.SplashActivity_button_text_gameover), text(gameOver, R.id.buttonContinue2));
        gameOver.findViewById(R.id.buttonContinue2).performClick();
        next(gameOver, GetHighscoreActivity.class);

        // Shutting down and initializing again gives a fresh game. Losing it with 0 points leads
        // straight to the table once SOUND_MS has passed, without the entry form.
        GameManager.shutdown();
        game = newGame();
        close(game, answer(game, false));
        close(game, answer(game, false));
        gameOver = next(game, SplashActivity.class);
        idle(SOUND_MS + 50);
        next(gameOver, HighscoreActivity.class);
    }

    @Test
    public void lastQuestionCompletesTheGame() {
        QuestionActivity game = newGame();
        // Twelve right answers finish a level-1 game, and the completed splash leads to the entry
        // form.
        answerRight(game, 12);
        assertTrue(game.isFinishing());
        SplashActivity completed = next(game, SplashActivity.class);
        assertEquals(R.drawable.gcomp001low, drawableId(completed.findViewById(R.id.splashLayout).getBackground()));
        assertEquals(completed.getString(R.string.SplashActivity_button_text_gamecompl), text(completed, R.id.buttonContinue2));
        completed.findViewById(R.id.buttonContinue2).performClick();
        next(completed, GetHighscoreActivity.class);
    }

    @Test
    public void levelScreenShowsTheLevelThenOpensItsQuestions() throws Exception {
        initializeGame();
        // LevelActivity is opened directly, with a game already started on the server.
        GameManager.server.startGame(1, 1);
        Intent start = new Intent(context, LevelActivity.class).putExtra("Level", 1);
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, start).create().start().resume().get();
        assertEquals("1. General Knowledge", text(level, R.id.textLevelTitle));
        assertTrue(text(level, R.id.textLevelInfo).startsWith("Twelve questions"));
        View continueButton = level.findViewById(R.id.buttonContinue);
        assertEquals(View.INVISIBLE, continueButton.getVisibility());
        // Continue appears only after work that real time must pass for, so real sleeps alternate
        // with draining the looper, for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && continueButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        continueButton.performClick();
        Intent questions = shadowOf(level).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(1, questions.getIntExtra("Level", 0));
        // Continue opens QuestionActivity with the same Level extra and finishes the level screen.
        assertTrue(level.isFinishing());
    }
}
