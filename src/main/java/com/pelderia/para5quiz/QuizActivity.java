/*
 * Shows the main menu. Its four buttons fade in one after another, each fade's end starting the
 * next. Clicks start a new game at level 1, open the how-to-play or high-score screen, or stop
 * media and shut the game down. Each of these choices, and the back key, finishes the menu.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;
import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.MediaManager;

public class QuizActivity extends Activity implements Animation.AnimationListener, CompletionListener {

	/**
	 * Raw sound resources; this code reads only its length, for a log line.
	 */
	final static int mediaIds[] = { R.raw.gamecompletion, R.raw.gameover, R.raw.highscores, R.raw.level1, R.raw.level2, R.raw.level3, R.raw.level4,
			R.raw.level5, R.raw.right, R.raw.wrong };
	private Button newGameButton;
	private Button highscoresButton;
	private Button howToPlayButton;
	private Button quitButton;
	private Animation newGameAnim;
	private Animation highscoresAnim;
	private Animation howToPlayAnim;
	private Animation quitAnim;
	/**
	 * Level a new game starts from; reset to 1 on every new-game click.
	 */
	int currentLevel = 1;

	@Override
	public void onComplete() {
	}

	/**
	 * New game passes currentLevel as both arguments of startGame, then opens QuestionActivity
	 * with it under "Level". The other buttons open their screen or shut down, and every case but
	 * the default finishes this menu.
	 */
	public void myClickHandler(View v) {
		try {
			Intent i;
			Bundle extras;
			switch (v.getId()) {
			case R.id.buttonNewGame:
				// Start a new game from level 1
				GameManager.log("ApoelQuizActivity", "Calling StartGame(1,1)");
				currentLevel = 1;
				GameManager.server.startGame(currentLevel, currentLevel);
				// Start the Quiz Activity
				GameManager.log("ApoelQuizActivity", "Launching QuestionActivity...");
				i = new Intent();
				i.setClass(this, QuestionActivity.class);
				extras = new Bundle();
				extras.putInt("Level", currentLevel);
				i.putExtras(extras);
				startActivity(i);
				// Close this activity
				this.finish();
				break;
			case R.id.buttonHowToPlay:
				// Show the "How to Play" dialogue
				i = new Intent(this, HowToPlayActivity.class);
				startActivity(i);
				this.finish();
				break;
			case R.id.buttonHighscores:
				// Start  the high scores activity
				i = new Intent(this, HighscoreActivity.class);
				startActivity(i);
				this.finish();
				break;
			case R.id.buttonQuit:
				// Shutdown the game
				MediaManager.stopAll();
				GameManager.shutdown();
				this.finish();
				break;
			default:
				break;
			}
		} 
		catch (Exception e) {
			GameManager.log("QuizActivity.onCreate", "Exception " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation a) {
		try {
			if (a == newGameAnim) {
				highscoresButton.setVisibility(View.VISIBLE);
				highscoresButton.startAnimation(highscoresAnim);
			}
			if (a == highscoresAnim) {
				howToPlayButton.setVisibility(View.VISIBLE);
				howToPlayButton.startAnimation(howToPlayAnim);
			}
			if (a == howToPlayAnim) {
				quitButton.setVisibility(View.VISIBLE);
				quitButton.startAnimation(quitAnim);
			}
		} catch (Exception e) {
			GameManager.log("QuizActivity.onAnimationEnd", "Exception " + e.toString());
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public void onBackPressed() {
		// Beyond the default back handling, stops all sounds and shuts GameManager down before
		// finishing.
		super.onBackPressed();
		MediaManager.stopAll();
		GameManager.shutdown();
		finish();

	}

	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			/*
			 * Look up the menu buttons
			 */
			newGameButton = (Button) findViewById(R.id.buttonNewGame);
			highscoresButton = (Button) findViewById(R.id.buttonHighscores);
			howToPlayButton = (Button) findViewById(R.id.buttonHowToPlay);
			quitButton = (Button) findViewById(R.id.buttonQuit);
			// Each button gets its own instance so onAnimationEnd can tell which fade ended.
			// fillAfter keeps each button at its faded-in state afterwards.
			newGameAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			highscoresAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			howToPlayAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			quitAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			newGameAnim.setFillAfter(true);
			newGameAnim.setDuration(400);
			highscoresAnim.setFillAfter(true);
			highscoresAnim.setDuration(400);
			howToPlayAnim.setFillAfter(true);
			howToPlayAnim.setDuration(400);
			quitAnim.setFillAfter(true);
			quitAnim.setDuration(400);
			newGameAnim.setAnimationListener(this);
			highscoresAnim.setAnimationListener(this);
			howToPlayAnim.setAnimationListener(this);
			quitAnim.setAnimationListener(this);
			// Only the first fade is started here; onAnimationEnd starts the rest in turn.
			newGameButton.startAnimation(newGameAnim);
			// Initializes the Mobile Ads SDK for the app; QuestionActivity later requests its
			// banner.
			MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
			GameManager.log("ApoelQuizActivity.onCreate", "Invoking MediaManager.Initialize for " + mediaIds.length + " items.");
		} catch (Exception e) {
			GameManager.log("QuizActivity.onCreate", "Exception " + e.toString());
			e.printStackTrace();
		}
	}

}
