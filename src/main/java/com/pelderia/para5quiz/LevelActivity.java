/*
 * Shows a level's intro before its questions. It reads the level number from the "Level" extra
 * (default 1) and looks up that Level in the server's list. It shows the level's number, title and
 * info, calls GameManager.startLevel, and plays that level's track. A background thread waits one
 * second and then posts message 1, which fades in the continue button. A click then finishes this
 * screen and opens QuestionActivity with the same level number.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.Level;
import com.pelderia.para5quiz.data.MediaManager;

import java.util.ArrayList;

public class LevelActivity extends Activity implements CompletionListener{
	/**
	 * 1-based; the levels list is indexed with level - 1.
	 */
	private int level = 1;
	private ArrayList<Level> levels;
	private Button continueButton;
	private TextView titleView;
	private TextView infoView;
	
	/**
	 * Passed to MediaManager.play. onComplete does nothing, so the end of the track has no effect.
	 */
	private final CompletionListener callback = this;
	
	
	@Override
	public void onComplete() {
		// Do nothing
	}	
	
	
	private void startQuestion() {
		// Leave level activity and move to question activity
		finish();
		Intent myIntent = new Intent();
	    myIntent.setClass(this, QuestionActivity.class);
	    
	    Bundle bundle = new Bundle();
        // Same key that onCreate reads, so the level number passes through unchanged.
        bundle.putInt("Level", level);
        myIntent.putExtras(bundle);
        
	    this.startActivity(myIntent);
	}
	

	public void myClickHandler(View target) {	  	
		GameManager.log("LevelActivity.myClickHandler", "Called by View=" + target.toString());
	    startQuestion();
	}	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.levelactivity);
            
        continueButton = (Button) findViewById(R.id.buttonContinue);
        // Hidden until the delayed message arrives, so the user cannot continue during the first
        // second.
        continueButton.setVisibility(View.INVISIBLE);
        overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
        
    	titleView = (TextView) findViewById(R.id.textLevelTitle);
    	infoView = (TextView) findViewById(R.id.textLevelInfo);

    	// Get current level
	    level = 1;
	    
	    if (this.getIntent().hasExtra("Level")) {
	    	level = this.getIntent().getExtras().getInt("Level");
	    }
        
        // Load level data
        levels = GameManager.server.getLevels();        
	    // Level 3 reads index 2. A level below 1 or beyond the list size throws here.
	    Level currentLevel = levels.get(level - 1);

	    // Update view with current level text
        titleView.setText(currentLevel.number + ". " + currentLevel.title);
        infoView.setText(currentLevel.info);
        
        GameManager.startLevel();
        
        // Start music based on number of current level
        int resId = 0;
        
        if (level == 1) {
        	resId = R.raw.level1;
        } else if (level == 2) {
        	resId = R.raw.level2;
        } else if (level == 3) {
        	resId = R.raw.level3;
        } else if (level == 4) {
        	resId = R.raw.level4;
        } else if (level == 5) {
        	resId = R.raw.level5;
        }
        
        MediaManager.play(resId, callback);
        
        // Show continue button after 1 second
        final Handler uiHandler = handler;
        
        // The one-second wait runs off the UI thread. The message is sent even if the sleep is
        // interrupted, so the button still appears.
        new Thread() {
            public void run() {
                // Thread will be terminated automatically at end of run()
                final Message msg = Message.obtain();
                msg.what = 1;
				  
        		try {
    				Thread.sleep(1000);
        		} catch (InterruptedException e) {
    				GameManager.log("LevelActivity.onCreate", "Thread interrupted");
        		}
        		
        		uiHandler.sendMessage(msg);
            }
        }.start();	
    }
	
	
	/**
	 * Bound to the main thread because it is created while the activity is built, so it may change
	 * continueButton directly.
	 */
	private Handler handler = new Handler() {
	    // Create handleMessage function
	    public void handleMessage(Message msg) {
	    	// Process incoming messages here
	        super.handleMessage(msg);
	        
	        switch(msg.what) {
		        // This message is sent by the delay thread started in onCreate
		        case 1:
		        	GameManager.log("QuizActivity.messageHandler", "Got call for msg.what=" + msg.what + " with msg=" + msg.toString() + ", msgdata=" + msg.getData().toString());	
		        	Animation myAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);		            	
		        	continueButton.startAnimation(myAnimation);
		        
		        	// Made visible right after the fade-in starts, so the animation is what brings
		        	// it into view.
		        	continueButton.setVisibility(View.VISIBLE);
		        	break;	
		        
	        }
	    }            
	};	
}
