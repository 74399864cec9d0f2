/*
 * Stand-in for the root shell of the RootCommands library, which no registry serves. It runs the
 * machine's su and sends each command to it.
 */
package org.rootcommands;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Shell {
	private static final String EXIT_MARK = "rootcommands-exit:";

	private final Process process;
	private final BufferedWriter input;
	private final BufferedReader output;

	private Shell(Process process) {
		this.process = process;
		input = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	public static Shell startRootShell() throws IOException {
		return new Shell(new ProcessBuilder("su").redirectErrorStream(true).start());
	}

	/**
	 * Runs one command line and gives its exit status; its output is dropped.
	 */
	public synchronized int run(String command) throws IOException {
		input.write(command + "\necho " + EXIT_MARK + "$?\n");
		input.flush();
		String line;
		while ((line = output.readLine()) != null) {
			int at = line.indexOf(EXIT_MARK);
			if (at >= 0) {
				return Integer.parseInt(line.substring(at + EXIT_MARK.length()).trim());
			}
		}
		throw new IOException("the root shell has ended");
	}

	public void close() throws IOException {
		input.close();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		output.close();
	}
}
