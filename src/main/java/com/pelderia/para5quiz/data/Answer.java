package com.pelderia.para5quiz.data;

/**
 * {@link Answer} represents an answer (answer text, assignment of identifiers) to
 * a {@link Question} in the game.
 * 
 */
public class Answer
{
	public int answerId;
	public String text;
	boolean full = true;

	public Answer (int id, int dbIndex, int qa, int qia, String dsc)
	{
		// answerId holds the QAID column, which submitAnswer compares with the question's
		// correctAnswer.
		this.answerId = qia;
		// full is true for every instance, so "abc" is always stored as "    abc".
		if (full)
		{
			text = "    " + dsc;
		}
		else
		{
			text = dsc;
		}
	}
}
