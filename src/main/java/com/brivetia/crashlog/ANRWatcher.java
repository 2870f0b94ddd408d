/*
 * Background thread that detects a stalled main thread. Each interval it posts a counter increment
 * to the main looper and then sleeps. If the counter has not moved after the sleep, it throws an
 * ANRError, which ends this thread and goes to the default uncaught handler.
 */
package com.brivetia.crashlog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ANRWatcher extends Thread
{
    private static final String TAG = "ANRWatcher";
    
    private ANRWDSSeter tickIncrementer = new ANRWDSSeter();
    private Handler handler = new Handler(Looper.getMainLooper());
    private int tick = 0;
    private final int interval;

    public ANRWatcher(int interval)
    {
        this.interval = interval;
    }
    
    public ANRWatcher()
    {
        this(5000);
    }

    @Override
    public void run()
    {
        try
        {
			int lastTick = 0;
			// Example: tick is 3 and the posted runnable runs, making it 4, so the loop repeats.
			// If the main thread is blocked, tick stays 3 and the loop exits.
			do
			{
			    lastTick = tick;
			    handler.post(tickIncrementer);
			    Thread.sleep(interval);
			}
			while (tick != lastTick);
			AndroidLog.e(TAG, "ANR DETECTED");
			ActivityManager am = (ActivityManager) ExceptionHandler.contextMain.getSystemService(Context.ACTIVITY_SERVICE);
			String name = am.getRunningTasks(1).get(0).topActivity.getClassName();
			throw new ANRError(" At " + name);
		}
		catch (InterruptedException e)
		{
			AndroidLog.printStackTrace(TAG, e);
			return;
		}
    }

    private class ANRWDSSeter implements Runnable
    {
        @Override
        public void run()
        {
            // The modulo keeps tick in 0..9, and a single step still always changes it, since 9
            // becomes 0.
            tick = (tick + 1) % 10;
        }
    }
}
