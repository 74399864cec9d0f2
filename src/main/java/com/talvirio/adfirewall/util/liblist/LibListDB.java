/*
 * Declares a nested listener interface, with no methods, inside an otherwise empty class.
 */
package com.talvirio.adfirewall.util.liblist;

public class LibListDB {

	public interface OnTableCreatedListener {
	}
}
