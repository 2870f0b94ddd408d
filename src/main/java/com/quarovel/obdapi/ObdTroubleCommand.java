/*
 * Sends a command string to an OBD adapter stream, reads the reply up to the '>' prompt, and keeps
 * it as trimmed text plus, for ordinary commands, a list of two-character hex tokens. run writes
 * first, then reads. Subclasses supply getFormattedResult and getName and read rawData and buffer,
 * which each readResult call overwrites. A reply that contains NODATA or UNABLETOCONNECT once
 * spaces are removed sets rawData to "NODATA" and returns before buffer is cleared, so buffer
 * keeps the previous read's tokens.
 */
package com.quarovel.obdapi;

import android.os.Handler;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ObdTroubleCommand {

	protected ArrayList<String> buffer = null;
	protected String cmd = null;
	protected boolean useImperialUnits = true;
	protected String rawData = null;
	/**
	 * When true, readResult keeps only rawData and skips splitting the reply into hex tokens.
	 */
	private boolean isOtherCommand = false;

	Handler handler = new Handler();
	private boolean isReadingTimeOut = false;

	Runnable runnable = new Runnable() {
		public void run() {

			isReadingTimeOut = true;

		}
	};

	@SuppressWarnings("unused")
	private ObdTroubleCommand() {
	}

	public ObdTroubleCommand(String command) {
		this.cmd = command;
		this.buffer = new ArrayList<String>();
		this.isOtherCommand = false;
	}

	public ObdTroubleCommand(String command, boolean isOtherCommand) {
		this.cmd = command;
		this.buffer = new ArrayList<String>();
		this.isOtherCommand = isOtherCommand;
	}
	/**
	 * Copies only the command text, so isOtherCommand falls back to false and buffer starts empty.
	 */
	public ObdTroubleCommand(ObdTroubleCommand other) {
		this(other.cmd);
	}

	public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {

		sendCommand(out);
		readResult(in);
	}

	protected void sendCommand(OutputStream out) throws IOException, InterruptedException {
		// write to OutputStream with an added carriage return
		String toSend = cmd + "\r";
		Utility.storeCommands("ObdCommand", "[Sent] " + toSend);
		out.write(toSend.getBytes());
		out.flush();
		// Blocks the calling thread 250 ms after each write, so run waits at least that long
		// before it starts reading.
		Thread.sleep(250);
	}

	protected void resendCommand(OutputStream out) throws IOException, InterruptedException {
		// write a bare carriage return to OutputStream

		String temp = "\r";
		Utility.storeCommands("ObdCommand", "[Sent] " + temp);
		out.write(temp.getBytes());
		out.flush();
		Thread.sleep(250);
	}

	protected void readResult(InputStream in) throws IOException {

		AndroidLog.appendLog("ObdCommand", "ObdCommand in readResult ");
		// raw response storing while reading
		StringBuilder res = new StringBuilder();

		int b;
		char c;

		// Blocks until '>' arrives or the stream ends, dropping carriage returns so lines run
		// together: "41 0C\r1A F8\r>" becomes "41 0C1A F8".
		try {

			// read until '>' arrives

			while ((b = in.read()) != -1 && (char) b != '>') {

				c = (char) b;
				if (c != '\r') {

					res.append(c);

				}

			}

			Utility.storeCommands("ObdCommand", "[Rec] " + res);

			String checkString = res.toString();

			// The check ignores case, but the replacements cover only all-lower or all-upper
			// spellings, so a mixed-case form stays in the text.
			if (checkString.toLowerCase().contains("searching...")) {
				AndroidLog.appendLog("ObdCommand", "ObdCommand in readResult res " + checkString);
				checkString.toLowerCase().indexOf("searching");
				checkString = checkString.replace("searching...", " ");
				checkString = checkString.replace("SEARCHING...", " ");
				AndroidLog.appendLog("ObdCommand", "ObdCommand in readResult res " + checkString);
			}

			// Built from the uncleaned reply with spaces removed, so "NO DATA" and "UNABLE TO
			// CONNECT" both match.
			String noDataCheck = res.toString().replaceAll(" ", "");

			if (noDataCheck.contains("NODATA")) {
				AndroidLog.appendLog("ObdCommand", "ObdCommand NODATA ");
				rawData = "NODATA";
				return;
			}

			if (noDataCheck.contains("UNABLETOCONNECT")) {
				AndroidLog.appendLog("ObdCommand", "UNABLE TO CONNECT");
				rawData = "NODATA";
				return;
			}

			rawData = (checkString + "").trim();

			AndroidLog.appendLog("ObdCommand", cmd + " Response " + rawData);

			buffer.clear();
			if (!isOtherCommand) {
				// read string each two chars
				String[] temp = rawData.split(" ");

				AndroidLog.appendLog("ObdCommand", "ObdCommand readResult rawData " + temp.length);

				for (int i = 0; i < temp.length; i++) {

					String currentString = temp[i].trim();

					try {
						// Tokens longer than two characters with even length are cut into pairs:
						// "0C1A" gives "0C" and "1A". Shorter or odd-length tokens go to the else
						// branch and are kept whole if they parse as hex, so "ABC" stays one
						// token. An empty token from a double space fails as "0x" and is dropped.
						if (currentString.length() > 2 && currentString.length() % 2 == 0) {
							int begin = 0, end = 2;

							while (end <= currentString.length()) {
								try {
									String currentHex = currentString.substring(begin, end);
									String temp1 = "0x" + currentHex;

									// Decoding only validates the pair and the value is discarded.
									// A non-hex pair such as "OK" is skipped, and the index still
									// advances.
									Integer.decode(temp1);
									buffer.add(currentHex);
									begin = end;
									end += 2;
								} catch (Exception ex) {
									begin = end;
									end += 2;
									AndroidLog.appendLog("ObdCommand", "Hexa convertor Error1 " + ex.getMessage());
								}
							}
						} else {
							try {

								String currentHex = "0x" + currentString;
								Integer.decode(currentHex);
								buffer.add(currentString);
							} catch (Exception ex) {
								AndroidLog.appendLog("ObdCommand", "Hexa convertor Error2 " + ex.getMessage());
							}
						}
					} catch (Exception ex) {
						AndroidLog.appendLog("ObdCommand", "Hexa convertor Error " + ex.getMessage());
					}

				}
				Utility.storeCommands("ObdCommand", "[String] " + buffer);
				AndroidLog.appendLog("ObdCommand", "ObdCommand readResult buffer " + buffer);
			}

			AndroidLog.appendLog("ObdCommand", "ObdCommand readResult rawData " + rawData);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Null before the first read, and "NODATA" after a no-data or connect-failure reply.
	 */
	public String getResult() {
		return rawData;
	}

	public ArrayList<String> getBuffer() {
		return buffer;
	}

	public String getCommand() {
		return cmd;
	}

	public boolean useImperialUnits() {
		return useImperialUnits;
	}

	public void useImperialUnits(boolean isImperial) {
		this.useImperialUnits = isImperial;
	}

	public abstract String getFormattedResult();

	public abstract String getName();
}
