/*
 * Demo activity that sets the crash folder and recipient, calls register, and then raises
 * exceptions to exercise the handlers.
 */
package com.brivetia.crashlog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {
	
	String value = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Folder name for crash files
		Globals.FOLDER_NAME = "Crash Log";
		//Email addresses where crash list to send
		Globals.EMAIL_TO ="crash.reports@mail.example";
		
		ExceptionHandler.register(this);
		
		setContentView(R.layout.activity_main);
		
		try
		{
			// Blocks the main thread for three seconds, which is shorter than the watcher's
			// default 5000 ms interval.
			Thread.sleep(3000);
		}
		catch(Exception e)
		{}
		
		// value is never assigned, so this throws a NullPointerException that goes to the default
		// uncaught handler, and the lines below do not run.
		value.length();
		
		setContentView(R.layout.activity_main);

		
		TextView tv = (TextView) findViewById(R.id.text);
		tv.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) {
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{}
				value.length();
				
			}
		});
		}

		}
