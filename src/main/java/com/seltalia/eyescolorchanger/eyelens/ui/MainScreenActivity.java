/*
 * Runs the main menu, which offers a gallery image pick and a saved-work screen, with a banner ad
 * and an interstitial ad around them. onCreate initializes the ads SDK, and its completion
 * callback calls setUpAds to load the banner, ask for storage read permission, find the buttons
 * and register listeners, then preloads an interstitial. A gallery pick comes back through
 * onActivityResult, which stores the result intent in the static pickedImageIntent before starting
 * MainWorkingActivity. The My Work button shows a loaded interstitial first and navigates after it
 * closes, or navigates at once when none is loaded; both paths also need checkStoragePermission to
 * return true.
 */
package com.seltalia.eyescolorchanger.eyelens.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seltalia.eyescolorchanger.eyelens.MainWorkingActivity;
import com.seltalia.eyescolorchanger.eyelens.R;
import com.seltalia.eyescolorchanger.eyelens.WorkDoneActivity;
import com.seltalia.eyescolorchanger.eyelens.detection.PermissionUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Map;

public class MainScreenActivity extends AppCompatActivity
        implements View.OnClickListener {

    private Button galleryButton;
    private Button workButton;
    /**
     * A case label must be a constant expression, so this stays a final int with a literal
     * initializer for the switch in onRequestPermissionsResult. Both requestPermissions calls use
     * it.
     */
    private final int permissionRequestCode = 123;
    /**
     * Null until setUpAds assigns it.
     */
    Context activityContext;

    private AdView bannerAd;

    private InterstitialAd interstitialAd;

    /**
     * Static, so another class can read the pick result without it travelling in Intent extras;
     * each successful pick overwrites it, and it keeps its value after this activity finishes.
     */
    public static Intent pickedImageIntent;

    private void setupClickListeners() {
        galleryButton.setOnClickListener(this);
        workButton.setOnClickListener(this);
    }

    /**
     * Called only from the initialization callback in onCreate, so the banner load, permission
     * request and button listeners all wait until the SDK reports completion.
     */
    private void setUpAds() {

        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                }
        );
        bannerAd = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        // The permission request is asynchronous; its answer arrives later in
        // onRequestPermissionsResult, so the check two lines below runs before the user has
        // replied.
        requestStoragePermission();
        activityContext = this;
        PermissionUtils.checkStoragePermission(this);
        // Must run before setupClickListeners, because both button fields are null until bindViews
        // assigns them.
        bindViews();
        setupClickListeners();
    }

    /**
     * Does nothing below API 23, where permissions are granted at install. When not granted and
     * the rationale flag is false, as on the first request or after the user chose not to be asked
     * again, it shows the explanation dialog and requests only if OK is tapped; when the flag is
     * true it requests at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showPermissionDialog("You need to allow access to get Image From Gallery",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainScreenActivity.this.requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            });
                    return;
                }
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
    }


    private void bindViews() {
        galleryButton = findViewById(R.id.imgGallery);
        workButton = findViewById(R.id.imgWork);
    }

    // Cancelling the dialog closes the activity.
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        // Only the Cancel button finishes the activity; the dialog stays cancelable, so back or a
        // tap outside closes it without requesting permission or finishing.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainScreenActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds a fresh request on every call. Besides onCreate, it is called from onAdDismissedFullScreenContent once
     * interstitialAd is cleared, so another ad starts loading.
     */
    public void requestInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    /**
     * Loads asynchronously; until onAdLoaded runs, interstitialAd stays null and a My Work tap
     * navigates directly. A failed load clears the field and starts no retry.
     */
    protected void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(
                this,
                getString(R.string.admob_interstitial_ad),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("HomeActivity", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("HomeActivity", "onAdLoaded");
                        // The callback is attached as soon as the ad arrives, so it is in place
                        // before any My Work tap can call show.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Navigation after the ad repeats the permission check of
                                        // the direct path in onClick, so without permission the
                                        // user stays on this screen.
                                        if (PermissionUtils.checkStoragePermission(MainScreenActivity.this)) {
                                            startActivity(new Intent(MainScreenActivity.this, WorkDoneActivity.class));
                                        }
                                        interstitialAd = null;
                                        requestInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A failed show goes on as a dismissed ad does: My Work
                                        // opens and the ad is replaced, not shown again.
                                        Log.d("TAG", "The ad failed to show.");
                                        onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing at show time stops the same ad from being shown
                                        // twice; until the replacement loads, My Work taps take
                                        // the direct path.
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }
                });
    }


    @Override
    public void onActivityResult(int request, int result, Intent imageIntent) {
        // The request code is not checked, so any RESULT_OK result is handled as a gallery pick.
        super.onActivityResult(request, result, imageIntent);
        // A cancelled pick opens nothing.
        if (result != RESULT_OK)
            return;
        pickedImageIntent = imageIntent;
        startActivity(new Intent(MainScreenActivity.this, MainWorkingActivity.class));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGallery:
                // When checkStoragePermission returns false the tap does nothing; the request code
                // 1 is what onActivityResult later receives.
                if (PermissionUtils.checkStoragePermission(this)) {
                    Intent pickIntent =
                            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 1);
                }
                break;

            case R.id.imgWork:
                // With an ad loaded, navigation waits for onAdDismissedFullScreenContent. Without one, it happens at
                // once.
                if (interstitialAd != null)
                    interstitialAd.show(this);
                else {
                    if (PermissionUtils.checkStoragePermission(this)) {
                        startActivity(new Intent(MainScreenActivity.this, WorkDoneActivity.class));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons get no listener from this class until the initialization callback below runs
        // setUpAds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startscreen);
        setSupportActionBar(findViewById(R.id.toolbar));
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Used only for logging: one line for each adapter the SDK reports.
                        Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : map.keySet()) {
                            AdapterStatus status = map.get(adapterClass);
                            // %d requires status.getLatency() to return an integral type, or String.format
                            // throws.
                            Log.d(
                                    "MyApp",
                                    String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass, status.getDescription(), status.getLatency()));
                        }
                        setUpAds();
                        // Runs after setUpAds so the first interstitial load starts once the
                        // screen is wired.
                        requestInterstitialAd();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty grantResults, as when the request is interrupted, counts as denied and
                // closes the screen. finish only schedules the close, so the toast call after it
                // still runs.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the superclass, which passes them on to fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
