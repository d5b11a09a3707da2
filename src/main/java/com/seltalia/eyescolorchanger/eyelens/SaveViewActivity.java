/*
 * Shows the edited photo from MainWorkingActivity.selectedBitmap, asks for storage write
 * permission on start, and on either button captures the drawing layout as a bitmap and writes it
 * as a JPEG into an app-named folder under StoragePaths.picturesDir. The static fields savedBitmap
 * and savedPath pass the captured image and its file path to ShareActivity, which reads them after
 * this screen starts it and finishes. SaveImageTask splits the work: onPreExecute captures on the
 * main thread, doInBackground writes the file, and onPostExecute either moves on to sharing or
 * stays with a toast.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seltalia.eyescolorchanger.eyelens.detection.StoragePaths;
import com.seltalia.eyescolorchanger.eyelens.ui.MainScreenActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveViewActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Replaced on every capture by createBitmapFromLayout; ShareActivity uses it as its preview,
     * so it must be set before that screen opens.
     */
    public static Bitmap savedBitmap;
    /**
     * Set before the file is written, and cleared again if writing fails.
     */
    public static String savedPath;

    private LinearLayout shareButton;
    /**
     * The view whose drawing cache becomes the saved image, so what this layout shows is what gets
     * written.
     */
    private FrameLayout drawingLayout;

    private LinearLayout saveButton;
    /**
     * Passed to every requestPermissions call and compared in onRequestPermissionsResult; both
     * places must use this same value.
     */
    private final int permissionRequestCode = 123;
    private int pendingCode;
    private Toolbar toolbar;
    private AdView adView;

    /**
     * Writes the image off the main thread, then opens ShareActivity and closes this screen. If
     * the write failed, a toast says so and this screen stays.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... params) {
            // The app name is appended straight to StoragePaths.picturesDir with no separator
            // added, so that path must already end with one. The result of mkdirs is not checked;
            // if the folder cannot be made, opening the stream below throws and the catch clears
            // savedPath.
            File folder = new File(StoragePaths.picturesDir + SaveViewActivity.this.getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name has one-second resolution, so two saves in the same second get the same
            // name; the existing file is then deleted and replaced.
            File imageFile = new File(folder, SaveViewActivity.this.getResources().getString(R.string.app_name) + "_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".jpg");
            SaveViewActivity.savedPath = imageFile.toString();
            if (imageFile.exists()) {
                imageFile.delete();
            }
            // Try-with-resources closes the stream on both success and failure. JPEG quality 80
            // trades size for detail and drops any transparency from the capture.
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
                // Runs asynchronously and makes the new file visible to gallery apps through the
                // media store; no callback is passed, so nothing waits for it.
                MediaScannerConnection.scanFile(SaveViewActivity.this, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                
            } catch (Exception e) {
                // A failed write leaves no path for the share screen.
                e.printStackTrace();
                SaveViewActivity.savedPath = null;
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // An exception from dismissing the dialog is only logged, so the check on
                // savedPath below still runs.
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            SaveViewActivity.this.pendingCode = 47;
            // savedPath is null only when the write in doInBackground threw, so a failed save
            // leaves the user on this screen to try again.
            if (SaveViewActivity.savedPath == null) {
                Toast.makeText(SaveViewActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(new Intent(SaveViewActivity.this.getApplicationContext(), ShareActivity.class));
            // Finishing takes this screen off the back stack, so leaving ShareActivity does not
            // return here.
            SaveViewActivity.this.finish();
            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are drawn on the main thread, so the layout is captured here.
            bitmap = SaveViewActivity.this.createBitmapFromLayout();
            progressDialog = new ProgressDialog(SaveViewActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
            progressDialog.setMessage("Saving image");
            progressDialog.setIndeterminate(true);
            // A non-cancelable dialog blocks further taps until onPostExecute dismisses it, which
            // keeps a second task from starting during a write.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void setListeners() {
        this.saveButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        // The toolbar arrow goes through the overridden onBackPressed, so both back paths lead to
        // MainScreenActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveViewActivity.this.onBackPressed();
            }
        });
    }

    // Captures the framed photo as a bitmap and keeps it for the share screen
    @SuppressLint({"NewApi"})
    private Bitmap createBitmapFromLayout() {
        drawingLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(drawingLayout.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        drawingLayout.setDrawingCacheEnabled(false);

        savedBitmap = bitmap;
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Runtime permissions exist only from API 23. The request code must match the check in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the rationale dialog comes first; its OK button asks again
            // and its Cancel button closes the screen.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveViewActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });
                return;
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout.
     * MainWorkingActivity.selectedBitmap must be set before this screen opens, or the preview is
     * blank.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Save Image");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        saveButton =  findViewById(R.id.save);
        shareButton = findViewById(R.id.share);
        ImageView imageView = findViewById(R.id.editPhoto);

        imageView.setImageBitmap(MainWorkingActivity.selectedBitmap);
        drawingLayout =  findViewById(R.id.flayoutMain);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
    }

    private void showPermissionRationale(DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage("You need to allow access to Save  Image ").setPositiveButton("OK", onClickListener).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SaveViewActivity.this.finish();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainScreenActivity and finishes this screen instead of just returning
        // to the previous one.
        startActivity(new Intent(SaveViewActivity.this, MainScreenActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Save and share run the same task, so both write the file and then open ShareActivity.
        switch (view.getId()) {
            case R.id.save:
                new SaveImageTask().execute();
                return;
            case R.id.share:
                new SaveImageTask().execute();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_saveview);
        // The permission request is asynchronous: the views, ad and listeners below are set up
        // before the user answers.
        requestStoragePermission();
        initViews();

        adView =  findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        setListeners();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only permissionRequestCode is handled here. An empty result array, as when the request
        // is interrupted, counts as a denial and closes the screen.
        if (requestCode != permissionRequestCode) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
        }
    }
}
