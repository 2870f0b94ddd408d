/*
 * Connects a test to an Elm327Adapter through two pairs of piped streams, one for each direction,
 * with the adapter serving on its own thread. The constructor then sends the reset and setup
 * commands, so every later command finds echo off and the adapter set up. Both run overloads use
 * the shared in/out pair and call getFormattedResult before returning the command, so tests can
 * read parsed values and text alike. hangUp closes only the reply pipe, so the app's next read
 * reaches the end of the stream.
 */
package com.quarovel.obdapi;

import com.quarovel.obdapi.commands.MultiCommand;
import com.quarovel.obdapi.commands.OtherCommand;
import com.quarovel.obdapi.commands.SupportedPID;
import com.quarovel.obdapi.protocol.EchoOffCommand;
import com.quarovel.obdapi.utils.ObdProtocols;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import stubs.adapter.Elm327Adapter;

/**
 * The app's end of a link to the adapter stand-in over piped streams, set up as
 * JalreTraApplication.resetBT does; commands run as getObdCommandData runs them.
 */
class AdapterLink {

	final Elm327Adapter adapter;
	final InputStream in;
	final OutputStream out;
	private final PipedOutputStream adapterOut;

	AdapterLink(String protocol) throws Exception {
		adapter = new Elm327Adapter("vehicle_profile.properties");
		adapter.set("protocol", protocol);
		PipedOutputStream toAdapter = new PipedOutputStream();
		PipedInputStream adapterIn = new PipedInputStream(toAdapter);
		adapterOut = new PipedOutputStream();
		in = new PipedInputStream(adapterOut);
		out = toAdapter;
		Thread serving = new Thread(() -> {
			try {
				adapter.serve(adapterIn, adapterOut);
			} catch (IOException e) {
				// link closed
			}
		});
		// A daemon thread, so a serving thread still blocked on read never keeps the test JVM from
		// exiting.
		serving.setDaemon(true);
		serving.start();

		MultiCommand multiCommand = new MultiCommand();
		multiCommand.add(new OtherCommand("AT Z"));
		multiCommand.add(new OtherCommand("AT SP " + ObdProtocols.AUTO.getValue()));
		multiCommand.add(new OtherCommand("AT H0"));
		multiCommand.add(new OtherCommand("STI"));
		multiCommand.add(new EchoOffCommand());
		multiCommand.add(new SupportedPID());
		multiCommand.sendCommands(in, out);
		multiCommand.getFormattedResult();
	}

	<T extends ObdCommand> T run(T command) throws Exception {
		command.run(in, out);
		command.getFormattedResult();
		return command;
	}

	<T extends ObdTroubleCommand> T run(T command) throws Exception {
		command.run(in, out);
		command.getFormattedResult();
		return command;
	}

	/** The adapter's replies end: the app's reads reach the end of the stream. */
	void hangUp() throws IOException {
		adapterOut.close();
	}
}
