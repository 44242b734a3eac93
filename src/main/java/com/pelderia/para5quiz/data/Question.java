/*
 * Holds one question's data in public fields that the constructor sets. levelId ties the question
 * to a Level's id, and correctAnswer is compared with an answer's answerId to tell the right
 * answer.
 */
package com.pelderia.para5quiz.data;

/**
 * {@link Question} represents a question (a row of F1010) of a {@link Level}.
 */
public class Question
{
	public int id;
	public String text;
	/**
	 * QAID of the correct {@link Answer}, which is also its 1-based position among the answers.
	 */
	public int correctAnswer;
	public int levelId;

	public Question (int id, String text, int correctAnswer, int levelId, String image)
	{
		this.id = id;
		this.text = text;
		this.correctAnswer = correctAnswer;
		this.levelId = levelId;
	}
}
