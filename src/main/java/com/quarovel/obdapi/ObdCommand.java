/*
 * Base of the adapter commands. run writes the command and blocks until the reply is parsed, so
 * getResult and a subclass's getFormattedResult are read only after run. A process-wide counter,
 * raised by each run and by MultiCommand around a batch, tells getScanStatus that the socket is
 * busy.
 */
package com.quarovel.obdapi;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the ELM327 adapter: sends the command text with a carriage return, reads the
 * reply up to the '>' prompt, keeps the trimmed text as the result ("NODATA" for NO DATA or
 * UNABLE TO CONNECT) and, unless the command is raw, the reply bytes (0..255) in buffer:
 * [0] = mode + 0x40, [1] = PID, then the data. Subclasses decode them in getFormattedResult.
 */
public abstract class ObdCommand {

	private static final String TAG = "ObdCommand";

	/** Commands and command batches now on the socket; getScanStatus is true while above 0. */
	private static final AtomicInteger scansRunning = new AtomicInteger();

	protected ArrayList<Integer> buffer = null;
	protected String cmd = null;
	protected boolean useImperialUnits = true;
	protected String rawData = null;
	/** Raw commands keep the reply text only; no bytes are taken from it. */
	private boolean isRaw = false;

	public ObdCommand(String command) {
		this(command, false);
	}

	public ObdCommand(String command, boolean isRaw) {
		this.cmd = command;
		this.isRaw = isRaw;
		this.buffer = new ArrayList<Integer>();
	}

	/**
	 * Copies only the command text and the raw flag; the copy has an empty buffer and no result
	 * until run.
	 */
	public ObdCommand(ObdCommand other) {
		this(other.cmd, other.isRaw);
	}

	/**
	 * True while a command or a MultiCommand batch is on the socket.
	 */
	public static boolean getScanStatus() {
		return scansRunning.get() > 0;
	}

	/** Marks the start of socket use; each call is paired with scanFinished. */
	public static void scanStarted() {
		scansRunning.incrementAndGet();
	}

	public static void scanFinished() {
		scansRunning.decrementAndGet();
	}

	public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
		scanStarted();
		try {
			sendCommand(out);
			readResult(in);
		} finally {
			// In finally, so a write or read that throws still lowers the counter and
			// getScanStatus does not stay true.
			scanFinished();
		}
	}

	protected void sendCommand(OutputStream out) throws IOException, InterruptedException {
		Utility.storeCommands(TAG, "[Sent] " + cmd);
		// The carriage return is what makes the adapter act on the line.
		out.write((cmd + "\r").getBytes());
		out.flush();
	}

	protected void readResult(InputStream in) throws IOException {
		StringBuilder res = new StringBuilder();
		int b;
		// read until the '>' prompt; '\r' ends each reply line and is dropped
		while ((b = in.read()) != '>') {
			if (b == -1) {
				throw new IOException("end of stream before the prompt, after: " + res);
			}
			if (b != '\r') {
				res.append((char) b);
			}
		}
		Utility.storeCommands(TAG, "[Rec] " + res);

		// Cleared first, so a NODATA reply leaves it empty instead of holding the previous reply's
		// bytes.
		buffer.clear();
		// Spaces are removed so "NO DATA" and "UNABLE TO CONNECT" match in one form.
		String noDataCheck = res.toString().replaceAll("\\s", "");
		if (noDataCheck.contains("NODATA") || noDataCheck.contains("UNABLETOCONNECT")) {
			rawData = "NODATA";
			AndroidLog.appendLog(TAG, cmd + " Response NODATA");
			return;
		}
		// Example: "SEARCHING...41 0D 32" gives "41 0D 32"; the note becomes a space that trim
		// removes.
		rawData = res.toString().replaceAll("(?i)searching\\.\\.\\.", " ").trim();
		AndroidLog.appendLog(TAG, cmd + " Response " + rawData);

		if (!isRaw) {
			// Each byte is a pair of hex digits; tokens glued at line joins ("0C41") are cut into
			// pairs. Odd or non-hex tokens (frame numbers such as "0:", the "014" count) are dropped.
			for (String token : rawData.split(" ")) {
				// Example: "41 0C 1A F8" gives 65, 12, 26, 248, and "410C" also gives 65 and 12.
				// An empty token from a double space adds nothing.
				if (token.length() % 2 != 0) {
					continue;
				}
				for (int i = 0; i < token.length(); i += 2) {
					try {
						buffer.add(Integer.parseInt(token.substring(i, i + 2), 16));
					} catch (NumberFormatException ex) {
						AndroidLog.appendLog(TAG, "not a hex byte " + token);
					}
				}
			}
			Utility.storeCommands(TAG, "[Bytes] " + buffer);
		}
	}

	public String getResult() {
		return rawData;
	}

	public String getCommand() {
		return cmd;
	}

	public abstract String getFormattedResult();

	public abstract String getName();
}
