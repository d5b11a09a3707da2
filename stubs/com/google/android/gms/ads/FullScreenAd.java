// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ads and lets the
// app run through its ad paths (loads succeed on the main thread, show reports shown, then dismissed).
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What the stand-in's interstitial and app-open ads share: loading and showing. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    /** Hands the loaded ad to the callback on the main thread, as the SDK does. */
    protected static <AdT> void deliver(AdLoadCallback<AdT> loadCallback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows nothing: reports the ad as shown, then as dismissed. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
