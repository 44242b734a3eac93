/*
 * Base for every Robolectric test of the app. Each media player reports a fixed duration, so tests
 * can wait out a sound exactly. After each test, any running score synchronization is joined, the
 * main looper is drained and the static game is shut down, so no toast or server leaks into the
 * next test. Helpers start the game, advance the paused main looper's clock, and read values
 * straight from the db.db game database.
 */
package com.pelderia.para5quiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.MediaManager;
import com.pelderia.para5quiz.data.ScoreSynchronizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * What every test of the app needs: sounds of a known length, and the game shut down after each
 * test, since GameManager keeps its server in a static field.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Duration in milliseconds that every media player reports; tests idle SOUND_MS + 50 to get
     * just past a sound's end.
     */
    static final int SOUND_MS = 300;

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void knowSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    @After
    public void shutDown() throws InterruptedException {
        // A score synchronization that the test started (the table starts one when it opens) ends
        // within the test, so that its toast does not reach the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A thread counts as a synchronization when any frame of its stack belongs to
            // ScoreSynchronizer or a nested class, since the prefix also matches names such as
            // ScoreSynchronizer$1; each such thread is joined for at most 10 seconds.
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(ScoreSynchronizer.class.getName())) {
                    thread.join(10000);
                    break;
                }
            }
        }
        // Runs what the joined threads already posted to the main looper, such as a toast, before
        // the server is shut down.
        idle(0);
        GameManager.shutdown();
    }

    /** What the splash's loader thread does. */
    protected void initializeGame() {
        GameManager.initialize(context);
        MediaManager.init(context);
    }

    protected static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task due by then;
        // 0 runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first value that a query of the game database finds. */
    protected String firstValue(String query, String... args) {
        // Opens its own read-only connection on every call and closes it in finally. The query
        // must return a row, since getString on an empty cursor throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(query, args)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    /** The text of a question's right answer, read from the game database. */
    protected String rightAnswer(String question) {
        // Pairs each question with the answer whose QAID equals its QMCOR and matches the question
        // by its text in QMDSC.
        return firstValue("SELECT QADSC FROM F1011 JOIN F1010 ON QAQID=F1010._ID AND QAID=QMCOR WHERE QMDSC=?", question);
    }
}
