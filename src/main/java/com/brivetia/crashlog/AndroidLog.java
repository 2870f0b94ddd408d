/*
 * Routes log calls to the platform log and appends timestamped lines to per-version log files.
 * Each platform call catches every Throwable so that it cannot fail its caller. setPrefix must run
 * once Globals.FOLDER_MAIN_DIR is known; until then append only reaches the platform log.
 * setPrefix and append share the class lock, so the folder cannot change in the middle of a write.
 */
package com.brivetia.crashlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.util.Log;

/**
 * Log wrappers of the library: platform log, and the app log files under Globals.FOLDER_MAIN_DIR that
 * Settings > Report error attaches. None of these throws: they also run in the crash path.
 */
public class AndroidLog
{
	private static final String TAG = "AndroidLog";

	/** Folder of this version's log files; null until setPrefix has seen the folder. */
	private static File logDir = null;

	public static void e(String tag, String msg)
	{
		try
		{
			// String.valueOf turns a null tag or message into the text "null", so the platform
			// call never receives null.
			Log.e(String.valueOf(tag), String.valueOf(msg));
		}
		catch (Throwable e)
		{
			// no platform log (a plain JVM): nothing to do
		}
	}

	public static void d(String tag, String msg)
	{
		try
		{
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
		catch (Throwable e)
		{
			// no platform log (a plain JVM): nothing to do
		}
	}

	public static void i(String tag, String msg)
	{
		try
		{
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
		catch (Throwable e)
		{
			// no platform log (a plain JVM): nothing to do
		}
	}

	public static void printStackTrace(String tag, Throwable t)
	{
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		// The trace reaches the platform log at error level here, and again at debug level through
		// append.
		e(tag, trace.toString());
		appendLog(tag, trace.toString());
	}

	/** Recomputes the log folder from Globals: main folder, app folder, version. */
	public static synchronized void setPrefix()
	{
		// Example: FOLDER_NAME "app" and APP_VERSION "2.1" give <main dir>/app/V2.1. With no main
		// folder, file logging stays off.
		logDir = Globals.FOLDER_MAIN_DIR == null ? null
				: new File(Globals.FOLDER_MAIN_DIR, Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION);
	}

	public static void appendLog(String tag, String msg)
	{
		append(" Log.txt", tag, msg);
	}

	public static void appendLog_Location(String tag, String msg)
	{
		append(" Location.txt", tag, msg);
	}

	private static synchronized void append(String fileName, String tag, String msg)
	{
		// Every appended line also goes to the platform log at debug level, even when no folder is
		// set.
		d(tag, msg);
		if (logDir == null)
		{
			return;
		}
		try
		{
			// The file is opened in append mode and closed after every line, so each line is on
			// disk when the call returns. mkdirs recreates the folder if it was removed, and its
			// result is ignored: a failure surfaces as an IOException from FileWriter below.
			logDir.mkdirs();
			BufferedWriter buf = new BufferedWriter(new FileWriter(new File(logDir, fileName), true));
			buf.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + tag + " = "
					+ msg + "\r\n");
			buf.close();
		}
		catch (IOException e)
		{
			e(TAG, "appendLog: " + e);
		}
	}
}
