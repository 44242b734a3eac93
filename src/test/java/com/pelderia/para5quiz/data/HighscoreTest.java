/*
 * Exercises high scores end to end against a local ScoreServer on a free port, whose address
 * reaches the app through the para5quiz.scores system property. The entry form validates a score
 * and saves it locally. The table lists local scores and marks those not yet sent. A
 * synchronization sends each unsent score, marks the accepted ones global and reports how many
 * through a message on the main looper. Since synchronizations run on other threads, the helpers
 * poll with real sleeps while draining the looper.
 */
package com.pelderia.para5quiz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import com.pelderia.para5quiz.AppTest;
import com.pelderia.para5quiz.GetHighscoreActivity;
import com.pelderia.para5quiz.HighscoreActivity;
import com.pelderia.para5quiz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import scoreserver.ScoreServer;

/** The high-score entry, the table and its synchronization with the score server stand-in. */
public class HighscoreTest extends AppTest {

    private ScoreServer scoreServer;

    @Before
    public void startScoreServer() throws Exception {
        // Port 0 lets the server take any free port, which port() reads back for the property.
        scoreServer = new ScoreServer(0);
        System.setProperty("para5quiz.scores", "http://127.0.0.1:" + scoreServer.port());
        initializeGame();
    }

    @After
    public void stopScoreServer() {
        scoreServer.stop();
        // Clearing the property keeps one test's address from reaching the next test.
        System.clearProperty("para5quiz.scores");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times every 50 ms, 10 s in all, running due main-looper tasks each time
        // so that toasts and handler messages arrive; fails if done is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toastAfter(int toasts) throws InterruptedException {
        // Waits until more toasts have been shown than the count given, so toastAfter(1) returns
        // the test's second toast.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs a score synchronization and returns its response code. */
    private static int synchronize(DataSource data) throws InterruptedException {
        AtomicInteger response = new AtomicInteger();
        // The handler runs on the main looper, so the response arrives only while waitFor idles
        // it. waitFor stops once the response is non-zero, so callers expect a non-zero count.
        ScoreSynchronizer.synchronize(new PhpHelper(), data, 300, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message message) {
                response.set(message.getData().getInt("response"));
            }
        });
        waitFor(() -> response.get() != 0);
        return response.get();
    }

    private static void enter(GetHighscoreActivity form, String name, String city) {
        ((EditText) form.findViewById(R.id.editFullName)).setText(name);
        ((EditText) form.findViewById(R.id.editCity)).setText(city);
        form.findViewById(R.id.buttonOk).performClick();
    }

    private static String row(HighscoreActivity table, int index) {
        ListAdapter rows = table.getListAdapter();
        // Builds a fresh row view from the adapter and reads its label, giving the text the list
        // would show at that index.
        return ((TextView) rows.getView(index, null, table.getListView()).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void entryFormChecksInputThenSavesTheScoreLocally() {
        GameServer server = GameManager.server;
        // One right answer gives the game 100 points for the form to save.
        server.startGame(1, 1);
        for (Answer answer : server.getAnswers()) {
            if (answer.answerId == server.currentQuestion.correctAnswer) {
                server.submitAnswer(answer);
                break;
            }
        }
        GetHighscoreActivity form = Robolectric.buildActivity(GetHighscoreActivity.class).setup().get();
        String warning = form.getString(R.string.getHighscoreActivity_warning_text);
        // Each row holds a name, a city and the expected toast. An empty or blank field gives the
        // warning string, and 31 characters, one over the 30 allowed, give the length messages.
        String[][] rejected = { { "", "Nicosia", warning }, { "Anna", "   ", warning },
                { "A".repeat(31), "Nicosia", "Player name cannot exceed 30 characters. Please try again." },
                { "Anna", "N".repeat(31), "Player message cannot exceed 30 characters. Please try again." } };
        for (String[] entry : rejected) {
            enter(form, entry[0], entry[1]);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // None of the rejected entries was saved: getHighscores returns null while the table is
        // empty.
        assertNull(server.dataSource.getHighscores(10));
        // Back on the form is ignored, so the player must either submit or skip.
        form.onBackPressed();
        assertFalse(form.isFinishing());

        // Surrounding spaces are trimmed, so " Anna " is saved as Anna, with 100 points and not
        // global; the returned array has null after the last score.
        enter(form, " Anna ", "Nicosia");
        assertEquals(HighscoreActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
        HighScore[] saved = server.dataSource.getHighscores(10);
        assertEquals("Anna", saved[0].name);
        assertEquals(100, saved[0].score);
        assertFalse(saved[0].global);
        assertNull(saved[1]);

        form = Robolectric.buildActivity(GetHighscoreActivity.class).setup().get();
        // Skip opens the table without saving, so the second slot stays null.
        form.findViewById(R.id.buttonSkip).performClick();
        assertEquals(HighscoreActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.dataSource.getHighscores(10)[1]);
    }

    @Test
    public void tableShowsScoresAndRefreshMakesThemGlobal() throws Exception {
        // Port 1 on loopback refuses connections, so the refresh that the table starts when it
        // opens fails with the failure toast.
        System.setProperty("para5quiz.scores", "http://127.0.0.1:1");
        HighscoreActivity table = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
        // An empty table shows a single placeholder row.
        assertTrue(row(table, 0).contains("No highscores yet!"));
        String failure = table.getString(R.string.HighScoreActivity_refresh_fail);
        assertEquals(failure, toastAfter(0));

        DataSource data = GameManager.server.dataSource;
        data.saveHighscore(new HighScore(0, "Bob", "Limassol", 100));
        data.saveHighscore(new HighScore(0, "Anna", "Nicosia", 300));
        // A score whose hash() is off by one is saved but never listed, so the table shows only
        // Anna and Bob, ordered by points.
        data.saveHighscore(new HighScore(0, "Cheat", "Nowhere", 900) {
            @Override
            public int hash() {
                return super.hash() + 1;
            }
        });
        table = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
        assertEquals(failure, toastAfter(1));
        // Rows show rank, name, quoted city and points; [local] marks a score not yet sent.
        assertEquals("1: Anna\n'Nicosia'\nPoints: 300[local]", row(table, 0));
        assertEquals("2: Bob\n'Limassol'\nPoints: 100[local]", row(table, 1));

        // Pointing the property at the running server makes Refresh succeed. The marks disappear,
        // and the server holds both listed scores but not the altered one.
        System.setProperty("para5quiz.scores", "http://127.0.0.1:" + scoreServer.port());
        table.findViewById(R.id.buttonRefresh).performClick();
        assertEquals(table.getString(R.string.HighScoreActivity_refresh_success), toastAfter(2));
        assertEquals("1: Anna\n'Nicosia'\nPoints: 300", row(table, 0));
        assertEquals("2: Bob\n'Limassol'\nPoints: 100", row(table, 1));
        assertEquals(2, new PhpHelper().getHighscores(10).size());
    }

    @Test
    public void longNamesAndApostrophesRoundTripThroughTheScoreServer() throws Exception {
        // Both strings are exactly 30 characters, the longest the form accepts, with an
        // apostrophe, hyphens and a comma that must survive the round trip.
        String name = "Mary-Kate O'Donoghue-Fergusons";
        String city = "Llanfairpwllgwyngyll, Anglesey";
        DataSource data = GameManager.server.dataSource;
        data.saveHighscore(new HighScore(0, name, city, 1234));
        data.saveHighscore(new HighScore(0, "O'Brien", "Cork", 50));
        // Both scores go out and come back unchanged. The response counts 2 accepted,
        // getFilteredHighscores(true) lists them by points, and false returns null once nothing is
        // pending.
        assertEquals(2, synchronize(data));
        ArrayList<HighScore> global = data.getFilteredHighscores(true);
        assertEquals(name + ", " + city + " (1234) [Global: true]", global.get(0).toString());
        assertEquals("O'Brien, Cork (50) [Global: true]", global.get(1).toString());
        assertNull(data.getFilteredHighscores(false));
    }

    @Test
    public void eachScoreIsSentOnceAndAnAcceptedOneIsKeptWhenAnotherIsRefused() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A server on a free loopback port answers /set.php with -3 when the request's query
        // contains Bob and with 0 otherwise, counting every request.
        HttpServer refusingBob = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusingBob.createContext("/set.php", exchange -> {
            requests.incrementAndGet();
            byte[] reply = (exchange.getRequestURI().getQuery().contains("Bob") ? "-3" : "0").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusingBob.start();
        System.setProperty("para5quiz.scores", "http://127.0.0.1:" + refusingBob.getAddress().getPort());
        DataSource data = GameManager.server.dataSource;
        data.saveHighscore(new HighScore(0, "Anna", "Nicosia", 300));
        data.saveHighscore(new HighScore(0, "Bob", "Limassol", 100));
        try {
            // Only Anna is accepted, so the response is 1; the server is stopped even if the
            // assertion fails.
            assertEquals(1, synchronize(data));
        } finally {
            refusingBob.stop(0);
        }
        // Two requests show that each score was sent once, with no retry, and Bob stays the only
        // pending score.
        assertEquals(2, requests.get());
        ArrayList<HighScore> pending = data.getFilteredHighscores(false);
        assertEquals(1, pending.size());
        assertEquals("Bob", pending.get(0).name);
    }
}
