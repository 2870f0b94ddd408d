/*
 * Error whose construction captures the main thread's stack and writes an "ANR DETECTED" crash
 * file naming the top activity; ANRWatcher throws it when the main thread stalls.
 */
package com.brivetia.crashlog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

class ANRError extends Error
{
	private final static String TAG = "ANRError";
	
	private static final long serialVersionUID = 1L;
	
	public ANRError(String  at)
	{
		super("ANR : Application Not Responding " + at);
	}
	
	/**
	 * Throwable's constructor calls this, so creating the error already records it. It needs
	 * ExceptionHandler.contextMain, which is set by register, and it takes the stack from the main
	 * thread rather than the thread that throws.
	 */
	public Throwable fillInStackTrace()
	{
		ActivityManager am = (ActivityManager) ExceptionHandler.contextMain.getSystemService(Context.ACTIVITY_SERVICE);
		String name = am.getRunningTasks(1).get(0).topActivity.getClassName();
		setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(ExceptionWriter.getHeaders());
			sb.append("ANR DETECTED at " + name);
			ExceptionWriter.addErrorFile(sb.toString());
		}
		catch (Exception e)
		{
			AndroidLog.printStackTrace(TAG, e);
		}
		
		return this;
	}
}
