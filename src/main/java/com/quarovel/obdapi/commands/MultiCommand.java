/*
 * Runs a list of ObdCommand objects in turn on one pair of streams and joins their formatted
 * results, which are read after sendCommands.
 */
package com.quarovel.obdapi.commands;

import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A batch of commands sent one after another on the same streams, in the order added. An exception
 * from any command ends the batch and reaches the caller.
 */
public class MultiCommand {

	private static final String TAG = "MultiCommand";

	private ArrayList<ObdCommand> commands = new ArrayList<ObdCommand>();

	public MultiCommand() {
	}

	public void add(ObdCommand command) {
		commands.add(command);
	}

	public void sendCommands(InputStream in, OutputStream out) throws IOException, InterruptedException {
		// the whole batch counts as one scan, so pollers wait between its commands too
		ObdCommand.scanStarted();
		try {
			// Each command's run raises the counter again, so it is 2 while a command runs and 1
			// between commands. It never reaches 0 until the batch ends or throws.
			for (ObdCommand command : commands) {
				command.run(in, out);
			}
		} finally {
			ObdCommand.scanFinished();
		}
	}

	/**
	 * Each command's formatted result, in order, separated by commas.
	 */
	public String getFormattedResult() {
		StringBuilder res = new StringBuilder();
		for (ObdCommand command : commands) {
			// A comma goes only between entries, so "5.00g/s" and "1.00" join as "5.00g/s,1.00",
			// and an empty batch gives "".
			if (res.length() > 0) {
				res.append(",");
			}
			res.append(command.getFormattedResult());
		}
		AndroidLog.appendLog(TAG, "MultiCommand getFormattedResult " + res);
		return res.toString();
	}
}
