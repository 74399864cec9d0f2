/*
 * Subtype of ResponseException built from a message and a numeric code.
 */
package com.talvirio.adfirewall.stats;

public class ClientResponseException extends ResponseException {

	public ClientResponseException(String detailMessage, int code) {
		super(detailMessage, code);
	}
}
