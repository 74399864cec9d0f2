/*
 * NetworkException subtype whose constructor always takes a message and a numeric code.
 */
package com.talvirio.adfirewall.stats;

public class RequestException extends NetworkException {

    public RequestException(String detailMessage, int code) {
        super(detailMessage, code);
    }

}
