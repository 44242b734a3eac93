package com.pelderia.para5quiz.data;

import android.content.Context;

public class GameManager
{
	/**
	 * One instance per process. It is null until initialize and again after shutdown.
	 */
	public static GameServer gs; 
	
	public static void initialize(Context c)
	{
		GameManager.log("GameManager", "Received Initialize call");
		// Repeated calls keep the existing server, so only the first Context passed is used.
		if (gs == null)
		{
			GameManager.log("GameManager", "GameManager.gs is null, creating new");
			gs = new GameServer(c);
			GameManager.log("GameManager", "Successfully initialized");
		}
	}
	
	//Logging is disabled
	public static void log(String tag, String message)
	{
	}
	
	public static void shutdown()
	{
		if (gs != null)
		{
			gs.release();
			// Cleared so a later initialize builds a new server with a freshly opened database.
			gs = null;
		}
	}
	
	public static GameServer getServer()
	{
		return gs;
	}

	
}
