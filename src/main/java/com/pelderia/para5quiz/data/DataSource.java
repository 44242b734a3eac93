package com.pelderia.para5quiz.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * {@link DataSource} is created at application start and kept alive throughout, 
 * to be destroyed at application end.<br /><br />
 * {@link DataSource} uses {@link DatabaseHelper} class to open and manage the 
 * application's database file.<br /><br />
 * {@link DataSource} exports service APIs to {@link GameServer} for getting 
 * {@link HighScore}s, {@link Question}s & {@link Answer}s.<br/><br/>
 * {@link DataSource} also exports APIs to the default Highscore handler in the 
 * application for setting a new {@link HighScore} or selectively getting them.
 * 
 */
public class DataSource 
{
	/**
	 * Stays false unless set before openDatabase; only then does the helper's createDatabase run
	 * first.
	 */
	boolean needsCreate = false;
	private DatabaseHelper dbHelper;
	/**
	 * Null until openDatabase, and every query method below needs it open.
	 */
	private SQLiteDatabase database;
		
	public DataSource(Context context)
	{
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Close database file and free resources.
	 */
	public void close() 
	{
		dbHelper.close();
	}

	/**
	 * Removes every row of F1021. Returns 0 on success, or -1 if the statement throws.
	 */
	public int clearHighscores()
	{
		int retval = 0;
		
		try 
		{
			//Delete all highscore records
			database.execSQL("DELETE FROM F1021;");
		} 
		catch (Exception e) 
		{
			GameManager.log("DataSource.deleteHighscores", "Exception=" + e.toString() + ", " + e.getMessage());
			retval = -1;
		}
		
		return retval;
	}
	
	
	/**
	 * {@link deleteHighscore} deletes all highscore records matching player name, city and points. 
	 * @param nickName
	 * @param cityCountry
	 * @param points
	 * @return 0 on success, else -1
	 */
	public int deleteHighscore(String nickName, String cityCountry, int points)
	{
		int retval = 0;
		
		try 
		{
			// Only rows equal in all three fields match, so one player and city can keep several
			// rows with different points.
			String where = "SCDSC=? AND SCCITY=? AND SCPNT=?";
			
			String whereArgs[] = { nickName, cityCountry, "" + points };
			
			database.delete("F1021", where, whereArgs);
		} 
		catch (Exception e) 
		{
			GameManager.log("DataSource.deleteHighscores", "Exception=" + e.toString() + ", " + e.getMessage());
			retval = -1;
		}
		
		return retval;
	}
	
	/**
	 * Get the answers of a question
	 * @param questionId
	 * @param dbIndex
	 * @return the answers, or null if there are none
	 */
	public ArrayList<Answer> getAnswers(int questionId, int dbIndex)
	{
		Cursor cursor = null;
		ArrayList<Answer> answers = null;
		
		// Rows come in the table's own order. GameServer.getAnswers treats correctAnswer as a
		// 1-based position in this list.
		String query = "SELECT _ID,1,QAQID,QAID,QADSC FROM F1011 WHERE QAQID=" + questionId + ";";
		GameManager.log("DataSource", "GetAnswers:" + query);
        
		cursor = database.rawQuery(query, null);
		
		//Collect all the answers of the question
		if (cursor.getCount() > 0)
		{
			answers = new ArrayList<Answer>();
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
				Answer a = new Answer(	cursor.getInt(0), //_ID 
							cursor.getInt(1), //constant 1
							cursor.getInt(2), //QAQID 
							cursor.getInt(3), //QAID
							cursor.getString(4) //QADSC
						   );

				answers.add(a); //insert item

				cursor.moveToNext();
			}
		}

		cursor.close();
		
		return answers;
	}
	

	/**
	 * @param count
	 * @return
	 */
	public HighScore [] getHighscores(int count) 
	{
		// Null if the table is empty or the query throws. Otherwise the array length is always
		// count, filled from index 0 in descending points with null after the last valid row. For
		// example, count 300 with 5 valid rows fills slots 0-4 and leaves 5-299 null.
		HighScore [] retval = null;

		Cursor cursor = null;
		try 
		{
			String query = "SELECT _ID,SCDSC,SCCITY, SCPNT, SCGLOBAL,SCNUM FROM F1021 ORDER BY SCPNT DESC"; 
			
			cursor = database.rawQuery(query, null);

			if (cursor.getCount() > 0) 
			{
				retval = new HighScore[count]; 

				int validIndex = 0; //index in returned results, honoring the *count* parameter
				cursor.moveToFirst();
				while ((cursor.isAfterLast() == false) && (validIndex < count)) 
				{
					HighScore hs = new HighScore(
									cursor.getInt(0),
									cursor.getString(1),
									cursor.getString(2),
									cursor.getInt(3),
									cursor.getInt(4)
									);
					// A row whose stored SCNUM differs from the record's hash is skipped and does
					// not take a slot.
					boolean hashOK = hs.checkHash(cursor.getInt(5));
					if (hashOK)
					{
						retval[validIndex] = hs; //insert item
						validIndex += 1;
					}
					cursor.moveToNext();
				}
			}
			else
			{
				retval = null;
			}
			
			cursor.close();
		} 
		catch (Exception e) 
		{
			GameManager.log("DataSource", "getHighscores: Exception " + e.getMessage());
		}
		
		return retval;
	}
	
	/**
	 * true returns only rows with SCGLOBAL=-1 and false only rows with 0, both by points
	 * descending. The result is null when no row matches. Rows failing the hash check are dropped,
	 * so the list can also be empty.
	 */
	public ArrayList<HighScore> getFilteredHighscores(boolean filterGlobalAndPersonal) 
	{
		//SCGLOBAL=-1 is Global
		int intGlobal = 0;
		if (filterGlobalAndPersonal == true)
		{
			intGlobal = -1;
		}
		
		ArrayList<HighScore> retval = null;

		Cursor cursor = null;
		cursor = database.rawQuery("SELECT _ID,SCDSC,SCCITY, SCPNT, SCGLOBAL, SCNUM FROM F1021 WHERE SCGLOBAL=" + intGlobal + " ORDER BY SCPNT DESC", null);

		if (cursor.getCount() > 0) 
		{
			retval = new ArrayList<HighScore>(); 

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
				HighScore hs = new HighScore(
										cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getInt(3),
										cursor.getInt(4)
										);
				
				boolean hashOK = hs.checkHash(cursor.getInt(5));
				
				if (hashOK)
				{
					retval.add(hs); //insert item
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		return retval;
	}	
	
	/**
	 * @param levelId
	 * @return
	 */
	public Level getLevel(int levelId) 
	{
		String query = "SELECT _ID,LNDSC,LNINFO,LNMAXQ,LNIMG FROM F1001 WHERE _ID=" + levelId;
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		Level l = new Level(
				cursor.getInt(0),
				cursor.getString(1),
				cursor.getString(2),
				cursor.getInt(3),
				cursor.getString(4)
				);
		cursor.close();
		return l;
	}
	
	/**
	 * @return
	 */
	public ArrayList<Level> getLevels() 
	{
		// Returns null, not an empty list, when F1001 has no rows.
		String query = "SELECT _ID,LNDSC,LNINFO,LNMAXQ,LNIMG FROM F1001";
		ArrayList<Level> levels = null;
		Cursor cursor = database.rawQuery(query, null);

		cursor.moveToFirst();
		if (cursor.getCount() > 0)
		{
			levels = new ArrayList<Level>();

			while (cursor.isAfterLast() == false) 
			{
				Level l = new Level(
										cursor.getInt(0),
										cursor.getString(1),
										cursor.getString(2),
										cursor.getInt(3),
										cursor.getString(4)
										);
	
				levels.add(l); //insert item
	
				cursor.moveToNext();
			}
		}
		cursor.close();
		return levels;
	}

	/**
	 * @param levelId
	 * @param show
	 * @return
	 */
	public ArrayList<Question> getQuestions(int levelId, boolean show) 
	{
		// Shown questions carry QMFV=-1 and unshown ones 0, which are queryQuestions' modes 2 and
		// 3.
		return queryQuestions(levelId, show ? 2 : 3); 
	}	
	
	/**
	 * 
	 * @param levelId
	 * @param mode 1=Both shown and unshown questions, 2=Shown questions, otherwise unshown questions
	 * @return
	 */
	private ArrayList<Question> queryQuestions(int levelId, int mode)
	{
		String filter = "0";
		if (mode == 1)
		{
			// QMFV=QMFV is true for every row whose QMFV is not NULL, so mode 1 ignores the flag.
			filter = "QMFV";
		}
		else
		{
			if (mode == 2)
			{
				filter = "-1";
			}
		}
		String query = "SELECT _ID,QMDSC,QMCOR,QMLVL,QMIMG FROM F1010 WHERE QMLVL=" + levelId + " AND QMFV=" + filter + " ORDER BY _ID";
		GameManager.log("DataSource", "GetQuestions:" + query);

		Cursor cursor = database.rawQuery(query, null);

		//Get all the questions
		ArrayList<Question> questions = null; 
		// Null, not an empty list, when the level has no question in the requested state.
		if (cursor.getCount() > 0)
		{
			questions = new ArrayList<Question>();
            
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
				Question q = new Question(	cursor.getInt(0), //_ID 
											cursor.getString(1), //QMDSC
											cursor.getInt(2), //QMCOR
											cursor.getInt(3), //QMLVL
											cursor.getString(4) //QMIMG
										   );

				questions.add(q); //insert item

				cursor.moveToNext();
			}
		}
		cursor.close();
		
		return questions;
	}
	
	/**
	 * Open or create, if necessary, the application's database
	 */
	public void openDatabase() 
	{
		if (needsCreate)
		{
			try 
			{
				dbHelper.createDatabase();
				GameManager.log("DataSource", "Ivoked createDatabase successfully");
			} 
			catch (Exception e) 
			{
				GameManager.log("DataSource", "Exception:" + e.getMessage());	
			}
		}
		GameManager.log("DataSource", "Ivoking getWriteableDatabase");
		database = dbHelper.getWritableDatabase();
	}
    
	/**
	 * Set visibility of all questions of a level
	 * @param levelId
	 * @param fv
	 * @return
	 */
	public boolean setLevelVisibility(int levelId, boolean fv)
	{
		String strFilter = "QMLVL=" + levelId;
		ContentValues args = new ContentValues();
		// -1 marks shown and 0 unshown; selectQuestions relies on exactly these two values.
		args.put("QMFV", fv ? -1 : 0 );
		long result = database.update("F1010", args, strFilter, null);
		
		if (result == -1)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Save highscore to database
	 * @param highScore
	 * @return
	 */
	public int saveHighscore(HighScore highScore)
	{
		return insertHighscore(highScore.name, highScore.city, highScore.score, highScore.global, highScore.hash());
	}

	
	/**
	 * Replaces any matching highscore record with a new one
	 * @param nickName
	 * @param cityCountry
	 * @param points
	 * @param global
	 * @param hashVal
	 * @return -1 if the record was inserted, else 0
	 */
	private int insertHighscore(String nickName, String cityCountry, int points, boolean global, int hashVal)
	{
		// Deleting first keeps at most one row per name, city and points.
		deleteHighscore(nickName, cityCountry, points);
		
		ContentValues cvals = new ContentValues();
		cvals.put("SCDSC", nickName);
		cvals.put("SCPNT", points);
		cvals.put("SCCITY", cityCountry);
		// SCNUM holds the record's hash, and the readers drop any row whose hash no longer
		// matches.
		cvals.put("SCNUM", hashVal);
		
		//SCGLOBAL=-1 is Global
		if (global == true)
		{
			cvals.put("SCGLOBAL", -1);
		}
		else
		{
			cvals.put("SCGLOBAL", 0);
		}

		if ( database.insert("F1021", "SCDSC", cvals) != -1)
		{
			return -1;
		}
		else
			return 0;
	}
	
	/**
	 * @param q
	 * @param show
	 * @return
	 */
	public boolean setQuestionVisibility(Question q, boolean show)
	{
		String strFilter = "_ID=" + q.id;
		ContentValues args = new ContentValues();
		args.put("QMFV", show ? -1 : 0 );
		long result = database.update("F1010", args, strFilter, null);
		
		if (result == -1)
		{
			return false;
		}
		
		return true;
	}
}
