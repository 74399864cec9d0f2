/*
 * Checked exception holding a message, an optional cause and an integer code that stays -1 unless
 * a constructor sets it.
 */
package com.talvirio.adfirewall.stats;

/**
 * HTTP网络请求异常
 */
public class NetworkException extends Exception {
    private int code = -1;

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public NetworkException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }
}
