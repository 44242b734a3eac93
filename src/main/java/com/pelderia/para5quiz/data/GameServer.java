package com.pelderia.para5quiz.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Random;

/**
 * {@link GameServer} is the game's primary engine.<br /><br />
 * {@link GameServer} keeps the game's state, queries the database and 
 * handles the queries from the Game's Activities.<br /><br />
 * {@link GameServer} also uses {@link ScoreSynchronizer} for getting 
 * updates to highscores.
 */
public class GameServer 
{
	GameState state;
	ArrayList<Question> questions;
	ArrayList<Answer> answers, remainingAnswers;
	Question currentQuestion;

	Context context;
	DataSource dataSource;
	
	/**
	 * Added for each correct answer, so seven correct answers score 700.
	 */
	public static int pointsPerAnswer = 100;
	
	/**
	 * 1-based number of the current question within the level; questions.get(questionId - 1) is
	 * the current one.
	 */
	int questionId = 1;
	
	public GameServer (Context c)
	{
		this.context = c;
		GameManager.log("GameServer", "Creating DataSource...");
		dataSource = new DataSource(context);
		GameManager.log("GameServer", "Opening Database...");
		dataSource.openDatabase();
	}
	
	public ArrayList<Level> getLevels()
	{
		return dataSource.getLevels();
	}

	
	/**
	 * selectQuestions selects questions from the queried result 
	 * depending on the maxQuestions property of the Level associated.<br /> 
	 * Questions not shown yet are preferred; previously shown questions 
	 * only fill up the remaining places.
	 *  
	 * @param levelId
	 * @return
	 */
	private ArrayList<Question> selectQuestions(int levelId) 
	{
		// maxQ is read from state.level, not from levelId, so state must exist first; startGame
		// creates it before calling here.
		GameManager.log("GameServer.getQuestions", "Invoked for level=" + levelId);
		
		int i = 0;
		//Get unshown questions and shuffle 'em
		ArrayList<Question> qNotShown = dataSource.getQuestions(levelId, false);
		qNotShown = Utils.shuffle(qNotShown);
		
		//Get shown questions and shuffle 'em
		ArrayList<Question> qShown = dataSource.getQuestions(levelId, true);
		qShown = Utils.shuffle(qShown);
		
		//Store the selected questions
		ArrayList<Question> qResult = new ArrayList<Question>();

		
		//maximum number of question count for each level
		int maxQ = state.level.maxQuestions;
		
		int finalNotShown, finalShown, needed = 0;
		
		GameManager.log("GameServer.getQuestions", "Sizes: qNotShown=" + (qNotShown == null ? 0 : qNotShown.size()) + ", qShown=" + (qShown == null ? 0 : qShown.size()) + ", maxQ=" + maxQ + " for level=" + levelId);
		
		//STEP 1: Add from unseen questions (visFlag=0)
		//Do not exceed maxQ
		if (qNotShown != null)
		{
			for (i = 0;((i < qNotShown.size()) && (i < maxQ)); i++)
			{
				qResult.add(qNotShown.get(i));
			}
		}
		//i now holds number of questions added to qResult
		
		finalNotShown = i;
		// For example, maxQ 10 with 4 unshown and 20 shown questions takes all 4 unshown, then
		// needed is 6 and the first 6 shuffled shown ones fill up.
		needed = maxQ - i;
		GameManager.log("GameServer.getQuestions", "Adding from qNotShown ended with i=" + i + " and so we need " + needed + " more questions.");
		
		
		
		//STEP 2: Add from previously seen questions (i.e. visFlag=-1)
		int j = 0;
		if (qShown != null)
		{
			for (j = 0; ((j < qShown.size()) && (j < needed)); j++)
			{
				qResult.add(qShown.get(j));
			}
		}
		
		GameManager.log("GameServer.getQuestions", "Adding from qNotShown ended with j=" + j);

		finalShown = j;
		
		//The sum of the above is the final qResult
		if ((finalNotShown + finalShown) < maxQ)
		{
			GameManager.log("GameServer.getQuestions", "Found " + (finalNotShown + finalShown) + " questions instead of required amount of " + maxQ + ", (max questions of level " + levelId + ")");
		}

		GameManager.log("GameServer.getQuestions", "qResult size=" + qResult.size());
		// This can hold fewer than maxQ questions. loadCurrentQuestion indexes it up to
		// maxQuestions - 1, so each level needs at least that many questions in total.
		return qResult;
	}
	
	private void recordHighscore ()
	{
		//Scan highscores to check if score for the user is above any of the existing records
		HighScore[] hss = dataSource.getHighscores(300);
		// getHighscores(300) leaves unused slots null, so the last non-null index holds the lowest
		// valid score. -1 means there is no valid highscore.
		int minHKey = -1;

		GameManager.log("GameServer.handleHighscore", "Received call");
		//No highscores at all leave minHKey at -1
		for (int i = 299; hss != null && i >= 0; i--)
		{
			if (hss[i] == null)
			{
				GameManager.log("GameServer.handleHighscore", "Item at " + i + " is null");
				continue;
			}
			else
			{
				minHKey = i;
				GameManager.log("GameServer.handleHighscore", hss.toString());
				break;
			}
		}

		// Index 299 set means all 300 slots are filled, so the player must at least equal the
		// lowest score. Otherwise any positive score qualifies. Zero points never does.
		if (minHKey != -1 && minHKey >= 299)
		{
			GameManager.log("GameServer.handleHighscore", "Item at " + minHKey + " is " + hss[minHKey].toString()); 
			//The highscore table is full, so the player needs at least 
			//the points of the lowest record
			GameManager.log("GameServer.handleHighscore", "Player's points=" + state.points); 

			if (hss[minHKey].score <= state.points && state.points > 0)
			{
				state.isHighScore = true; 
			}
			else
			{
				state.isHighScore = false;
			}
		}
		else
		{
			//highscore table is not full
			if (state.points > 0)
			{
				state.isHighScore = true;
			}
			else
			{
				state.isHighScore = false;					
			}
		}
		GameManager.log("GameServer.handleHighscore", "Setting isHighScore=" + state.isHighScore); 
	}
	
	private void loadCurrentQuestion ()
	{
		//Obtain the selected level details and assign to local object
		GameManager.log("GameServer", "Querying Level with ID=" + state.level.id);
		// Reloads the level by id because submitAnswer may have just incremented state.level.id.
		state.level = dataSource.getLevel(state.level.id);

		//Obtain the selected question details and assign to local object
		GameManager.log("GameServer", "Querying Question with ID=" + (questionId - 1));
		currentQuestion = questions.get(questionId - 1);
	}
	
	/**
	 * Marks the questions handed out so far as shown, so that 
	 * selectQuestions prefers other questions next time.
	 * When no question of the level is left unshown, all questions 
	 * of the level are marked as unshown again.
	 * @param levelId The Level Id of the questions
	 * @param upto Update questions upto and including this index
	 * @param questions The questions handed out
	 */
	private void markQuestionsShown(int levelId, int upto, ArrayList<Question> questions)
	{
		//Flag each used question as shown
		for (int i = 0; i <= upto; i++)
		{
			GameManager.log("GameServer.updateQuestions", "Setting visibility flag on question '" + questions.get(i).text + "'");
			boolean r = dataSource.setQuestionVisibility(questions.get(i), true);
			GameManager.log("GameServer.updateQuestions", "Setting visibility flag on question '" + questions.get(i).text + "' with result=" + r);
		}
		
		//Check if any questions of this level are left unseen (ie., visFlag != -1)
		ArrayList<Question> all = dataSource.getQuestions(levelId, false);
		// Once every question of the level has been shown, all are reset to unshown, so the next
		// round draws from the full set again.
		if (all == null || all.size() == 0)
		{
			GameManager.log("GameServer.updateQuestions", "Setting visibility flag on all questions of level=" + levelId);
			//Mark all questions of the level as unshown again
			dataSource.setLevelVisibility(levelId, false);
		}
		else
		{
			GameManager.log("GameServer.updateQuestions", "NOT setting visibility flag on all questions as there are " + all.size() + " questions not shown yet.");
		}
	}
	


	public ArrayList<Answer> getAnswers()
	{
		// Built once per question. submitAnswer and startGame clear answers so the next question
		// draws anew.
		if (answers == null)
		{
			//Query all answers associated with the question
			ArrayList<Answer> ans = dataSource.getAnswers(currentQuestion.id, currentQuestion.levelId);
			ArrayList<Answer> ans2 = new ArrayList<Answer>();
			Random rg = new Random();
			
			//The question's correct answer number is the 1-based index of the correct answer
			GameManager.log("GameServer", "getAnswers: Index to Correct Answer=" + (currentQuestion.correctAnswer - 1));
			// correctAnswer is a 1-based position, so 3 takes element 2. submitAnswer compares it
			// with answerId, so the correct answer's QAID must equal its position.
			ans2.add(ans.get(currentQuestion.correctAnswer - 1));
			ans.remove(currentQuestion.correctAnswer - 1);
			
			int i1 = 0;
			GameManager.log("GameServer", "getAnswers: Loop start: ans count=" + ans.size() + " ans2 count=" + ans2.size());
			remainingAnswers = new ArrayList<Answer>();
			// Needs at least three wrong answers, since nextInt(0) throws on an empty list. The
			// result holds the correct answer plus three distinct random wrong ones. The wrong
			// ones are also kept in remainingAnswers for the lifelines.
			for (int i = 1; i <=3; i++)
			{
				i1 = rg.nextInt(ans.size());
				ans2.add(ans.get(i1));
				remainingAnswers.add(ans.get(i1));
				ans.remove(i1);
				GameManager.log("GameServer", "getAnswers: Looping: ans count=" + ans.size() + " ans2 count=" + ans2.size() + " i=" + i + " i1=" + i1);
			}
			
			answers = Utils.shuffle(ans2);
		}

		return answers;
	}

	public HighScore[] getHighscores () 
	{
		// Replaces any running game's state and question list with a fresh one and resets
		// questionId to 1.
		this.startGame(1, 1); //Create state for the callers
		HighScore[] hs = dataSource.getHighscores(300);
		return hs;
	}

	public String  getQuestionText()
	{
		return (questionId + ". " + currentQuestion.text);
	}
	
	public GameState getState()
	{
		return state;
	}

    public void release()
    {
    	dataSource.close();
    	// After release this server cannot query any more; GameManager.shutdown drops it as well.
    	dataSource = null;
    }
	
    /**
     * Called to save current player name and points to database 
     * @param playerName Player name
     * @param city Player's city
     */
	public void submitHighscore(String playerName, String city)
	{
		GameManager.log("GameServer.saveHighscore", "Calling ds.setHighscore with playerName=" + playerName);
		GameManager.log("GameServer.saveHighscore", "Calling ds.setHighscore with points=" + state.points);
		HighScore h = new HighScore(0, playerName, city, state.points);
		dataSource.saveHighscore(h);
	}
	
	/**
	 * @param answer The user selected answer
	 * @return
	 */
	public GameState submitAnswer(Answer answer)
	{
		GameManager.log("GameServer", "setResponse:Got answer " + answer.text  + " to question " + currentQuestion.text);

		if (currentQuestion.correctAnswer == answer.answerId)
		{
			//You got it right
			//Set the response flag, set your nextstate as new question
			//and score some points!
			GameManager.log("GameServer", "setResponse:CORRECT so increment points and set responseState to CORRECT and nextState to NEWQUESTION temporarily");
			state.points += pointsPerAnswer;
			state.responseState = 0; 
			state.nextState = 1;
		}
		else
		{
			//You got it wrong
			//Set the response flag, decrement lives
			//Check if life is over, if so set your nextstate as gameover.
			//Otherwise set nextstate as newquestion, or if 
			//it's time for a milestone, as milestone
			state.lives--;
			GameManager.log("GameServer", "setResponse:WRONG so decrement lives to " + state.lives + " and set responseState to WRONG temporarily and nextState to NEWQUESTION temporarily");
			state.responseState = 1;
			state.nextState = 1;
			
			// Lives start at 2 in startGame, so the second wrong answer ends the game with
			// nextState 4.
			if (state.lives < 1)
			{
				GameManager.log("GameServer", "setResponse:set nextState to GAMEOVER since " + state.lives + " less than 1");
				state.nextState = 4;
				
				//Update visibility flag on the used last questions
				markQuestionsShown(state.level.id, questionId - 1, questions);
				
				//Check whether the score is a highscore
				recordHighscore();

				//Clear variables for next use
				this.answers = null;
				this.remainingAnswers = null;
				
				return state;
			}
		} 

		// Every tenth question (10, 20, ...) becomes a milestone. This is checked before
		// questionId advances.
		if (questionId % 10 == 0)
		{
			state.nextState = 2;
			state.milestoneCount += 1;
		}
	
		questionId++;
		//Clear variables for next use
		this.answers = null;
		this.remainingAnswers = null;
		GameManager.log("GameServer", "setResponse:Incremented questionID to " + questionId);
		// After the increment, questionId - 2 indexes the question just answered. With
		// maxQuestions 10, questionId is 11 and indices 0 to 9 are marked.
		if (questionId > state.level.maxQuestions)
		{
			//Time for new level
			GameManager.log("GameServer", "setResponse:set nextState to NEWLEVEL since questionID exceeds maxQuestions (" + state.level.maxQuestions + ")");
			state.nextState = 3;

			//Update visibility flag on the used last questions
			markQuestionsShown(state.level.id, questionId - 2, questions);
			
			// This changes the current Level object in place; loadCurrentQuestion then reloads it
			// by the new id.
			state.level.id++;
			questionId = 1;
			GameManager.log("GameServer", "setResponse:incremented levelID to " + state.level.id);
			// With LEVELS = 1, finishing the first level always completes the game.
			if (state.level.id > LEVELS)
			{
				GameManager.log("GameServer", "setResponse:set nextState to GAMECOMPLETED since levelID exceeds LEVELS (" + LEVELS + ")");
				state.nextState = 5;

				markQuestionsShown(state.level.id - 1, state.level.maxQuestions - 1, questions);
				recordHighscore();
			}
			else
			{
				GameManager.log("GameServer", "setResponse: Load list of questions for the new level");
				questions = selectQuestions(state.level.id);
				this.loadCurrentQuestion();
			}
		}
		else
		{
			this.loadCurrentQuestion();
		}
		
		return state;
		
	}

	public static final int LEVELS = 1;

	public GameState startGame(int levelId, int seedId)
	{
		GameManager.log("GameServer", "Received startGame call...");
		
		questionId = 1; //Always start with first question when we receive a startgame call
		//Drop the answers of any earlier question
		this.answers = null;
		this.remainingAnswers = null;

		GameManager.log("GameServer", "Querying Level...");
		Level level = dataSource.getLevel(seedId);
		
		//Create a reusable state object that will be accessible to the components 
		GameManager.log("GameServer", "Creating GameState...");
		// Starts with 0 points, 2 lives, nextState 3, responseState 0 and all three lifelines
		// available.
		state = new GameState(level, 0, 2, 3, 0, true, true, true);
		
		//Obtain the selected level's questions and filter based on maxquestions given in level definition
		GameManager.log("GameServer", "Querying Questions...");
		questions = selectQuestions(seedId);
		// The level must yield at least one question, or get(0) throws.
		currentQuestion = questions.get(questionId - 1);

		return state;
	}

	public void loadHighscores (Handler myHandler) 
	{
		// Uses the same limit of 300 that recordHighscore reads back.
		ScoreSynchronizer.synchronize(new PhpHelper(), dataSource, 300, myHandler);
	}
	
	/**
	 * Uses a lifeline, if still available, and returns that many 
	 * randomly picked wrong answers.
	 * @param lifelineId -1, -2 or -3 for lifeline 1, 2 or 3
	 * @return the picked wrong answers, or null if there are none
	 */
	public ArrayList<Answer> pickHintAnswers (int lifelineId)
	{
		// remainingAnswers is only set by getAnswers, so that must run for the current question
		// first.
		ArrayList<Answer> hintAnswers;
		Random rg;
		
		// count stays 0 for an unknown id or a lifeline already used, and then null is returned
		// with nothing changed.
		int count = 0;
		int i = 1, i1 = 0;

		//Check if lifeline is available and decide the count of hint returned answers
		if (lifelineId == -1 && state.canUseLifeline1)
		{
			state.canUseLifeline1 = false;
			count = 1;
		}
		else if (lifelineId == -2 && state.canUseLifeline2)
		{
			state.canUseLifeline2 = false;
			count = 2;
		}
		else if (lifelineId == -3 && state.canUseLifeline3)
		{
			state.canUseLifeline3 = false;
			count = 3;
		}
		
		// Clamped because an earlier lifeline on this question may have removed answers. Lifeline
		// 3 after lifeline 2 finds one answer left and returns only that one.
		if (count > remainingAnswers.size())
		{
			count = remainingAnswers.size();
		}
		//Return remainingAnswers, excluding correct answer as per the lifeline counter count
		
		hintAnswers = new ArrayList<Answer>();
		rg = new Random();

		
		for (i = 1; i <= count; i++)
		{
			i1 = rg.nextInt(remainingAnswers.size());
			hintAnswers.add(remainingAnswers.get(i1));
			// Removed so a later lifeline on the same question never hints the same answer twice.
			remainingAnswers.remove(i1);
		}	
		
		if (hintAnswers.size() < 1)
		{
			return null;
		}
		else
		{
			return hintAnswers;
		}
	}

	
}
