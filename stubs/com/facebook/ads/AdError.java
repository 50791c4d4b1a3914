// Stand-in for the ad SDK's AdError (no ad network here): why a request failed.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    /**
     * This stub takes only a message, while the SDK's constructor also takes an error code.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
