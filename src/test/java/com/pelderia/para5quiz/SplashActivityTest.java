/*
 * Launches the app the way the launcher does and watches the splash load the game on another
 * thread. The test polls the status text every 50 ms, for up to 10 s, until Continue appears. It
 * then checks that the server holds the levels and that Continue opens the menu and finishes the
 * splash.
 */
package com.pelderia.para5quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelderia.para5quiz.data.GameManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SplashActivityTest extends AppTest {

    @Test
    public void startShowsStatusTextsThenContinueOpensTheMenu() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        TextView status = splash.findViewById(R.id.textDescription);
        View continueButton = splash.findViewById(R.id.buttonContinue);

        // Records a text only when it differs from the last one recorded, so the sequence status1,
        // status1, status2 becomes status1, status2.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 200 && continueButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String text = status.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
        }
        // Drops the empty text that can show before the first status; only the first equal element
        // is removed.
        shown.remove("");
        assertEquals(List.of(splash.getString(R.string.SplashActivity_status1_txt),
                splash.getString(R.string.SplashActivity_status2_txt),
                splash.getString(R.string.SplashActivity_status3_txt)), shown);
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        assertNotNull(GameManager.server);
        assertEquals("General Knowledge", GameManager.server.getLevels().get(0).title);

        continueButton.performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
