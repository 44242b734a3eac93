/*
 * Holds one level's data in public fields that the constructor sets once. Number takes the same
 * value as id, so level 1 has id 1 and number 1.
 */
package com.pelderia.para5quiz.data;

/**
 * {@link Level} represents a level of the game (a row of F1001): its number,
 * title, information text and the number of questions a game asks in it.
 */
public class Level
{
	public int id;
	/**
	 * 1-based number of the level, shown on the level screen.
	 */
	public int number;
	public String title;
	public String info;
	public int maxQuestions;

	public Level (int id, String title, String info, int maxQuestions, String image)
	{
		this.id = id;
		this.number = id;
		this.title = title;
		this.info = info;
		this.maxQuestions = maxQuestions;
	}
}
