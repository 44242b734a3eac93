/*
 * Shows the result of an answer from the "ResponseState" and "NextState" extras, with a matching
 * image, text and sound. When playback completes, or on any touch, it returns RESULT_OK and closes
 * with an exit animation that depends on whether the answer was correct.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.MediaManager;

public class NotificationActivity extends Activity implements CompletionListener {

	/**
	 * Animation resource used when closing. It stays 0, meaning no exit animation, when the
	 * "ResponseState" extra is absent.
	 */
	int exitAnimation;
	
	
	private void finishWithResult() {
		try{
			// The result is set before finish() so the caller receives RESULT_OK. The transition
			// override has to follow finish() to take effect.
			setResult(RESULT_OK);
			finish(); 
			overridePendingTransition(0, exitAnimation);
		} catch (Exception e) {
			GameManager.log("NotificationActivity.finishFinalt", "Exception " + e.toString());
		}
	}

	
	/**
	 * This activity is passed to MediaManager.play, so the screen closes on its own once this
	 * callback fires.
	 */
	@Override
	public void onComplete() {
		finishWithResult();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);	
			setContentView(R.layout.notificationactivity);

	        ImageView myImage = (ImageView) findViewById(R.id.image);
	        TextView myText = (TextView) findViewById(R.id.text);
	        
	        if (this.getIntent().hasExtra("ResponseState")) {
		    	// Set image and text based on notification type
	        	int responseState = this.getIntent().getExtras().getInt("ResponseState");
	        	// Bundle.getInt returns 0 when "NextState" is absent, which selects the plain
	        	// correct image.
	        	int nextState = this.getIntent().getExtras().getInt("NextState");
	        
	        	// Only 0 counts as correct; any other value shows the wrong-answer screen.
	        	if (responseState == 0) {
			        if (nextState == 2) {
			        	myImage.setImageResource(R.drawable.f001eight);	
			        	myText.setText(R.string.NotificationActivity_correcteight_text);
			        } else {
			        	// Change image
			    	    myImage.setImageResource(R.drawable.f001);
			        	myText.setText(R.string.NotificationActivity_correct_text);
			        }
			        
			        exitAnimation = R.anim.disappear_top_center;
			        
			        // Play audio
			        MediaManager.play(R.raw.right, this);
	        	} else {
			        myImage.setImageResource(R.drawable.f001);
			        myText.setText(R.string.NotificationActivity_wrong_text);
			        
			        exitAnimation = R.anim.disappear_top_right;
			        
					// Play notification sound
					MediaManager.play(R.raw.wrong, this);
	        	}
	        }
		} catch(Exception e) {
			GameManager.log("NotificationActivity.onCreate", "Exception " + e.toString());
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch closes the screen early, without waiting for the sound.
		finishWithResult();
	    return true;
	}
}
