/*
 * Holds app-wide constants and static fields for the database handle, screen metrics and storage
 * roots, which other code assigns and reads.
 */
package net.caldetra.mea.settings;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class AppSettings
{
	/**
	 * Evaluated once at class load from the os.name system property.
	 */
	public static final boolean isBlackBerryOS = System.getProperty("os.name").equals("qnx");
	
	public static final boolean debug = false;
	
	public static final int maxCores = Runtime.getRuntime().availableProcessors();

	// time to reset in background settings
	public static final int poolingDelay = 1000 * 60 * 10;			// 10 * 60 * 1000 = 10 min
	public static final boolean resetWhenTooLongInBackground = false;
	
	public static SQLiteDatabase db;
	
	
	public static float density;
	public static int screenHeight;
	public static int screenWidth;
	public static int defaultRotation;
	public static File externalRootDir;
	public static File rootDir;
}
