package com.pelderia.para5quiz.data;

import android.content.Context;

public class GameManager
{
	/**
	 * One instance per process. It is null until initialize and again after shutdown.
	 */
	public static GameServer server; 
	
	public static void initialize(Context c)
	{
		GameManager.log("GameManager", "Received Initialize call");
		// Repeated calls keep the existing server, so only the first Context passed is used.
		if (server == null)
		{
			GameManager.log("GameManager", "GameManager.server is null, creating new");
			server = new GameServer(c);
			GameManager.log("GameManager", "Successfully initialized");
		}
	}
	
	//Logging is disabled
	public static void log(String tag, String message)
	{
	}
	
	public static void shutdown()
	{
		if (server != null)
		{
			server.release();
			// Cleared so a later initialize builds a new server with a freshly opened database.
			server = null;
		}
	}
	
	/**
	 * Called by the level screen. GameServer.submitAnswer has already moved the server to the
	 * new level's first question, so there is nothing left to do here.
	 */
	public static void startLevel()
	{
		GameManager.log("GameManager", "Received startLevel call");
	}
	
	public static GameServer getServer()
	{
		return server;
	}

	
}
