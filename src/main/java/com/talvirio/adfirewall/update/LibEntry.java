/*
 * Plain holder with public string fields and no methods; even version and count are kept as
 * strings.
 */
package com.talvirio.adfirewall.update;

/**
 * One recorded version of the hosts library: a row of liblist.db's lib table.
 */
public class LibEntry {
	public String id;
	public String version;
	public String date;
	public String count;
	public String description;
}
