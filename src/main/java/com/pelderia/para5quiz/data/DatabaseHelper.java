package com.pelderia.para5quiz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt db.db from the assets folder and copies it again whenever the stored "db_ver"
 * preference differs from 8.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	boolean skipCheck = false;

	// The Android's default system path of your application database.
	private static String databasePath = "/data/data/com.pelderia.para5quiz/databases/";

	private Context context;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public DatabaseHelper(Context context) {

		// Version 8 must match the value compared and stored under "db_ver". Otherwise the
		// database is deleted and copied again on every start.
		super(context, "db.db", null,
				8);
		this.context = context;
		databasePath = context.getDatabasePath("db.db").getParent() + "/";

		// The copy happens during construction, before any caller opens the database.
		initialize();

	}

	/**
	 * Uses context to verify if the database does exist.
	 * 
	 * @return true if exists, false otherwise.
	 */
	private boolean checkDatabase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = databasePath + "db.db";

			GameManager.log("mySQLiteHelper.checkDataBase", "Attempting to open database at "
					+ myPath);

			// Existence is tested by opening the file read-only. Any SQLiteException counts as
			// missing.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			GameManager.log("mySQLiteHelper.checkDataBase", "Attempting to close database at "
					+ myPath);
			checkDB.close();
			GameManager.log("mySQLiteHelper.checkDataBase", "Returning true");
			return true;
		} catch (SQLiteException e) {

			// database doesn't exist yet.
			GameManager.log("mySQLiteHelper.checkDataBase", e.toString());
			e.printStackTrace();
		}

		GameManager.log("mySQLiteHelper.checkDataBase", "Returning false");
		return false;

	}

	/**
	 * onCreate and onUpgrade stay empty because the schema comes from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream
	 */
	private void copyDatabase() throws IOException {

		InputStream myInput = context.getAssets().open(
				"db.db");

		String outFileName = databasePath + "db.db";

		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams, also when the copy fails
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}

	}

	private void initialize() {

		if (checkDatabase()) {
			// A missing preference reads as 1, so the database is treated as outdated.
			int db_version = PreferenceManager.getDefaultSharedPreferences(
					context).getInt("db_ver", 1);

			if (8 != db_version) {
				// A failed delete is only logged. The check below then still finds the file, so no
				// copy happens.
				if (!this.context.getDatabasePath(
						databasePath + "db.db").delete()) {
					GameManager.log("MySQLiteHelper.initialize()",
							"Unable to delete old database");
				}
			}
		}
		if (!checkDatabase()) {
			try {
				createDatabase();
			} catch (Exception e) {
				GameManager.log("MySQLiteHelper.initialize()", "Unable to create new database");
			}
		}
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */
	public void createDatabase() {
		boolean dbExist;

		// skipCheck forces a copy even when the file exists.
		if (this.skipCheck) {
			dbExist = false;
		} else {
			GameManager.log("MySQLiteHelper", "Invoking checkDataBase()");
			dbExist = checkDatabase();
		}

		if (dbExist) {
			// do nothing - database already exist
			GameManager.log("MySQLiteHelper",
					"createDatabase detected that DB exists and will do nothing.");
		} else {
			GameManager.log("MySQLiteHelper",
					"createDatabase detected that DB does not exist.");
			try {

				// By calling this method and empty database will be created
				// into the default system path
				// of your application so we are gonna be able to overwrite that
				// database with our database.
				this.getReadableDatabase();
				// Closed again, so that no open connection refers to the file the copy replaces.
				this.close();
				GameManager.log("MySQLiteHelper", "getReadableDatabase invoked successfully.");
			} catch (Exception e) {
				GameManager.log("MySQLiteHelper", e.getMessage());
			}

			try {

				copyDatabase();
				GameManager.log("MySQLiteHelper", "copyDatabase invoked successfully.");

				// Store database version so that when we upgrade, we can
				// recopy the database.
				SharedPreferences.Editor spEdit = PreferenceManager
						.getDefaultSharedPreferences(context).edit();
				// The version is stored only after a successful copy, so a failed copy is retried
				// on the next construction.
				spEdit.putInt("db_ver", 8);
				spEdit.commit();

			} catch (IOException e) {

				GameManager.log("MySQLiteHelper", "copyDatabase ERROR: " + e.toString());
				e.printStackTrace();
				// Error is not an Exception, so it escapes the catch in initialize and the
				// constructor fails.
				throw new Error("Error copying database");

			}
		}

	}

}
