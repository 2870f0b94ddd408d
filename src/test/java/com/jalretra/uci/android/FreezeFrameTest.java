/*
 * Saves a vehicle, opens its tabs and waits for the code read to finish, then opens Freeze Frame.
 * It checks the values listed for the frame stored with P0133 and the PDF that the e-mail button
 * writes under OBD/V1.0/FreezeFrame.
 */
package com.jalretra.uci.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jalretra.uci.android.activity.AppMainFragmentActivity;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Freeze frame: the profile's frame read and listed, then its PDF handed to e-mail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1400dp")
public class FreezeFrameTest {

	private AppDriver driver;

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void framesAreListedAndMailedAsPdf() throws Exception {
		// External storage is marked mounted before anything runs, so the PDF can be written
		// later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		driver = new AppDriver();
		SavedVehicle.save();
		AppMainFragmentActivity tabs = SavedVehicle.open(0).get();
		// With the default pending list the status row has six codes, one fewer than
		// CheckEngineTest, which adds P0128.
		AppDriver.waitFor(() -> "P0133#P0420#P0171#P0300#P0171#P0420".equals(SavedVehicle.statusCodes()));
		tabs.findViewById(R.id.btnFreezeFrame).performClick();
		View screen = tabs.findViewById(R.id.realtabcontent);
		// Waits for the fuel-trim label before reading the text, so the asserts never run on a
		// half-filled list.
		AppDriver.waitFor(() -> AppDriver.text(screen).contains("Long Term Fuel Trim - Bank 1"));
		AppDriver.png(tabs.getWindow().getDecorView(), new File("target/freeze_frame.png"));

		String shown = AppDriver.text(screen);
		// Labels and values alternate line by line, and units are part of the value text, as in
		// 122 oF.
		assertTrue(shown, shown.contains("FreezeFrame DTC\nP0133\nEngine RPM\n1000.0\nEngine Coolant Temperature\n122 oF\n"));
		assertTrue(shown, shown.contains("Calculated Engine Load\n30.2%\nOxygen SensorBank 1 Sensor 1\n0.45 volts\n"));

		tabs.findViewById(R.id.imgEmail).performClick();
		AppDriver.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent mail = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "OBD/V1.0/FreezeFrame"), pdf.getParentFile());
		// Only the first page of the PDF is read and checked.
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
		assertTrue(text, text.contains("P0133") && text.contains("1000.0"));
	}
}
