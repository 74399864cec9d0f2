/*
 * Only passes file and mode to RandomAccessFile and adds no members, so every read, write and seek
 * is RandomAccessFile's own.
 */
package com.talvirio.adfirewall.install;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The file that a download writes through. Each write goes straight to the file, because
 * UpdateChecker reports a finished download before it closes the file.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}
}
