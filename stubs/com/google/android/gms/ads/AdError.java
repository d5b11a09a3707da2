// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ads and lets the
// app run through its ad paths (loads succeed on the main thread, show reports shown, then dismissed).
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
