/*
 * Shows a static instructions screen whose three cut buttons are disabled. The menu button and
 * Back both return to QuizActivity.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelderia.para5quiz.data.MediaManager;

public class HowToPlayActivity extends Activity {
	ImageButton cutButton1;
	ImageButton cutButton2;
	ImageButton cutButton3;
	
	
	public void myClickHandler(View target) {
	    Intent myIntent;
	    
	    switch(target.getId()) {
		    // Come back to the menu activity
        	case R.id.buttonMenu:
        		myIntent = new Intent(this, QuizActivity.class);
        	    this.startActivity(myIntent);
        	    finish();
        		break;
	    }	    
    }
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // super already finishes this activity. The menu is still started explicitly here, and all
        // media is stopped, which the menu button does not do.
        Intent myIntent = new Intent(this, QuizActivity.class);
	    this.startActivity(myIntent);
	    MediaManager.stopAll();
	    finish();
    }
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtoplay);
        
        cutButton1 = (ImageButton) findViewById(R.id.buttonCut1);
        cutButton2 = (ImageButton) findViewById(R.id.buttonCut2);
        cutButton3 = (ImageButton) findViewById(R.id.buttonCut3);

        // The buttons are only for display and are disabled so tapping them does nothing.
        cutButton1.setEnabled(false);
        cutButton2.setEnabled(false);
        cutButton3.setEnabled(false);
    }
}
