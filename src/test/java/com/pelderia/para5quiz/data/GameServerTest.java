/*
 * Tests GameServer directly, without screens. Each test starts a game on level 1 and submits
 * answers chosen by comparing answerId with the current question's correctAnswer. The tests cover
 * lifeline hints, a full high-score table, which questions a new game draws, and which answers
 * follow a new game's first question.
 */
package com.pelderia.para5quiz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelderia.para5quiz.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The rules beneath the game that the played games do not reach. */
public class GameServerTest extends AppTest {

    private GameServer newGame() {
        initializeGame();
        GameManager.server.startGame(1, 1);
        return GameManager.server;
    }

    private static boolean isRight(GameServer server, Answer answer) {
        return answer.answerId == server.currentQuestion.correctAnswer;
    }

    /**
     * Submits the first answer that is right or wrong as asked and returns the state the server
     * replies with; if none fits, it throws AssertionError.
     */
    private static GameState submit(GameServer server, boolean right) {
        for (Answer answer : server.getAnswers()) {
            if (isRight(server, answer) == right) {
                return server.submitAnswer(answer);
            }
        }
        throw new AssertionError();
    }

    @Test
    public void lifelinesHintOnlyWrongAnswersAndOnlyOnce() {
        GameServer server = newGame();
        ArrayList<Answer> answers = server.getAnswers();
        assertEquals(4, new HashSet<Answer>(answers).size());
        // pickHintAnswers(-2) returns two answers and -3 returns one. A repeat returns null, and
        // so does 0. The three hints are distinct wrong answers among the four, and lifeline 1
        // stays usable.
        ArrayList<Answer> hints = server.pickHintAnswers(-2);
        assertEquals(2, hints.size());
        assertNull(server.pickHintAnswers(-2));
        assertNull(server.pickHintAnswers(0));
        ArrayList<Answer> last = server.pickHintAnswers(-3);
        assertEquals(1, last.size());
        hints.addAll(last);
        assertEquals(3, new HashSet<Answer>(hints).size());
        for (Answer hint : hints) {
            assertTrue(answers.contains(hint));
            assertFalse(isRight(server, hint));
        }
        assertFalse(server.getState().canUseLifeline2 || server.getState().canUseLifeline3);
        assertTrue(server.getState().canUseLifeline1);
    }

    @Test
    public void fullHighscoreTableTakesOnlyScoresAsHighAsItsLowest() {
        GameServer server = newGame();
        // 300 saved scores of 200 fill the table. A game ending on 100 points does not qualify,
        // while one ending on 200, equal to the lowest, does.
        for (int i = 0; i < 300; i++) {
            server.dataSource.saveHighscore(new HighScore(0, "Player " + i, "City", 200));
        }
        submit(server, true);
        submit(server, false);
        assertFalse(submit(server, false).isHighScore);

        server.startGame(1, 1);
        submit(server, true);
        submit(server, true);
        submit(server, false);
        assertTrue(submit(server, false).isHighScore);
    }

    @Test
    public void newGamesPreferUnshownQuestionsUntilAllAreShown() {
        GameServer server = newGame();
        Set<Integer> asked = new HashSet<Integer>();
        asked.add(server.currentQuestion.id);
        submit(server, false);
        asked.add(server.currentQuestion.id);
        assertEquals(4, submit(server, false).nextState);

        // The next game draws 12 questions, and none of them is one of the two already asked.
        server.startGame(1, 1);
        assertEquals(12, server.questions.size());
        for (Question question : server.questions) {
            assertFalse(asked.contains(question.id));
        }

        // Marking the level visible and then one question not visible makes the next game open on
        // exactly that question; after two wrong answers, getQuestions(1, false) returns 15
        // questions.
        server.dataSource.setLevelVisibility(1, true);
        server.dataSource.setQuestionVisibility(server.questions.get(0), false);
        server.startGame(1, 1);
        assertEquals(server.questions.get(0).id, server.currentQuestion.id);
        submit(server, false);
        submit(server, false);
        assertEquals(15, server.dataSource.getQuestions(1, false).size());
    }

    @Test
    public void aNewGameDrawsTheAnswersOfItsOwnFirstQuestion() {
        GameServer server = newGame();
        // Reads the answers, then marks the first question visible and queries the high scores in
        // between; getAnswers must still return that question's own answers, its right one among
        // them.
        server.getAnswers();
        server.dataSource.setQuestionVisibility(server.currentQuestion, true);
        server.getHighscores();
        boolean rightAnswerShown = false;
        for (Answer answer : server.getAnswers()) {
            rightAnswerShown |= answer.text.trim().equals(rightAnswer(server.currentQuestion.text));
        }
        assertTrue(rightAnswerShown);
    }
}
