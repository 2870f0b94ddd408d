/*
 * Uncaught-exception handler that turns a crash into a text report and stores it as a timestamped
 * file. The report is the device headers followed by the stack trace. After writing it, the
 * handler passes the crash to the handler it wrapped. addErrorFile also serves ANRError. Files go
 * to a folder on external storage when it is mounted, otherwise to Globals.FILES_PATH, and the
 * ExceptionHandler sweeps read them back later.
 */
package com.brivetia.crashlog;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionWriter implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "ExceptionWriter";
	/**
	 * The handler that was the default before this one; every crash is passed to it after the
	 * report is written.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	// constructor
	public ExceptionWriter(Thread.UncaughtExceptionHandler pDefaultExceptionHandler)
	{
		defaultExceptionHandler = pDefaultExceptionHandler;
	}

	public void uncaughtException(Thread t, Throwable e)
	{
		// The full stack trace, causes included, is printed into a string for the report.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getHeaders());
			sb.append(result.toString());
			AndroidLog.e("", sb.toString());
			ExceptionWriter.addErrorFile(sb.toString());
		}
		catch (Exception e1)
		{
			AndroidLog.printStackTrace(TAG, e1);
		}
		//call original handler  
		defaultExceptionHandler.uncaughtException(t, e);
	}

	public static String getHeaders()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("APP NAME : " + Globals.APP_NAME + "\r\n");
		sb.append("PACKAGE NAME : " + Globals.APP_PACKAGE + "\r\n");
		sb.append("APP VERSION : " + Globals.APP_VERSION + "\r\n");
		sb.append("OS : " + Globals.ANDROID_VERSION + "\r\n");
		sb.append("PHONE MODEL : " + Globals.PHONE_MODEL + "\r\n");
		sb.append("===============ERROR================" + "\r\n");
		sb.append("====================================" + "\r\n");
		return sb.toString();
	}

	public static String getFolder()
	{
		String folder = Globals.FOLDER_NAME;
		// Falls back to APP_NAME, and then to "CrashLog", when FOLDER_NAME is null or empty.
		if (folder == null || folder.length() <= 0)
		{
			String appName = Globals.APP_NAME;
			if (appName == null || appName.length() <= 0)
			{
				folder = "CrashLog";
			}
			else
			{
				folder = appName;
			}
		}
		return folder;
	}

	/**
	 * Synchronized so that a crash report and an ANR report are not written at the same time. On
	 * external storage, a second report in the same second is appended to the same file, while the
	 * internal path overwrites it.
	 */
	public synchronized static void addErrorFile(String text)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String folder = getFolder();
			File root = new File(Environment.getExternalStorageDirectory(), folder);
			if (!root.exists())
				root.mkdirs();

			String fileName = Globals.FILES_NAME + ExceptionHandler.SEPERATOR + getDate();
			File logFile = new File(root + "/" + fileName + ".txt");
			try
			{
				logFile.createNewFile();
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(text);
				buf.close();
				AndroidLog.e(TAG, "Crash File created " + fileName);
			}
			catch (Exception e)
			{
				AndroidLog.printStackTrace(TAG, e);

				try
				{
					// If the external write fails, the report goes to the internal files directory
					// instead.
					BufferedWriter writer = new BufferedWriter(new FileWriter(Globals.FILES_PATH + "/" + Globals.FILES_NAME + ExceptionHandler.SEPERATOR + getDate() + ".txt"));
					writer.write(text);
					writer.flush();
					writer.close();
					AndroidLog.e(TAG, "Crash File created " + fileName);
				}
				catch (IOException e1)
				{
					AndroidLog.printStackTrace(TAG, e1);
				}
				return;
			}
		}
		else
		{
			try
			{

				String fileName = Globals.FILES_NAME + ExceptionHandler.SEPERATOR + getDate() + ".txt";

				BufferedWriter writer = new BufferedWriter(new FileWriter(Globals.FILES_PATH + "/" + fileName));
				writer.write(text);
				writer.flush();
				writer.close();
				AndroidLog.e(TAG, "Crash File created " + fileName);
			}
			catch (IOException e)
			{
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

	static String getDate()
	{
		SimpleDateFormat dateParser = new SimpleDateFormat(ExceptionHandler.DATE_PATTERN);
		return dateParser.format(new Date(System.currentTimeMillis()));
	}

	static String getDateFromMillis(long millis)
	{
		SimpleDateFormat dateParser = new SimpleDateFormat(ExceptionHandler.DATE_PATTERN);
		// Uses the same format as getDate and is used to log the stored last-send mark.
		return dateParser.format(millis);
	}

}
