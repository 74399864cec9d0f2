/*
 * NetworkException subtype built from a message and a code, extended by ClientResponseException.
 */
package com.talvirio.adfirewall.stats;

public class ResponseException extends NetworkException {

    public ResponseException(String detailMessage, int code) {
        super(detailMessage, code);
    }
}
