/*
 * Static settings shared across the package: mail addresses, folder and file naming, and the app
 * and device fields that register fills in for the report headers.
 */
package com.brivetia.crashlog;

import java.io.File;

public class Globals
{
	static final String EMAIL_FROM = "crashlog.sender@mail.example";
	static final String EMAIL_FROM_PASSWORD = "YOUR_EMAIL_PASSWORD";

	/**
	 * register does nothing unless this is true.
	 */
	public static boolean DEBUG = false;

	public static String FOLDER_NAME = "CrashLog";
	public static String EMAIL_TO = "crash.reports@mail.example";
	public static File FOLDER_MAIN_DIR = null;

	protected static String FILES_NAME = "Crash";
	protected static String FILES_PATH = "data/data/com.brivetia.errorlog";
	public static String APP_VERSION = "1.0";
	protected static String APP_NAME = "AppName";
	protected static String APP_PACKAGE = "com.brivetia.crashlog";
	protected static String PHONE_MODEL = "unknown";
	protected static String ANDROID_VERSION = "unknown";

}
