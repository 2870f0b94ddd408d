/*
 * Checks that AndroidLog.appendLog works both before and after its log folder is known. With no
 * folder, a call, even with a null tag, must not throw. Once setPrefix has read the folder
 * globals, each call appends one line ending in "tag = message".
 */
package com.brivetia.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidLogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown()
	{
		// These globals are static, so they are reset here to keep later tests from logging into
		// this test's temporary folder after it is deleted.
		Globals.FOLDER_MAIN_DIR = null;
		AndroidLog.setPrefix();
	}

	@Test
	public void appendLogWritesTheFileReportErrorAttaches() throws Exception
	{
		// app start: logging comes before the folder is known
		Globals.FOLDER_MAIN_DIR = null;
		AndroidLog.setPrefix();
		AndroidLog.appendLog(null, "before the folder");

		Globals.FOLDER_MAIN_DIR = tmp.getRoot();
		Globals.FOLDER_NAME = "OBD";
		Globals.APP_VERSION = "2.3";
		AndroidLog.setPrefix();
		AndroidLog.appendLog("Tag", "first");
		AndroidLog.appendLog("Tag", "second");

		// The path is the main folder, then the folder name, then "V" plus the version, then "
		// Log.txt" with its leading space.
		File log = new File(tmp.getRoot(), "OBD/V2.3/ Log.txt");
		List<String> lines = Files.readAllLines(log.toPath());
		// Exactly two lines shows that the call made before the folder was set left nothing in
		// this file.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith("Tag = first"));
		assertTrue(lines.get(1).endsWith("Tag = second"));
	}
}
