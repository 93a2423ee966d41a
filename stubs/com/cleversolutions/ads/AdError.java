package com.cleversolutions.ads;

/** Stand-in for the CAS SDK's ad error. */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
