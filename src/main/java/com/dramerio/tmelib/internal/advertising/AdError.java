package com.dramerio.tmelib.internal.advertising;

/**
 * Why a provider failed to load: the ad network's error code and message.
 */
public class AdError {

    private final int errorCode;
    private final String errorMessage;

    /**
     * Built from the ad network's failure callback; the code and message are kept as received.
     */
    public AdError(int errorCode, String errorMessage) {

        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {

        return errorCode;
    }

    public String getErrorMessage() {

        return errorMessage;
    }
}
