/*
 * Holds the mutable state of one game, which GameServer.startGame creates and submitAnswer,
 * pickHintAnswers and recordHighscore then change in place, so callers holding the returned object
 * see each update.
 */
package com.pelderia.para5quiz.data;

//Constructor is only for use by GameServer
public class GameState
{
	public Level level; //Current level

	public int points;

	public int milestoneCount;

	/**
	 * Drops by one on each wrong answer; below 1 the game ends.
	 */
	public int lives;
	
	/**
	 * 0 - Correct
	 * 1 - Wrong
	 */
	public int responseState, nextState;
	public boolean isHighScore = false;
	/**
	 * Each flag is cleared once its lifeline is used.
	 */
	public boolean canUseLifeline1, canUseLifeline2, canUseLifeline3;
	
	GameState(Level l, int points, int lives, int nextState, int respState, boolean lifeline1, boolean lifeline2, boolean lifeline3)
	{
		this.level = l;
		this.points = points;
		this.lives = lives;
		this.nextState = nextState;
		this.responseState = respState;
		this.canUseLifeline1 = lifeline1;
		this.canUseLifeline2 = lifeline2;
		this.canUseLifeline3 = lifeline3;
		// submitAnswer adds one on every tenth question.
		this.milestoneCount = 1; //Not Zero :)
	}
	
}
