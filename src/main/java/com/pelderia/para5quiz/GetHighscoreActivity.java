/*
 * Collects a player name and city, checks them, submits them as a highscore through
 * GameManager.server, then opens HighscoreActivity and finishes itself. Skip opens the list
 * without submitting anything. Back is disabled, so only the two buttons leave this screen.
 * onCreate binds the two input fields that the click handler reads, so it must run before any
 * click.
 */
package com.pelderia.para5quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.Utils;

public class GetHighscoreActivity extends Activity {
	/**
	 * Bound in onCreate and read only when OK is pressed.
	 */
	EditText nameInput;
	EditText cityInput;
	
	
	// Catches clicks to menu buttons
	public void myClickHandler(View target) {
	    Intent myIntent;
	    
	    switch(target.getId()) {
        	case R.id.buttonOk:
        		// User pressed OK
        		String playerName = Utils.trimString(nameInput.getText().toString());
        		String playerCity = Utils.trimString(cityInput.getText().toString());
        		
        		GameManager.log("GetHighscoreActivity.myClickHandler", "playerName=" + playerName);
        		GameManager.log("GetHighscoreActivity.myClickHandler", "playerCity=" + playerCity);
        		
        		// A name or city that is empty after trimming fails here, and the return keeps the
        		// user on this screen with their input still in place.
        		if (playerName == null || "".equals(playerName) || playerCity == null || "".equals(playerCity)) {
            		// User didn't enter anything
        			// Show a warning
        			String warningText = this.getString(R.string.getHighscoreActivity_warning_text);
	            	Toast warningToast = Toast.makeText(getBaseContext(), warningText, Toast.LENGTH_LONG);
	            	warningToast.show();
	            	return;
	            } else {
            		// User entered both name and city
            		if (playerName != null && playerName.length() > 30) {
            			// Show a warning
	                	Toast warningToast = Toast.makeText(getBaseContext(), "Player name cannot exceed 30 characters. Please try again.", Toast.LENGTH_LONG);
	                	warningToast.show();
	                	return;
        			} else if (playerCity != null && playerCity.length() > 30) {
        				// Show a warning
	                	Toast warningToast = Toast.makeText(getBaseContext(), "Player message cannot exceed 30 characters. Please try again.", Toast.LENGTH_LONG);
	                	warningToast.show();
	                	return;
        			} else {
        				// The entry is submitted before the list screen opens, and finish() keeps
        				// this form off the back stack, so Back on the list cannot bring it up
        				// again.
        				GameManager.server.submitHighscore(playerName, playerCity);
		        		myIntent = new Intent(this, HighscoreActivity.class);
		        	    this.startActivity(myIntent);
		        	    finish();
        			}
            	}
	    		
        		break;

        	case R.id.buttonSkip:
        		myIntent = new Intent(this, HighscoreActivity.class);
        	    this.startActivity(myIntent);
        	    finish();
        		break;
	    }
    }
		
	
	/**
	 * Not calling super makes Back do nothing here.
	 */
	@Override
    public void onBackPressed() {
        // Disable back button
       return ;
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gethighscoreactivity);
        overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
        
        nameInput = (EditText) findViewById(R.id.editFullName);
        cityInput = (EditText) findViewById(R.id.editCity);
    }
}
