// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Message only; the SDK adds codes.
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
