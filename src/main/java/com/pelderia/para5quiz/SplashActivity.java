package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.MediaManager;

/**
 * {@link SplashActivity} displays the game's logo and information about the current state.
 */
public class SplashActivity extends Activity  implements CompletionListener {

	Button continueButton;
	Intent intent = new Intent();
	Resources resources;
	/**
	 * Back is ignored, so this screen can only be left through the Continue buttons or onComplete.
	 */
	@Override
	public void onBackPressed() {
	}	
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views, while the loader thread only posts messages.
	 */
	private final Handler handler = new Handler() 
	{
		@Override
        public void handleMessage(Message msg) 
        {
			String text;
			try
			{
				super.handleMessage(msg);
	            
				Bundle b = msg.getData();
				if (b.containsKey("textstatus"))
				{
					text = b.getString("textstatus");
					TextView v = (TextView) findViewById(R.id.textDescription);
					v.setText(text);
				}
	            
				// The loader thread sends what == 3 last, after GameManager and MediaManager are
				// both initialized, so Continue only becomes visible once QuizActivity can use the
				// server.
				if (msg.what == 3)
				{
					//Enable Continue Button
					continueButton = (Button)findViewById(R.id.buttonContinue);
					Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in_slow);
					continueButton.setVisibility(Button.VISIBLE);
					continueButton.startAnimation(anim);
				}
			}
			catch (Exception e)
			{
				GameManager.log("SplashActivity.handleMessage", "Exception " + e.toString());
			}
        }
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window features requested
			// after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.splashactivity);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			// Assign components, attach event handlers
			RelativeLayout splashLayout = (RelativeLayout)findViewById(R.id.splashLayout);
			TextView t = (TextView)findViewById(R.id.textDescription);
			Button continueButton = (Button)findViewById(R.id.buttonContinue);
			Button continueButton2 = (Button)findViewById(R.id.buttonContinue2);
			resources = getResources();
			
			//Get reference to Game Server - it is null until initialized
			//As the class is static, there can be only one instance of this class per process
			GameManager.getServer();
			
			// Target for the startup splash; the game-over and completed branches replace it.
			intent.setClass(this, QuizActivity.class);
			// A missing extra means the startup splash with no high score.
			int splashType = 0; 
			boolean isHighScore = false;
			if (getIntent().hasExtra("SplashType"))
			{
				splashType = getIntent().getExtras().getInt("SplashType");
			}
			if (getIntent().hasExtra("IsHighscore"))
			{
				isHighScore = getIntent().getExtras().getBoolean("IsHighscore");
			}						

			// Load Splash Image and Play Music based on what we need to show
			if (splashType == 0)
			{
				splashLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.spl001low));
				continueButton.setText(R.string.SplashActivity_button_text_splash);
				continueButton.setVisibility(Button.INVISIBLE);
				continueButton2.setVisibility(Button.INVISIBLE);
				t.setVisibility(TextView.VISIBLE);
				// Initialization runs off the main thread. Each step posts its status text, does
				// its work, then sleeps one second so the text stays readable, so Continue appears
				// after at least two seconds.
				Thread th = new Thread() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("textstatus", getString(R.string.SplashActivity_status1_txt));
						msg.setData(b);
						handler.sendMessage(msg);						
												
						GameManager.log("SplashActivity", "Initializing...");
						GameManager.initialize(getBaseContext());
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}						
						
						// ---Message end, begin next---

						msg = Message.obtain();
						msg.what = 2;
						b = new Bundle();
						b.putString("textstatus", getString(R.string.SplashActivity_status2_txt));
						msg.setData(b);
						handler.sendMessage(msg);

						MediaManager.init(getBaseContext());
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}

						// ---Message end, begin next---

						msg = Message.obtain();
						msg.what = 3;
						b = new Bundle();
						b.putString("textstatus", getString(R.string.SplashActivity_status3_txt));
						msg.setData(b);
						handler.sendMessage(msg);
					}
				};
				th.start();
			}
			else
				if (splashType == 1)
				{
					//Game Over
					continueButton.setVisibility(Button.INVISIBLE);
					continueButton2.setVisibility(Button.VISIBLE);
					continueButton2.setText(R.string.SplashActivity_button_text_gameover);
					if (isHighScore)
					{
						intent.setClass(this, GetHighscoreActivity.class);
					}
					else
					{
						intent.setClass(this, HighscoreActivity.class);
					}
					splashLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.govr001low));
					t.setVisibility(TextView.INVISIBLE);						
					MediaManager.play(R.raw.gameover, this);						
				}
				
				if (splashType == 2)
				{
					//Game Completed
					continueButton.setVisibility(Button.INVISIBLE);
					continueButton2.setVisibility(Button.VISIBLE);
					continueButton2.setText(R.string.SplashActivity_button_text_gamecompl);
					if (isHighScore)
					{
						intent.setClass(this, GetHighscoreActivity.class);
					}
					else
					{
						intent.setClass(this, HighscoreActivity.class);
					}
					splashLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.gcomp001low));
					t.setVisibility(TextView.INVISIBLE);						
					MediaManager.play(R.raw.gamecompletion, this);								
				}
				
				
		}
		catch (Exception e)
		{
			GameManager.log("SplashActivity.onCreate", "Exception " + e.toString());
		}		
	}
	
	
	/**
	 * Stops any playing sound before leaving. finish removes the splash from the back stack, so
	 * Back on the next screen does not return here.
	 */
	private void openNextScreen()
	{
		try
		{
			MediaManager.stopCurrent();
			startActivity(intent);
			finish();
		}
		catch (Exception e)
		{
			GameManager.log("SplashActivity.doIntent", "Exception " + e.toString());
		}
	}
	
	/**
	 * Moves on just as the Continue buttons do. This activity is handed to MediaManager.play for
	 * the game-over and completion sounds.
	 */
	@Override
	public void onComplete()
	{
	    openNextScreen();
	    
	}
	

	/**
	 * {@link myClickHandler} is used by the handlers associated with all buttons
	 * (events such as OnClick etc.).<br /><br />
	 * The handler uses {@link intent} to start the {@link QuizActivity} or show 
	 * contents of Highscore table, or get player's nicknama for dding to 
	 * Highscores table depending on flags set during initialization of the 
	 * current Activity.
	 * 
	 */
	public void myClickHandler(View target) {
		// Both buttons lead to the one intent chosen in onCreate.
		switch (target.getId()) {
			case R.id.buttonContinue:
			case R.id.buttonContinue2:
				openNextScreen();

			default:
				break;
		}
	}
}
