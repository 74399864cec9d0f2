/*
 * Stand-in for the RootCommands library, which no registry serves: root is given when `id`, run
 * through the machine's su, answers uid=0.
 */
package org.rootcommands;

import java.io.IOException;

public class RootCommands {

	public static boolean rootAccessGiven() {
		try {
			Shell shell = Shell.startRootShell();
			try {
				return shell.run("id | grep -q 'uid=0('") == 0;
			} finally {
				shell.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
