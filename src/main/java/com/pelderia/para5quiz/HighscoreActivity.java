/*
 * Shows the highscore list and reloads it from the server. refreshList draws whatever
 * GameManager.server.getHighscores returns at that moment. loadHighscores(handler) asks for fresh
 * data and reports back with a message whose what is 1. Its "response" int picks a success or
 * failure toast, and then the list is redrawn. onCreate draws the cached data first and then
 * starts the load and the music.
 */
package com.pelderia.para5quiz;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelderia.para5quiz.data.CompletionListener;
import com.pelderia.para5quiz.data.GameManager;
import com.pelderia.para5quiz.data.HighScore;
import com.pelderia.para5quiz.data.HighscoreAdapter;
import com.pelderia.para5quiz.data.MediaManager;

public class HighscoreActivity extends ListActivity implements CompletionListener {
	/**
	 * Static, so the last loaded array outlives this activity. The initial three-slot array is
	 * replaced the first time refreshList runs.
	 */
	static HighScore[] highscores = new HighScore[3];
	
	
	private void refreshList() {		
		// Fill the highscore array
		highscores = GameManager.server.getHighscores();		
		
		// With no data yet, the list shows a single placeholder row instead of staying empty.
		if (highscores == null) { 
			highscores = new HighScore[1];
			highscores[0] = new HighScore(1, "No highscores yet!", "", 0);
		}

        setListAdapter(new HighscoreAdapter(HighscoreActivity.this, highscores));
	}
	
	@Override
	public void onComplete() {
	}
	
	
	// Catches clicks on buttons
	public void myClickHandler(View target) {
	    Intent myIntent;
	    
	    switch(target.getId()) {
		    // Come back to the menu activity
        	case R.id.buttonMenu:
        		myIntent = new Intent(this, QuizActivity.class);
        	    this.startActivity(myIntent);
        	    // Music is stopped only on this path; Back leaves it playing.
        	    MediaManager.stopAll();
        	    finish();
        		break;

        	// Refresh
        	case R.id.buttonRefresh:
        		// Load data into list
        		GameManager.server.loadHighscores(handler);
        		// Redraws right away with the cached data. The updated list appears when the
        		// handler receives the what 1 reply and calls refreshList again.
        		refreshList();	
        		break;
	    }
    }
	
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only logged, so the screen may stay partly set up with no
		// error shown.
		try{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.highscoreactivity);
	        overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
	        	        
	        refreshList();

	        // Load high scores
			GameManager.server.loadHighscores(handler);

	        MediaManager.play(R.raw.highscores, this);
	        

    		GameManager.log("ad", "Loading ad");
		} catch(Exception e) {
			GameManager.log("HighscoreActivity.onCreate", "Exception " + e.toString());
		}
    }
	
	
	/**
	 * Created while the activity is built, so it runs on the main thread. That lets it show toasts
	 * and replace the list adapter.
	 */
	private Handler handler = new Handler() {
	    // Create handleMessage function
	    public void handleMessage(Message msg) {

	    	try{
		    	// Process incoming messages here
		        super.handleMessage(msg);
		        
		        switch(msg.what) {
			        case 1:
			        	// Response from loadHighscores
			        	GameManager.log("HighscoreActivity.messageHandler", "Got call for msg.what=" + msg.what + " with msg=" + msg.toString() + ", msgdata=" + msg.getData().toString());
			        	
			        	// Parse server response
			        	int iResponse = msg.getData().getInt("response");
			        	
			        	// A response of 2 means success, and 1 or 3 mean failure. Any other value
			        	// shows no toast, but the list is still redrawn below.
			        	if (iResponse == 2) {
			        		// Refresh succeeded
			        		// Show a notice
				        	String warningText = HighscoreActivity.this.getString(R.string.HighScoreActivity_refresh_success);
	    	            	Toast warningToast = Toast.makeText(getBaseContext(), warningText, Toast.LENGTH_LONG);
	    	            	warningToast.show();
			        	} else if (iResponse == 1 || iResponse == 3) {
			        		// Something went wrong
			        		// Show a warning
				        	String warningText = HighscoreActivity.this.getString(R.string.HighScoreActivity_refresh_fail);
	    	            	Toast warningToast = Toast.makeText(getBaseContext(), warningText, Toast.LENGTH_LONG);
	    	            	warningToast.show();
			        	}
			        	
			        	refreshList();				        	
			        	
			        	break;

			        default:
			            break;
		        }
	    	} catch(Exception e) {
				GameManager.log("HighscoreActivity.messageHandler", "Exception " + e.toString());		
	    	}
	    }	            
	};	
}
