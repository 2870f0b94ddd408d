/*
 * Provides shared helpers: a synchronized appender that writes timestamped "tag = text" lines to a
 * log file under FOLDER_MAIN_DIR, and fixed-width padding of digit strings.
 */
package com.quarovel.obdapi.utils;

import com.brivetia.crashlog.Globals;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility
{

	/**
	 * While this is null, the log folder path is resolved relative to the working directory.
	 */
	public static File FOLDER_MAIN_DIR = null;

	/**
	 * Synchronized so concurrent callers cannot interleave lines; the folder and file are created
	 * on demand, and IO errors are printed rather than thrown.
	 */
	public synchronized static void storeCommands(String tag, String text)
	{
		File root = new File(FOLDER_MAIN_DIR, Globals.FOLDER_NAME + "/V" + Globals.APP_VERSION);

		if (!root.exists())
		{
			root.mkdirs();
		}

		File logFile = new File(root + "/ObdCommandLog.txt"); // File name

		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			buf.append((getDate() + " " + tag + " = " + text + "\r\n")); // Text to be appended to file
			buf.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	static String getDate()
	{

		String parsePattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dateParser = new SimpleDateFormat(parsePattern);
		return dateParser.format(new Date(System.currentTimeMillis()));
	}

	public final static String zeroPad(String value)
	{
		// Keeps the last eight chars, so shorter values are left-padded with zeros and longer ones
		// lose their leading chars.
		String s = "00000000" + value;
		return s.substring(s.length() - 8);
	}

	public final static String zeroPad(String value, boolean isOxygensensor)
	{
		String s = "00000000" + value;
		StringBuffer strBuff = new StringBuffer(s.substring(s.length() - 8));
		strBuff.reverse();
		return strBuff.toString();
	}

}
