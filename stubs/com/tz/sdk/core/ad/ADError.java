// Stand-in for the ad and report SDK com.tz.sdk (not served by any registry): why an ad load failed.
package com.tz.sdk.core.ad;

public class ADError {

    private final int code;
    private final String message;

    public ADError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "ADError{code=" + code + ", message='" + message + "'}"; }
}
