/*
 * Registration with the application makes every activity's start and stop reach onActivityStarted
 * and onActivityStopped, and the constructor then starts the first ad load. The load callback
 * stores the ad in appOpenAd. The two lifecycle methods share a counter of started activities, and
 * only a start that finds the counter at zero takes the stored ad and shows it. The stored field
 * is cleared when the ad is taken, and the dismissal callback loads the next ad, so loading and
 * showing alternate.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps one app-open ad loaded and shows it when the app comes to the front, that is when its
 * first started activity starts. A shown ad is dropped, and another is loaded once it is dismissed.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    /**
     * Package-private so tests in this package can read it. It is null until a load succeeds, and
     * null again once an ad has been taken for showing.
     */
    AppOpenAd appOpenAd;
    /**
     * Number of activities between onStart and onStop. Zero means no activity of the app is
     * visible.
     */
    private int startedActivities;

    public AppOpenManager(Application application) {
        this.application = application;
        // Registered before the first load, so starts that happen while the ad is still loading
        // are already counted.
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    void fetchAd() {
        // The load is asynchronous and the ad unit id comes from a string resource. A failed load
        // is only logged and leaves appOpenAd unchanged.
        AppOpenAd.load(application, application.getString(R.string.admob_app_open_ad), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("AppOpenManager", loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count. On the first start 0 == 0 holds and the count
        // becomes 1. Moving between two activities of the app starts the new one before the old
        // one stops, so the count goes 1 to 2 and no ad is shown. The count rises on every start,
        // even when no ad is ready.
        if (startedActivities++ == 0 && appOpenAd != null) {
            AppOpenAd ad = appOpenAd;
            // Cleared before show so that a later start cannot show the same ad a second time.
            appOpenAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The reload waits for the dismissal, so the next return to the front finds a
                    // fresh ad.
                    fetchAd();
                }
            });
            ad.show(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pairs each increment in onActivityStarted, so the count returns to zero when the last
        // visible activity stops.
        startedActivities--;
    }

    /**
     * The remaining callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
