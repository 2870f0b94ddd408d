/*
 * Sets up crash reporting and mails stored crash files. register works only when Globals.DEBUG is
 * true. It keeps the context and preferences in statics, fills Globals with app and device
 * details, and starts two threads: one launches ANRWatcher and wraps the default uncaught handler
 * in ExceptionWriter, the other sweeps crash files on external storage and then in the app's files
 * directory. Each sweep parses the timestamp in every file name, bundles the files newer than a
 * stored last-send time and mails them when a network is up. On success it stores the new time and
 * deletes the crash files. The sweeps read prefs and contextMain, so register must run first.
 */
package com.brivetia.crashlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ExceptionHandler
{
	public static String TAG = ExceptionHandler.class.getSimpleName().toString();
	/**
	 * Preferences key holding the time, in milliseconds, up to which crash files have already been
	 * mailed.
	 */
	private static final String lastSendLogTime = "com.brivetia.crashAndroidLog.datetime";

	private static SharedPreferences prefs = null;

	/**
	 * Read by ANRError, ANRWatcher and the network check; it is null until register runs.
	 */
	public static Context contextMain = null;

	public static void register(Context context)
	{
		if (Globals.DEBUG)
		{
			contextMain = context;
			prefs = context.getSharedPreferences("com.brivetia.crashlog", Context.MODE_PRIVATE);
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo;
			try
			{
				packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

				// These feed the report headers written by ExceptionWriter.getHeaders. If the
				// package lookup throws, all of them keep their Globals defaults, FILES_PATH
				// included.
				Globals.APP_VERSION = packageInfo.versionName;
				Globals.APP_PACKAGE = packageInfo.packageName;
				Globals.FILES_PATH = context.getFilesDir().getAbsolutePath();
				Globals.PHONE_MODEL = Build.MODEL;
				Globals.ANDROID_VERSION = Build.VERSION.RELEASE;
				Globals.APP_NAME = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				AndroidLog.printStackTrace(TAG, e);
			}
			try
			{
				Thread thread = new Thread()
				{
					public void run()
					{
						ANRWatcher watchDog = new ANRWatcher();
						watchDog.start();

						UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
						// Wrapping is skipped when the handler is already an ExceptionWriter, so a
						// second register call does not chain two writers.
						if (!(currentHandler instanceof ExceptionWriter))
						{
							Thread.setDefaultUncaughtExceptionHandler(new ExceptionWriter(currentHandler));
						}
					}
				};
				thread.start();

				Thread thread1 = new Thread()
				{
					public void run()
					{

						// External storage is swept before internal storage, and both share one
						// last-send mark. A send from the first sweep raises the mark that the
						// second compares against.
						totalSDErrorFiles();
						totalDataErrorFiles();
					}
				};
				thread1.start();
			}
			catch (Exception e)
			{
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

	/*
	 * SdCard Crash List
	 */
	static void totalSDErrorFiles()
	{
		try
		{
			String state = Environment.getExternalStorageState();

			boolean mExternalStorageAvailable = false;
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
				// We can read and write the media
				mExternalStorageAvailable = true;
			}
			if (mExternalStorageAvailable)
			{
				File root = new File(Environment.getExternalStorageDirectory(), ExceptionWriter.getFolder());

				if (root != null)
				{
					// A freshly created folder holds no files, so only the last-send mark is
					// seeded, set to now when it is unset.
					if (!root.exists())
					{
						root.mkdirs();
						long lastSendTime = prefs.getLong(lastSendLogTime, 0);
						if (lastSendTime == 0)
						{
							lastSendTime = System.currentTimeMillis();
						}
						prefs.edit().putLong(lastSendLogTime, lastSendTime).commit();
					}
					else
					{
						// An unset mark becomes now, so files written before the first sweep are
						// never mailed; only later ones are.
						long lastSendTime = prefs.getLong(lastSendLogTime, 0);
						if (lastSendTime == 0)
						{
							lastSendTime = System.currentTimeMillis();
							prefs.edit().putLong(lastSendLogTime, lastSendTime).commit();
						}
						long updatedTime = lastSendTime;
						StringBuffer logs = new StringBuffer();

						for (int i = 0; i < root.list().length; i++)
						{
							try
							{
								String file = root.list()[i];
								String fileName = file;
								// Stripping the prefix and ".txt" leaves the DATE_PATTERN
								// timestamp: "Crash-" + stamp + ".txt" yields just the stamp.
								// Names that don't parse throw and are skipped by the catch below.
								if (fileName.contains(Globals.FILES_NAME))
								{
									fileName = fileName.replace(Globals.FILES_NAME + "-", "");
									fileName = fileName.replace(".txt", "");

									SimpleDateFormat dateParser = new SimpleDateFormat(ExceptionHandler.DATE_PATTERN);
									long aLong = dateParser.parse(fileName).getTime();

									// Only files strictly newer than the mark are bundled.
									// updatedTime becomes the time of the last file bundled.
									if (lastSendTime < aLong)
									{
										updatedTime = aLong;
										File logFile = new File(root + "/" + file);
										logs.append(Globals.FOLDER_NAME + " : " + fileName + "\r\n\n");
										logs.append(readFile(logFile));
										logs.append("\r\n\n");
										logs.append("---------------------------------------------------------------" + "\r\n\n");

									}
								}
							}
							catch (Exception e)
							{
								AndroidLog.printStackTrace(TAG, e);
							}
						}

						// Nothing is sent or deleted while offline or when there are no new files,
						// so the files wait for a later sweep. If sendEmail throws, the outer
						// catch leaves the mark unchanged.
						if (logs.length() > 0 && isNetworkConnectionAvailable(contextMain))
						{
							if (sendEmail(Globals.EMAIL_TO, Globals.EMAIL_FROM, "Crash List of " + Globals.APP_NAME + " : " + ExceptionWriter.getDate(), logs.toString(), null))
							{
								// After a successful send, the mark advances and every file whose
								// name contains FILES_NAME is deleted, not only the ones just
								// mailed.
								prefs.edit().putLong(lastSendLogTime, updatedTime).commit();

								for (String file : root.list())
								{
									try
									{
										if (file.contains(Globals.FILES_NAME))
											new File(root + "/" + file).delete();
									}
									catch (Exception e)
									{
										AndroidLog.printStackTrace(TAG, e);
									}
								}
							}
						}
					}
					AndroidLog.e(TAG, "Total sdcard error files " + root.list().length);
				}

			}

		}

		catch (Exception e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
	}

	/*
	 * Internal memory Crash List
	 */
	static void totalDataErrorFiles()
	{
		try
		{
			// This is the files directory set by register, where addErrorFile writes when external
			// storage is unmounted or the write there fails.
			File root = new File(Globals.FILES_PATH + "/");

			AndroidLog.e("", "totalDataErrorFiles Globals.FOLDER_NAME" + Globals.FILES_PATH);

			if (root != null)
			{

				long lastSendTime = prefs.getLong(lastSendLogTime, 0);
				AndroidLog.e("", "totalDataErrorFiles 1 lastSendTime " + ExceptionWriter.getDateFromMillis(lastSendTime));
				if (lastSendTime == 0)
				{
					lastSendTime = System.currentTimeMillis();
					prefs.edit().putLong(lastSendLogTime, lastSendTime).commit();
				}
				long updatedTime = lastSendTime;
				StringBuffer logs = new StringBuffer();

				// Unlike the external sweep, no FILES_NAME filter applies here. Every file in the
				// directory is tried, and names without a parsable timestamp fall into the catch.
				for (int i = 0; i < root.list().length; i++)
				{
					try
					{
						String file = root.list()[i];
						String fileName = file;

						{
							fileName = fileName.replace(Globals.FILES_NAME + "-", "");
							fileName = fileName.replace(".txt", "");

							SimpleDateFormat dateParser = new SimpleDateFormat(ExceptionHandler.DATE_PATTERN);
							long aLong = dateParser.parse(fileName).getTime();

							if (lastSendTime < aLong)
							{
								updatedTime = aLong;

								File logFile = new File(root + "/" + file);
								logs.append(Globals.FOLDER_NAME + " : " + fileName + "\r\n\n");
								logs.append(readFile(logFile));
								logs.append("\r\n\n");
								logs.append("---------------------------------------------------------------" + "\r\n\n");

							}
						}
					}
					catch (Exception e)
					{
						AndroidLog.printStackTrace(TAG, e);
					}
				}

				if (logs.length() > 0 && isNetworkConnectionAvailable(contextMain))
				{
					if (sendEmail(Globals.EMAIL_TO, Globals.EMAIL_FROM, "Crash List of " + Globals.APP_NAME + " : " + ExceptionWriter.getDate(), logs.toString(), null))
					{
						prefs.edit().putLong(lastSendLogTime, updatedTime).commit();

						for (String file : root.list())
						{
							try
							{
								if (file.contains(Globals.FILES_NAME))
									new File(root + "/" + file).delete();
							}
							catch (Exception e)
							{
								AndroidLog.printStackTrace(TAG, e);
							}
						}
					}
				}
			}

			AndroidLog.e(TAG, "Total internal memory error files " + root.list().length);
		}
		catch (Exception e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
	}

	/**
	 * Returns the file's lines, each ended with '\n' because readLine drops the original line
	 * ends. On a read error it returns what was read so far.
	 */
	static String readFile(File f)
	{
		StringBuilder text = new StringBuilder();
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;

			while ((line = br.readLine()) != null)
			{
				text.append(line);
				text.append('\n');

			}

		}
		catch (IOException e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
		catch (Exception e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
		return text.toString();
	}

	/*
	 * Network Status
	 */
	public static boolean isNetworkConnectionAvailable(Context context)
	{
		// A network that is still connecting counts as available.
		boolean result = false;
		final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null)
		{
			NetworkInfo.State network = info.getState();
			if ((network == NetworkInfo.State.CONNECTED) || (network == NetworkInfo.State.CONNECTING))
				result = true;
		}
		return result;
	}

	/*
	 * Send mail
	 */
	public static boolean sendEmail(String email_to, String email_from, String subject, String message, String attachements[]) throws Exception
	{
		// The credentials always come from Globals; email_from only sets the sender field.
		com.brivetia.crashlog.Mail m = new com.brivetia.crashlog.Mail(Globals.EMAIL_FROM, Globals.EMAIL_FROM_PASSWORD);
		if (subject != null && subject.length() > 0)
		{
			m.setSubject(subject);
		}
		else
		{
			m.setSubject("Subject");
		}
		if (message != null && message.length() > 0)
		{
			m.setBody(message);
		}
		else
		{
			m.setBody("Message");
		}
		m.setFrom(email_from);
		// Spaces are removed and the list is split on commas, so "a, b" gives ["a", "b"].
		m.setTo(email_to.replaceAll(" ", "").split(","));
		if (attachements != null)
		{
			for (String str : attachements)
			{
				m.addAttachment(str);
			}
		}
		// The sweeps advance the mark and delete files only when this returns true.
		return (m.send());

	}

	/**
	 * Used both to name crash files and to parse those names back, so both sides depend on it. Its
	 * resolution is one second, so reports made within the same second share a file name.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd HH.mm.ss";
	/**
	 * Must stay "-", because the sweeps strip FILES_NAME + "-" literally.
	 */
	public static final String SEPERATOR = "-";

}
