/*
 * An immutable code and message; NO_FILL and TIME_OUT_ERROR are shared instances for those two
 * failures.
 */
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError TIME_OUT_ERROR = new AdError(3000, "Time Out");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
