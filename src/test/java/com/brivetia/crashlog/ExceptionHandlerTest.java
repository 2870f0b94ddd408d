/*
 * Runs ExceptionHandler.register under Robolectric and checks three effects. An uncaught exception
 * is written to a "Crash-" file in the app's files folder and passed on to the handler installed
 * before. Crash files left by earlier runs are mailed, then deleted, once a network is connected.
 * A stalled main thread is written as an ANR. setUp and tearDown restore the global state every
 * test changes: the default handler, Globals.DEBUG and the ANR watch threads.
 */
package com.brivetia.crashlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest
{
	/**
	 * Read when the test object is built, before setUp replaces the default handler, so tearDown
	 * can put the original back.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Synchronized because the crashing thread adds to this list while the test thread reads it.
	 */
	private final List<Throwable> passedOn = Collections.synchronizedList(new ArrayList<Throwable>());
	private Context context;
	private GreenMail smtp;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		Globals.DEBUG = true;
		// the platform's handler, which ends the process on a device
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
	}

	@After
	public void tearDown()
	{
		// Each register can leave an ANRWatcher running, which register() does not join; every one
		// found is interrupted here.
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t instanceof ANRWatcher)
			{
				t.interrupt();
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(previous);
		Globals.DEBUG = false;
		if (smtp != null)
		{
			smtp.stop();
		}
	}

	/** ExceptionHandler.register, then waits for its own short threads (not the ANR watch). */
	private void register() throws InterruptedException
	{
		ExceptionHandler.register(context);
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			// Matches only nested classes of ExceptionHandler, whose names start with its name
			// plus "$". ANRWatcher is a class of its own, so it is skipped. Each join waits at
			// most 10 s.
			if (t.getClass().getName().startsWith(ExceptionHandler.class.getName() + "$"))
			{
				t.join(10000);
			}
		}
	}

	private String crashFiles() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// Concatenates every "Crash-" file in listing order, skips other files, and gives "" when
		// there are none.
		for (File f : context.getFilesDir().listFiles())
		{
			if (f.getName().startsWith("Crash-"))
			{
				text.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return text.toString();
	}

	@Test
	public void uncaughtExceptionIsWrittenToCrashFile() throws Exception
	{
		register();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionWriter);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("adapter lost");
		});
		crashing.start();
		// join also waits for the uncaught handler, which runs on the dying thread before that
		// thread ends.
		crashing.join();

		String crash = crashFiles();
		assertTrue(crash, crash.contains("PACKAGE NAME : " + context.getPackageName()));
		assertTrue(crash, crash.contains("PHONE MODEL : " + Build.MODEL));
		assertTrue(crash, crash.contains("IllegalStateException: adapter lost"));
		// One throwable in passedOn shows that the writer passed the exception on to the handler
		// installed in setUp.
		assertEquals(1, passedOn.size());
	}

	@Test
	public void pendingCrashFilesAreMailedWhenOnline() throws Exception
	{
		// Port 0 lets the system choose a free port. The two properties send crash mail to that
		// port, and the user lets the login with Globals.EMAIL_FROM succeed.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		smtp.setUser(Globals.EMAIL_FROM, Globals.EMAIL_FROM_PASSWORD);
		System.setProperty("crashlog.smtp.host", "127.0.0.1");
		System.setProperty("crashlog.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		// Two addresses go in one comma-separated string; GreenMail keeps one copy per recipient,
		// which is why two mails arrive for one send.
		Globals.EMAIL_TO = "dev1@mail.example, dev2@mail.example";
		// crash files of two earlier runs, written after the last crash list was sent
		context.getSharedPreferences("com.brivetia.crashlog", Context.MODE_PRIVATE).edit()
				.putLong("com.brivetia.crashAndroidLog.datetime", 1000L).commit();
		Files.write(new File(context.getFilesDir(), "Crash-2024-05-01 10.00.00.txt").toPath(), "first crash".getBytes("UTF-8"));
		Files.write(new File(context.getFilesDir(), "Crash-2024-05-02 11.30.00.txt").toPath(), "second crash".getBytes("UTF-8"));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, register must neither send mail nor delete the two files, and a
		// count of 2 also shows it wrote no file of its own.
		shadowOf(cm).setActiveNetworkInfo(null);
		register();
		assertEquals(0, smtp.getReceivedMessages().length);
		assertEquals(2, context.getFilesDir().list().length);
		// app data kept beside the crash files
		Files.write(new File(context.getFilesDir(), "vehicles.dat").toPath(), "saved vehicles".getBytes("UTF-8"));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// This register sees a connected network, mails the pending files and deletes them.
		register();
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(2, mails.length);
		assertEquals("dev1@mail.example", mails[0].getAllRecipients()[0].toString());
		assertEquals(2, mails[0].getAllRecipients().length);
		String body = (String) ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent();
		// The first body part holds the text of both crash files, so both are reported in one
		// message.
		assertTrue(body, body.contains("first crash") && body.contains("second crash"));
		// Only "Crash-" files are deleted; other app data stays.
		assertArrayEquals(new String[] { "vehicles.dat" }, context.getFilesDir().list());
	}

	@Test
	public void stalledMainThreadIsReportedAsAnr() throws Exception
	{
		// The running task list gives MenuActivity as the top activity, and the expected report
		// names it after "At".
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, "com.jalretra.uci.android.activity.MenuActivity");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		register();

		// the test runs on the main thread: while it sleeps, the watch's pings stay in its queue
		String anr = "ANRError: ANR : Application Not Responding  At com.jalretra.uci.android.activity.MenuActivity";
		// Polls every 200 ms for up to 15 s, because the watch writes from its own thread.
		long end = System.currentTimeMillis() + 15000;
		while (!crashFiles().contains(anr) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertTrue(crashFiles().contains(anr));
	}
}
