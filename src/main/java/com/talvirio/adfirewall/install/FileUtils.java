/*
 * Static helpers for the install code that do not share state. They copy a packaged asset into the
 * app's private files directory and run a shell command on the copy, report whether root was
 * granted, empty a file by recreating it, read a file's length and format today's date.
 */
package com.talvirio.adfirewall.install;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.rootcommands.RootCommands;

public class FileUtils {
	/**
	 * Copies the asset {@code infile} into the app's files directory as
	 * {@code outfile} (or under the asset's name if {@code outfile} is null),
	 * unless it already exists, and then runs the command
	 * {@code command + " "} followed by the copy's absolute path.
	 */
	public static boolean installFromAssets(Context context, String infile,
			String outfile, String command) {

		if (infile != null) {
			if (outfile == null) {
				outfile = infile;
			}
		} else {
			return false;
		}

		File temp = new File(context.getFilesDir().getAbsolutePath(), outfile);
		// An existing copy counts as success and the command is skipped, so a file left from an
		// earlier run is used as it stands.
		if (temp.exists()) {
			return true;
		} else {
			try {
				InputStream is = context.getAssets().open(infile);
				if (is != null) {
					FileOutputStream fos = new FileOutputStream(
							temp.getAbsolutePath());
					if (fos != null) {
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.close();
					}
					is.close();
				}
				// Runtime.exec(String) splits this on whitespace, and the command's exit status is
				// not read, so true means only that the command finished.
				String chmodString = command + " " + temp.getAbsolutePath();
				Process process = Runtime.getRuntime().exec(chmodString);
				process.waitFor();

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

	}

	public static boolean isRootGranted(Activity act) {
		return RootCommands.rootAccessGiven();
	}

	public static File recreateFile(String file) throws IOException {
		File targetFile = new File(file);
		// Deleting first means the returned file always starts empty, even if it existed before.
		if (targetFile.exists()) {
			targetFile.delete();
		}
		targetFile.createNewFile();
		return targetFile;
	}

	public static int fileLength(String name) throws Exception {
		File targetFile = new File(name);
		// A missing file reports 0 rather than throwing, the same as an empty file.
		if (targetFile.exists())
			return (int) targetFile.length();
		return 0;
	}

	public static String currentDate() {
		// Uses the default time zone and locale, giving a zero-padded year-month-day string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar curDate = Calendar.getInstance();
		String date = formatter.format(curDate.getTime());
		return date;
	}

}
