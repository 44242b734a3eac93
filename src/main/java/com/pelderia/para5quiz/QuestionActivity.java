/*
 * Runs one quiz question screen. It pulls the question and four answers from the shared game
 * server, fades them in one after another, and submits the checked answer when the next button is
 * pressed. Each submission's result is kept in lastResult and handed to NotificationActivity. When
 * that returns, onActivityResult reads the next-state code to show another question, play a
 * milestone sound, or leave for the level or splash screen. A loading flag, set during setup,
 * fades and notifications, makes both click handlers ignore input until it is cleared.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelderia.para5quiz.data.Answer;
import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.GameServer;
import com.pelderia.para5quiz.data.GameState;
import com.pelderia.para5quiz.data.MediaManager;

import java.util.ArrayList;

public class QuestionActivity extends Activity implements Animation.AnimationListener, CompletionListener {

	private AdView adView;
	/**
	 * Game server taken from GameManager in onCreate; every question, answer, points and lives
	 * value shown here is read from it.
	 */
	GameServer quiz;
	/**
	 * Answers of the question on screen, in display order: radio button n shows get(n-1), and
	 * submitting button n sends get(n-1).
	 */
	ArrayList<Answer> currentAnswers;
	/**
	 * Latest game state: set from getState() in onCreate and replaced by each submitAnswer. Its
	 * lifeline flags drive the cut buttons and its nextState picks the route in onActivityResult.
	 */
	GameState lastResult;
	// Question Views
	TextView questionText;
	RadioGroup answerGroup;
	RadioButton answerButton1;
	RadioButton answerButton2;
	RadioButton answerButton3;
	RadioButton answerButton4;
	TextView levelText;
	TextView pointsText;
	ImageView lifeBall1;
	ImageView lifeBall2;
	ImageView lifeBall3;
	Button nextButton;
	ImageButton cutButton1;
	ImageButton cutButton2;
	ImageButton cutButton3;
	// Animations
	private Animation questionAnim;
	private Animation answerAnim1;
	private Animation answerAnim2;
	private Animation answerAnim3;
	private Animation answerAnim4;
	private Animation nextAnim;
	/**
	 * Scale-out animations for lifeline cuts, one per answer button. They are created anew on each
	 * use and compared by identity in onAnimationEnd to hide the matching button.
	 */
	private Animation cutAnim1;
	private Animation cutAnim2;
	private Animation cutAnim3;
	private Animation cutAnim4;
	/**
	 * While true, myClickHandler and myHelpHandler return at once, so taps during animations or an
	 * open notification are dropped.
	 */
	boolean loading = false;

	/**
	 * Requests a banner for the layout's ad view; onDestroy releases it.
	 */
	private void loadAd() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Sets loading and starts NotificationActivity with request code 0, passing lastResult's
	 * response and next-state codes as extras. onActivityResult picks up the return. Loading stays
	 * set until a following prepareView fade chain finishes.
	 */
	private void showNotification(String message, int ballResId, int soundResId) {
		try {
			GameManager.log("QuestionActivity.showToast", "Setting isLoading to true");
			loading = true;
			Intent i = new Intent(this, NotificationActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("ResponseState", this.lastResult.responseState);
			extras.putInt("NextState", this.lastResult.nextState);
			i.putExtras(extras);
			this.startActivityForResult(i, 0);
		} catch (Exception e) {
			GameManager.log("QuestionActivity.showToast", "Exception " + e.toString());
		}
	}

	@Override
	public void onComplete() {
	}

	/**
	 * Looks up the four radio buttons by id and returns the 1-based position of the first checked
	 * one. It returns -1 when none is checked, as right after prepareView calls clearCheck.
	 */
	public int selectedAnswerIndex() {
		RadioButton rs = (RadioButton) findViewById(R.id.radioButton1);
		if (rs.isChecked())
			return 1;

		rs = (RadioButton) findViewById(R.id.radioButton2);
		if (rs.isChecked())
			return 2;

		rs = (RadioButton) findViewById(R.id.radioButton3);
		if (rs.isChecked())
			return 3;

		rs = (RadioButton) findViewById(R.id.radioButton4);
		if (rs.isChecked())
			return 4;

		return -1;
	}

	/**
	 * With onlyAnswers false, hides the question views, loads the server's current question and
	 * answers, and starts the fade chain at the question text. With true, only the title, points,
	 * lives and lifeline buttons are refreshed. Loading is set here and, on the full path, cleared
	 * by onAnimationEnd once nextAnim ends.
	 */
	public void prepareView(boolean onlyAnswers) {
		try {
			// Block input until the view has been prepared
			GameManager.log("QuestionActivity.prepareView", "Setting isLoading to true");
			loading = true;
			// Hide all view elements
			if (!onlyAnswers) {
				questionText.setVisibility(View.INVISIBLE);
				answerGroup.setVisibility(View.INVISIBLE);
				answerButton1.setVisibility(View.INVISIBLE);
				answerButton2.setVisibility(View.INVISIBLE);
				answerButton3.setVisibility(View.INVISIBLE);
				answerButton4.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);

				// Create the animation for the main panel
				questionAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				answerAnim1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				answerAnim2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				answerAnim3 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				answerAnim4 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				nextAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				questionAnim.setDuration(400);
				// The answers wait for the question fade to end, so this offset adds a 600 ms
				// pause on top of it. Input returns after 400 + 600 + 4×150 + 150 = 1750 ms.
				answerAnim1.setStartOffset(600);
				answerAnim1.setDuration(150);
				answerAnim2.setDuration(150);
				answerAnim3.setDuration(150);
				answerAnim4.setDuration(150);
				nextAnim.setDuration(150);
				// Every animation needs this listener, because onAnimationEnd drives the chain.
				// Without it the later answers would stay hidden and loading would never clear.
				questionAnim.setAnimationListener(this);
				answerAnim1.setAnimationListener(this);
				answerAnim2.setAnimationListener(this);
				answerAnim3.setAnimationListener(this);
				answerAnim4.setAnimationListener(this);
				nextAnim.setAnimationListener(this);

				questionText.setText(quiz.getQuestionText());
				this.currentAnswers = quiz.getAnswers();
				// Clearing the check makes selectedAnswerIndex return -1 until the player picks
				// for this question.
				answerGroup.clearCheck();
				// Expects at least four answers; a shorter list throws here, and the catch below
				// only logs it.
				answerButton1.setText(this.currentAnswers.get(0).text);
				answerButton2.setText(this.currentAnswers.get(1).text);
				answerButton3.setText(this.currentAnswers.get(2).text);
				answerButton4.setText(this.currentAnswers.get(3).text);
				questionText.setVisibility(View.VISIBLE);
				questionText.startAnimation(questionAnim);
				answerGroup.setVisibility(View.VISIBLE);
			}

			levelText.setText(getString(R.string.app_name));
			// Score and Points
			pointsText = (TextView) findViewById(R.id.textPoints);
			pointsText.setText(String.valueOf(quiz.getState().points));
			// Set the lives balls images
			final int remainingLives = quiz.getState().lives;
			// More than one life shows the full ball image; one or fewer shows the lost image.
			// Balls 1 and 2 are hidden whatever the count.
			if (remainingLives > 1) {
				GameManager.log("QuestionActivity", "prepareView: Lives=" + remainingLives + " so setting imageBall3 to visible");
				lifeBall3.setImageResource(R.drawable.f001);
			} else {
				GameManager.log("QuestionActivity", "prepareView: Lives=" + remainingLives + " so setting imageBall3 to invisible");
				lifeBall3.setImageResource(R.drawable.f001lost);
			}
			lifeBall1.setVisibility(View.INVISIBLE);
			lifeBall2.setVisibility(View.INVISIBLE);
			// Cut Answers
			cutButton1.setEnabled(lastResult.canUseLifeline1);
			cutButton2.setEnabled(lastResult.canUseLifeline2);
			cutButton3.setEnabled(lastResult.canUseLifeline3);
		} catch (Exception e) {
			GameManager.log("QuestionActivity.prepareView", "Exception " + e.toString());
		}
	}

	/**
	 * Acts only on the next button. It needs a checked answer, submits it, stores the result in
	 * lastResult and, for response states 0 and 1, opens the notification. Any other response
	 * state leaves the screen as it is, with loading still false.
	 */
	public void myClickHandler(View v) {
		try {
			// Do not process clicks if form is loading yet
			if (loading == true) {
				GameManager.log("QuestionActivity.myClickHandler", "Exiting because isLoading is true");
				return;
			}
			switch (v.getId()) {
			case R.id.buttonNext:
				// Check which answer is selected
				int selectedAnswerIndex = selectedAnswerIndex();
				// With nothing selected (-1), nothing is submitted, so pressing next without a
				// choice has no effect.
				if ((selectedAnswerIndex < 1) || (selectedAnswerIndex > 4))
					return;

				// Converts the 1-based selection to a list index: button 3 submits
				// currentAnswers.get(2).
				this.lastResult = this.quiz.submitAnswer(this.currentAnswers.get(selectedAnswerIndex - 1));
				if (this.lastResult.responseState == 0) {
					// answer is correct
					// Compute the pictures to be shown
					if (this.lastResult.nextState == 2)
						showNotification("Correct!", R.drawable.f001eight, R.raw.right);
					else
						showNotification("Correct!", R.drawable.f001, R.raw.right);
				} else if (this.lastResult.responseState == 1) {
					// answer is wrong
					showNotification("Correct!", R.drawable.f001, R.raw.wrong);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			GameManager.log("QuestionActivity.myClickHandler", "Exception " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Maps each cut button to a negative code for pickHintAnswers and disables that button. It
	 * then scales out every answer button whose text equals a returned answer. Loading is cleared
	 * at the end, outside the try, so it resets even after an exception, while the scale-outs may
	 * still be running.
	 */
	public void myHelpHandler(View v) {
		try {
			GameManager.log("QuestionActivity", "myHelpHandler: Invoked");
			// If it loading then exit
			if (loading == true) {
				GameManager.log("QuestionActivity", "myHelpHandler: Exiting because form is loading!");
				return;
			}
			// Prepare the animations
			ArrayList<Answer> cutAnswers = null;
			loading = true;
			switch (v.getId()) {
			case R.id.buttonCut1:
				GameManager.log("QuestionActivity", "myHelpHandler: Invoking UseHelp on HELPCUT1");
				cutAnswers = quiz.pickHintAnswers(-1);
				cutButton1.setEnabled(false);
				break;
			case R.id.buttonCut2:
				GameManager.log("QuestionActivity", "myHelpHandler: Invoking UseHelp on HELPCUT2");
				cutAnswers = quiz.pickHintAnswers(-2);
				cutButton2.setEnabled(false);
				break;
			case R.id.buttonCut3:
				GameManager.log("QuestionActivity", "myHelpHandler: Invoking UseHelp on HELPCUT3");
				cutAnswers = quiz.pickHintAnswers(-3);
				cutButton3.setEnabled(false);
				break;
			default:
				break;
			}
			// If the cutAnswers has returned values then clear the textbox
			if (cutAnswers != null) {
				// New instances each time make onAnimationEnd's identity checks match only this
				// cut.
				cutAnim1 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
				cutAnim1.setAnimationListener(this);
				GameManager.log("QuestionActivity", "myHelpHandler: b1=" + cutAnim1.toString());
				cutAnim2 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
				cutAnim2.setAnimationListener(this);
				GameManager.log("QuestionActivity", "myHelpHandler: b2=" + cutAnim2.toString());
				cutAnim3 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
				cutAnim3.setAnimationListener(this);
				GameManager.log("QuestionActivity", "myHelpHandler: b3=" + cutAnim3.toString());
				cutAnim4 = AnimationUtils.loadAnimation(this, R.anim.scale_out);
				cutAnim4.setAnimationListener(this);
				GameManager.log("QuestionActivity", "myHelpHandler: b4=" + cutAnim4.toString());
				// Compute the buttons to be cut off
				GameManager.log("QuestionActivity", "myHelpHandler: cutAnswers size=" + cutAnswers.size());
				// Animate out each answer that was cut
				for (int i = 0; i < cutAnswers.size(); i++) {
					Answer a = cutAnswers.get(i);
					if (a.text.equals(answerButton1.getText().toString())) {
						GameManager.log("QuestionActivity", "myHelpHandler: clearing radioButton1");
						answerButton1.startAnimation(cutAnim1);
					}
					if (a.text.equals(answerButton2.getText().toString())) {
						GameManager.log("QuestionActivity", "myHelpHandler: clearing radioButton2");
						answerButton2.startAnimation(cutAnim2);
					}
					if (a.text.equals(answerButton3.getText().toString())) {
						GameManager.log("QuestionActivity", "myHelpHandler: clearing radioButton3");
						answerButton3.startAnimation(cutAnim3);
					}
					if (a.text.equals(answerButton4.getText().toString())) {
						GameManager.log("QuestionActivity", "myHelpHandler: clearing radioButton4");
						answerButton4.startAnimation(cutAnim4);
					}
				}
			} else {
				GameManager.log("QuestionActivity", "myHelpHandler: cutAnswers=null");
			}
		} catch (Exception e) {
			GameManager.log("QuestionActivity.myHelpHandler", "Exception " + e.toString());
			e.printStackTrace();
		}
		loading = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			try {
				// The NotificationActivity has finished. We may need to change activities
				// Check if we need to move to the next activity
				if (this.lastResult.nextState == 1) {
					// Prepare the next question
					GameManager.log("QuestionActivity", "myClickHandler: nextState is NEWQUESTION");
					prepareView(false);
					return;
				}
				if (this.lastResult.nextState == 2) {
					// A milestone was reached: show the next question
					prepareView(false);
					GameManager.log("QuestionActivity", "myClickHandler: nextState is NEWMILESTONE");
					// Play appropriate sound
					int resId = -1;
					// Milestone counts 1 to 4 each have their own sound, and 5 through 8 share
					// level5. Any other count leaves resId at -1, so nothing plays.
					if (this.lastResult.milestoneCount == 1)
						resId = R.raw.level1;
					else if (this.lastResult.milestoneCount == 2)
						resId = R.raw.level2;
					else if (this.lastResult.milestoneCount == 3)
						resId = R.raw.level3;
					else if (this.lastResult.milestoneCount == 4)
						resId = R.raw.level4;
					else if ((this.lastResult.milestoneCount == 5) || (this.lastResult.milestoneCount == 6) || (this.lastResult.milestoneCount == 7) || (this.lastResult.milestoneCount == 8))
						resId = R.raw.level5;

					if (resId != -1) {
						MediaManager.stopAll();
						MediaManager.play(resId, this);
					}

					return;
				}

				if (this.lastResult.nextState == 3) {
					// Refresh the status views
					prepareView(true);
					// If the level has upgraded then move to Level Activity
					GameManager.log("Questivity", "myClickHandler: nextState is NEWLEVEL");
					Intent i = new Intent(this, LevelActivity.class);
					Bundle extras = new Bundle();
					// LevelActivity receives the new level number under "Level".
					extras.putInt("Level", this.lastResult.level.number);
					i.putExtras(extras);
					startActivity(i);
					MediaManager.stopAll();
					finish();
					return;
				}

				if (this.lastResult.nextState == 4) {
					// The game is over
					GameManager.log("QuestionActivity", "myClickHandler: nextState is GAMEOVER");
					MediaManager.stopAll();
					this.finish();
					// SplashType 1 asks for the game-over splash, and 2 (below) for completion.
					// IsHighscore passes lastResult's flag either way.
					Intent i = new Intent(this, SplashActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("SplashType", 1);
					extras.putBoolean("IsHighscore", this.lastResult.isHighScore);
					i.putExtras(extras);
					startActivity(i);
					return;
				}

				if (this.lastResult.nextState == 5) {
					// The game is completed
					prepareView(true);
					GameManager.log("QuestionActivity", "myClickHandler: nextState is GAMECOMPLETED");
					Intent i = new Intent(this, SplashActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("SplashType", 2);
					extras.putBoolean("IsHighscore", this.lastResult.isHighScore);
					i.putExtras(extras);
					startActivity(i);
					MediaManager.stopAll();
					finish();
					return;
				}

				// Any other state: prepare the next question
				prepareView(false);
			} catch (Exception e) {
				GameManager.log("QuestionActivity.onActivityResult", "Exception " + e.toString() + ", " + e.getStackTrace());
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation a) {
		try {
			GameManager.log("QuestionActivity.onAnimationEnd", "Received animation end for " + a.toString());
			// If the animation is cutAnim1 then set the invisible and clear the animation
			if (cutAnim1 != null)
				if (a == cutAnim1) {
					// The scaled-out button is made invisible, so it stays gone once its animation
					// is cleared.
					answerButton1.clearAnimation();
					answerButton1.setVisibility(View.INVISIBLE);
				}
			if (cutAnim2 != null)
				if (a == cutAnim2) {
					answerButton2.clearAnimation();
					answerButton2.setVisibility(View.INVISIBLE);
				}
			if (cutAnim3 != null)
				if (a == cutAnim3) {
					answerButton3.clearAnimation();
					answerButton3.setVisibility(View.INVISIBLE);
				}
			if (cutAnim4 != null)
				if (a == cutAnim4) {
					answerButton4.clearAnimation();
					answerButton4.setVisibility(View.INVISIBLE);
				}
			// If the animation is questionAnim then show the first answer
			if (a == questionAnim) {
				// Answer 1 becomes visible only now; prepareView left it invisible so it can fade
				// in.
				questionText.clearAnimation();
				answerButton1.setVisibility(View.VISIBLE);
				answerButton1.startAnimation(answerAnim1);
			}
			if (a == answerAnim1) {
				answerButton1.clearAnimation();
				answerButton2.setVisibility(View.VISIBLE);
				answerButton2.startAnimation(answerAnim2);
			}
			if (a == answerAnim2) {
				answerButton2.clearAnimation();
				answerButton3.setVisibility(View.VISIBLE);
				answerButton3.startAnimation(answerAnim3);
			}
			if (a == answerAnim3) {
				answerButton3.clearAnimation();
				answerButton4.setVisibility(View.VISIBLE);
				answerButton4.startAnimation(answerAnim4);
			}
			if (a == answerAnim4) {
				answerButton4.clearAnimation();
				nextButton.setVisibility(View.VISIBLE);
				nextButton.startAnimation(nextAnim);
			}
			// If the animation is nextAnim then animation is complete
			if (a == nextAnim) {
				nextButton.clearAnimation();
				GameManager.log("QuestionActivity.onAnimationEnd", "Setting isLoading to false");
				loading = false;
			}
		} catch (Exception e) {
			GameManager.log("QuestionActivity.onActivityResult", "Exception " + e.toString());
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
		// Ignore call
	}

	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);
			GameManager.log("onCreate", "Setting isLoading to true");
			loading = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.questionactivity);
			// Get the configuration load from GameManager
			this.quiz = GameManager.getServer();
			this.lastResult = this.quiz.getState();
			/*
			 * Slide in transition
			 */
			overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
			/*
			 * Change the volume of the mediaplayer
			 */
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			/*
			 * Load the banner ad
			 */
			loadAd();
			/*
			 * Link the View Variables to the Visuals
			 */
			// Question Views
			questionText = (TextView) findViewById(R.id.textQuestion);
			answerGroup = (RadioGroup) findViewById(R.id.radioGroup1);
			answerButton1 = (RadioButton) findViewById(R.id.radioButton1);
			answerButton2 = (RadioButton) findViewById(R.id.radioButton2);
			answerButton3 = (RadioButton) findViewById(R.id.radioButton3);
			answerButton4 = (RadioButton) findViewById(R.id.radioButton4);
			levelText = (TextView) findViewById(R.id.textLevel);
			lifeBall1 = (ImageView) findViewById(R.id.imageBall1);
			lifeBall2 = (ImageView) findViewById(R.id.imageBall2);
			lifeBall3 = (ImageView) findViewById(R.id.imageBall3);
			nextButton = (Button) findViewById(R.id.buttonNext);
			cutButton1 = (ImageButton) findViewById(R.id.buttonCut1);
			cutButton2 = (ImageButton) findViewById(R.id.buttonCut2);
			cutButton3 = (ImageButton) findViewById(R.id.buttonCut3);
			// Activate View
			prepareView(false);
		} catch (Exception e) {
			GameManager.log("QuestionActivity.onCreate", "Exception " + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
}
