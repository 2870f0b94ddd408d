/*
 * Runs mode 01 and 09 requests through AdapterLink against the profile-driven adapter and checks
 * decoded values, formatted text in both unit systems, and a NO DATA reply.
 */
package com.quarovel.obdapi;

import static org.junit.Assert.assertEquals;

import com.quarovel.obdapi.commands.SpeedCommand;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.engine.EngineRPMCommand;
import com.quarovel.obdapi.engine.MassAirFlowCommand;
import com.quarovel.obdapi.temperature.EngineCoolantTemperatureCommand;
import com.quarovel.obdapi.utils.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

	@Rule
	public TemporaryFolder logs = new TemporaryFolder();

	@Before
	public void logFolder() {
		// Set before each test, so anything written under FOLDER_MAIN_DIR goes to a folder JUnit
		// deletes afterwards.
		Utility.FOLDER_MAIN_DIR = logs.getRoot();
	}

	@Test
	public void liveValuesInBothUnits() throws Exception {
		AdapterLink link = new AdapterLink("6");
		// The adapter sends rpm × 4 as two bytes, 1A F8 for 1726 (6904).
		assertEquals(1726, link.run(new EngineRPMCommand()).getRPM());
		assertEquals("37.28 mph", link.run(new SpeedCommand()).getFormattedResult());

		EngineCoolantTemperatureCommand coolant = link.run(new EngineCoolantTemperatureCommand());
		assertEquals(83f, coolant.getTemperature(), 0f);
		assertEquals("181.4F", coolant.getFormattedResult());
		// Only the flag changes and the command is not run again: 83 °C is 181.4 °F (83 × 1.8 +
		// 32).
		coolant.useImperialUnits = false;
		assertEquals("83C", coolant.getFormattedResult());
	}

	@Test
	public void noDataReply() throws Exception {
		AdapterLink link = new AdapterLink("6");
		// With the key removed, the adapter's pidData gives null and 01 10 is answered with NO
		// DATA.
		link.adapter.set("maf", null);
		MassAirFlowCommand maf = link.run(new MassAirFlowCommand());
		assertEquals("NODATA", maf.getResult());
		assertEquals("NODATA", maf.getFormattedResult());
	}

	@Test
	public void vinOnCanAndOneLineProtocols() throws Exception {
		assertEquals("1D4GP00R55B123456", new AdapterLink("6").run(new VinCommand()).getFormattedResult());
		// Protocol 3 is below 6, so the VIN arrives as five one-line "49 02 0n" replies rather
		// than a CAN multi-frame message, and both forms must decode to the same VIN.
		assertEquals("1D4GP00R55B123456", new AdapterLink("3").run(new VinCommand()).getFormattedResult());
	}
}
