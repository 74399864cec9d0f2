/*
 * Puts a hosts file at its target by running cp and chmod in a root shell that the caller opens
 * and later hands to closeShell. write picks the copy in the app's files folder. writeHosts checks
 * the shell and the source before any command runs.
 */
package com.talvirio.adfirewall.install;

import android.content.Context;

import com.talvirio.adfirewall.install.error.InstallException;
import com.talvirio.adfirewall.install.error.RootWriteException;
import com.talvirio.adfirewall.install.error.TargetWriteException;

import java.io.File;
import java.io.IOException;

import org.rootcommands.Shell;

/**
 * Copies a hosts file to its target through the root shell and makes the target readable by all.
 */
public class HostsWriter {

	/**
	 * Writes the hosts file that FileUtils.installFromAssets put in the app's files folder.
	 */
	public static void write(Context context, String target, Shell shell)
			throws RootWriteException, InstallException, TargetWriteException {
		writeHosts(context, new File(context.getFilesDir(), "hosts").getAbsolutePath(), target,
				shell);
	}

	public static void writeHosts(Context context, String source, String target, Shell shell)
			throws RootWriteException, InstallException, TargetWriteException {
		// The shell is checked before the source, so a null shell gives RootWriteException even
		// when the source exists.
		if (shell == null) {
			throw new RootWriteException();
		}
		if (!new File(source).isFile()) {
			throw new InstallException();
		}
		try {
			// The || stops at a failed cp, so chmod runs only on a copied file. A non-zero result
			// from either command becomes TargetWriteException, as an IOException does below.
			if (shell.run("cp -f " + quote(source) + " " + quote(target)) != 0
					|| shell.run("chmod 644 " + quote(target)) != 0) {
				throw new TargetWriteException();
			}
		} catch (IOException e) {
			throw new TargetWriteException();
		}
	}

	/**
	 * Closes a root shell after its writes; null, for a shell that could not be opened, is let be.
	 */
	public static void closeShell(Shell shell) {
		if (shell != null) {
			try {
				shell.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String quote(String path) {
		// Wraps the path in single quotes and turns each quote inside into '\'' so the shell reads
		// it literally. For example, a'b becomes 'a'\''b'.
		return "'" + path.replace("'", "'\\''") + "'";
	}
}
