/*
 * Lists the JPEG files in the app's picture folder as a two-column grid, newest first, and shows a
 * placeholder layout when there are none. initViews resets the static imagePaths list and starts
 * LoadImagesTask, which scans the folder in the background and then, on the main thread, shows
 * either the grid or the placeholder. openDoneScreen opens DoneActivity for one listed path. The
 * screen is kept on from onCreate until onStop.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.eyescolorchanger.eyelens.adapters.GalleryAdapter;
import com.seltalia.eyescolorchanger.eyelens.detection.StoragePaths;
import com.seltalia.eyescolorchanger.eyelens.ui.MainScreenActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class WorkDoneActivity extends AppCompatActivity {
    /**
     * Static, so selections outlive this activity; onBackPressed clears it only when selectionMode
     * is 1.
     */
    public static final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Static and replaced by a new list in initViews before each scan, so a scan never adds to
     * paths from an earlier visit.
     */
    public static ArrayList<String> imagePaths;
    private AdView adView;
    private RecyclerView recyclerView;
    private RelativeLayout noPhotoLayout;
    private int selectedPosition;
    private int selectionMode = 0;
    private Toolbar toolbar;

    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            loadImagePaths();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.cancel();
            }
            // The adapter is built every time but attached only when at least one path was found.
            GalleryAdapter adapter = new GalleryAdapter(WorkDoneActivity.this, imagePaths);
            recyclerView.setLayoutManager(new GridLayoutManager(WorkDoneActivity.this, 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVisibility(View.VISIBLE);
            // With no files the placeholder is shown and the grid hidden; with files the
            // placeholder is hidden and the adapter attached. For example, an empty folder leaves
            // only the placeholder visible.
            if (imagePaths.size() == 0 && noPhotoLayout.getVisibility() == View.GONE) {
                noPhotoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
            if (imagePaths.size() > 0) {
                if (noPhotoLayout.getVisibility() == View.VISIBLE) {
                    noPhotoLayout.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(adapter);
            }
            super.onPostExecute(result);
        }

        @Override
        @SuppressLint({"InlinedApi"})
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(WorkDoneActivity.this);
            this.progressDialog.setTitle("Please wait");
            this.progressDialog.setMessage("Preparing for Images");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            super.onPreExecute();
        }
    }

    private  void setListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    // Collects saved JPEG images, newest first
    private void loadImagePaths() {
        // The same folder SaveViewActivity writes to. listFiles returns null if the folder is
        // missing or unreadable, which leaves the list empty.
        File[] listFiles = new File(StoragePaths.picturesDir + getResources().getString(R.string.app_name)).listFiles();
        if (listFiles != null) {
            // Names carry the save time, so name order is save order.
            Arrays.sort(listFiles);
            for (File file : listFiles) {
                // Only regular files with a .jpg or .jpeg suffix are kept, and the suffix check is
                // case-sensitive, so a file ending in .JPG is skipped.
                if (file.isFile() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg"))) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
           // Reverses the sorted order, so the newest comes first.
           Collections.reverse(imagePaths);
        }
    }

    private void initViews() {
        recyclerView =  findViewById(R.id.recyclerview);
        toolbar =  findViewById(R.id.myworkdoneToolbar);
        noPhotoLayout =  findViewById(R.id.rlNoPhoto);
        toolbar.setTitle("My Work");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(toolbar);
        imagePaths = new ArrayList<>();
        new LoadImagesTask().execute();
    }



    /**
     * Does nothing when there are no images. position is the grid position; it picks the path and
     * is also passed as the "id" extra.
     */
    public void openDoneScreen(int position) {
        // Returns without starting anything when the list is empty.
        if (imagePaths.size() > 0) {
            selectedPosition = position;
            Intent intent = new Intent(this, DoneActivity.class);
            intent.putExtra("img_path", imagePaths.get(position));
            intent.putExtra("id", position);
            intent.putExtra("isFromMain", true);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectionMode == 1) {
            selectedPositions.clear();
        }
        // Back always starts MainScreenActivity and finishes this screen instead of just returning
        // to the previous one.
        startActivity(new Intent(WorkDoneActivity.this, MainScreenActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_workdone);
        // Cleared again in onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adView =  findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // initViews starts the background load, so the toolbar it sets up exists before
        // setListeners runs.
        initViews();
        setListeners();

    }


    @Override
    protected void onStop() {
        // Clears the keep-screen-on flag added in onCreate once the screen is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }


}
