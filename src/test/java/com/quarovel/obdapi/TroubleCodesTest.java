/*
 * Sends OBD commands to a simulated adapter through AdapterLink, in the same order the
 * check-engine screen uses. The string given to AdapterLink sets which protocol number
 * FindProtocolCommand reports. Protocol 6 counts as CAN and protocol 3 does not, and the
 * trouble-code commands are built with the matching flag. The tests cover decoding of stored and
 * pending codes, clearing codes and the MIL, a link that drops before the prompt, and a read error
 * that is thrown to the caller.
 */
package com.quarovel.obdapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarovel.obdapi.protocol.FindProtocolCommand;
import com.quarovel.obdapi.troublecode.ClearTroubleCommand;
import com.quarovel.obdapi.troublecode.PendingTroubleCodesCommand;
import com.quarovel.obdapi.troublecode.TroubleCodeCountCommand;
import com.quarovel.obdapi.troublecode.TroubleCodesCommand;
import com.quarovel.obdapi.utils.Utility;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check engine as CheckEngineTabFragment reads it: AT DP N, 01 01, 03, 07; then clearing. */
@RunWith(RobolectricTestRunner.class)
public class TroubleCodesTest {

	@Rule
	public TemporaryFolder logs = new TemporaryFolder();

	@Before
	public void logFolder() {
		// Before each test, the command logs are pointed at the test's temporary folder, which
		// JUnit deletes afterwards.
		Utility.FOLDER_MAIN_DIR = logs.getRoot();
	}

	@Test
	public void codesOnCanMultiFrame() throws Exception {
		AdapterLink link = new AdapterLink("6");
		FindProtocolCommand protocol = link.run(new FindProtocolCommand());
		assertEquals(6, protocol.getProtocol());
		assertTrue(protocol.is_CAN_Protocol());
		// The flag passed to TroubleCodesCommand matches is_CAN_Protocol, so the reply is parsed
		// as multi-frame CAN.
		assertEquals(Arrays.asList("P0133", "P0420", "P0171", "P0300"),
				link.run(new TroubleCodesCommand(true)).getCodes());
		assertEquals(Arrays.asList("P0171"), link.run(new PendingTroubleCodesCommand(true)).getCodes());
	}

	/** More than 3 codes take two lines; the second line's header is not part of a code. */
	@Test
	public void codesOnOneLineProtocol() throws Exception {
		AdapterLink link = new AdapterLink("3");
		// Setting four pending codes makes the reply span two lines on the non-CAN protocol.
		link.adapter.set("pending", "P0171,P0300,C0035,U0100");
		FindProtocolCommand protocol = link.run(new FindProtocolCommand());
		assertEquals(3, protocol.getProtocol());
		assertFalse(protocol.is_CAN_Protocol());
		assertEquals(Arrays.asList("P0133", "P0420", "P0171", "P0300"),
				link.run(new TroubleCodesCommand(false)).getCodes());
		assertEquals(Arrays.asList("P0171", "P0300", "C0035", "U0100"),
				link.run(new PendingTroubleCodesCommand(false)).getCodes());
	}

	@Test
	public void clearingRemovesCodesAndMil() throws Exception {
		AdapterLink link = new AdapterLink("6");
		// The adapter replies 44 to the clear request; after that, the status and both code lists
		// must be empty.
		assertEquals("44", link.run(new ClearTroubleCommand()).getResult());
		TroubleCodeCountCommand status = link.run(new TroubleCodeCountCommand());
		assertFalse(status.isMILOn());
		assertEquals(0, status.getTotalDTCs());
		assertEquals(Collections.emptyList(), link.run(new TroubleCodesCommand(true)).getCodes());
		assertEquals(Collections.emptyList(), link.run(new PendingTroubleCodesCommand(true)).getCodes());
	}

	/** The link drops before the prompt: the read ends instead of spinning on end of stream. */
	@Test(timeout = 20000)
	public void readEndsWhenTheLinkDrops() throws Exception {
		AdapterLink link = new AdapterLink("6");
		// The link is hung up before the read, so the read hits end of stream with no prompt and
		// must return an empty list.
		link.hangUp();
		assertEquals(Collections.emptyList(), link.run(new TroubleCodesCommand(true)).getCodes());
	}

	/** A failed read reaches the caller instead of passing for a reply without codes. */
	@Test(expected = IOException.class)
	public void readErrorIsThrown() throws Exception {
		AdapterLink link = new AdapterLink("6");
		// Closing the input side makes the read itself fail, and the resulting IOException must
		// reach the caller.
		link.in.close();
		link.run(new TroubleCodesCommand(true));
	}
}
