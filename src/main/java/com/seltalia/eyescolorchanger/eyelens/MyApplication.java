/*
 * Initializes the Mobile Ads SDK once per process with an empty completion callback, then keeps an
 * AppOpenManager in a static field for the process's lifetime.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends Application {

	private static AppOpenManager appOpenManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize the Mobile Ads SDK
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus states) {}
		});

		appOpenManager = new AppOpenManager(this);
	}
}
