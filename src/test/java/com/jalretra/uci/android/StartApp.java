/*
 * Starts the app from its splash screen under Robolectric and lets the splash delay pass. It then
 * follows the activity the splash starts and waits until that screen shows more than 200
 * characters of text. Finally it prints the screen's class and text and writes a PNG of it.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalretra.uci.android.activity.SplashScreenActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher screen in the host Robolectric with the backend and adapter stand-ins,
 * follows it to the screen it reaches, prints that screen's visible text and writes a PNG of it
 * (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		Activity splash = AppDriver.show(SplashScreenActivity.class, null);
		// Lets 3000 ms pass so the splash screen has moved on before it is followed.
		AppDriver.idle(3000);
		Activity screen = AppDriver.follow(splash);
		assertNotNull(screen);
		// More than 200 characters of text is taken as the sign that the screen has filled in.
		AppDriver.waitFor(() -> AppDriver.text(screen.getWindow().getDecorView()).length() > 200);

		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println(AppDriver.text(screen.getWindow().getDecorView()));
		File png = new File("target/start.png");
		AppDriver.png(screen.getWindow().getDecorView(), png);
		System.out.println("Picture: " + png.getAbsolutePath());
		driver.close();
	}
}
