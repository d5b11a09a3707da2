/*
 * Drives the photo edit flow in three steps shown in one layout. onCreate at once shows an editor
 * fragment over a bundled sample image with fixed eye masks. If MainScreenActivity holds a picked
 * image intent, it also starts the cropper. The crop result is decoded at screen-sized scale into
 * the static selectedBitmap, and the face step shows a LensEditView over a DraggableBitmap. The
 * f_next button builds two EyeMaskViews from the face renderer's handle positions. The s_next
 * button then replaces the editor fragment with a new one fed those masks and positions. Flags in
 * the "setting" preferences record the first visit to each step.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.seltalia.eyescolorchanger.eyelens.detection.BitmapSampler;
import com.seltalia.eyescolorchanger.eyelens.detection.EyeMaskView;
import com.seltalia.eyescolorchanger.eyelens.detection.LensEditView;
import com.seltalia.eyescolorchanger.eyelens.ui.MainScreenActivity;
import com.seltalia.eyescolorchanger.eyelens.widgets.DraggableBitmap;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class MainWorkingActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set to the sample image and later to selectedBitmap when the eye step finishes. onDestroy
	 * recycles it.
	 */
	public Bitmap originalBitmap;
    /**
     * Screen pixel size, filled in bindViews. It sizes the step views and sets the decode scale in
     * loadScaledBitmap.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Static, so it outlives this activity instance. A crop result replaces it, and it is read
     * when building the face screen's DraggableBitmap.
     */
    static Bitmap selectedBitmap;    // this bitmap is selected from gallery as source image
	/**
	 * Eye centre positions, set only for the sample image in showResultScreen.
	 */
	float leftEyeX;
	float leftEyeY;
    float rightEyeX;
    float rightEyeY;
    /**
     * Keys in the "setting" preferences. Each is set to 1 the first time its step is shown.
     */
    static String firstEyeKey = "first_eye_view", firstDetectorKey = "first_dector_view";
 
    LinearLayout leftEyeLayout;
    LinearLayout rightEyeLayout;
	FrameLayout faceDetectionLayout;
	RelativeLayout faceDetectionView;	// layout that face detected
	Button firstNextButton;		// done button on facedetectionview
	Button secondNextButton;		// next button on eye detection view
 
	public EyeMaskView leftEyeView;
	EyeMaskView rightEyeView;
	LensEditView faceDetector;
	EyeEditorFragment eyeEditorFragment;		// result screen fragment
	FrameLayout eyeDetectionLayout;
	FrameLayout frameFragment; 		// layout that fragment replace to
    SharedPreferences prefs;		// shared preference
    SharedPreferences.Editor prefsEditor;	// shared editor
	DraggableBitmap faceOverlay;
    Uri imageUri; // uri of the selected photo
   
    @Override
	protected void onCreate(Bundle savedInstanceState) { 
       	// No saved state reaches the fragment manager: showResultScreen builds a new editor each
       	// time, and one restored with the no-argument constructor has no context or thumbnails.
       	super.onCreate(null);
    	setContentView(R.layout.activity_main);
    	// bindViews must run first, because showResultScreen uses frameFragment and the screen
    	// size it sets.
    	bindViews();							// Bind relative view with view id
    	showResultScreen();
		setListeners();							// Add onclick listener for done button of each screen
 
		Intent intent = MainScreenActivity.pickedImageIntent;
    	if (intent != null) {
			imageUri = intent.getData();
			// Starts a free-aspect crop of the picked image. The cropped result comes back through
			// onActivityResult.
			CropImage.activity(imageUri).setFixAspectRatio(false).start(this);
    	}   

	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);       
        // Results other than RESULT_OK are ignored entirely.
        if(resultCode == RESULT_OK) {
    		 if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { 
    			 CropImageView.CropResult result = CropImage.getActivityResult(intent);
    			 if (resultCode == RESULT_OK) {
	    			 // The result URI points to the cropped image, which replaces the shared
	    			 // selectedBitmap.
	    			 imageUri = result.getUri();
	    			 selectedBitmap = loadScaledBitmap(imageUri);
    			 } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
    				 result.getError();
    			}
    		} 
        
	        // Any request code but 6, including the crop result, switches from the editor fragment
	        // to the face step.
	        switch(requestCode) {
	            case 6:                               
	                break;
	            default:
	            	Log.d("Test", "!6");
	                frameFragment.setVisibility(View.GONE);
	                faceDetectionLayout.setVisibility(View.VISIBLE);
	                if (prefs.getInt(firstDetectorKey, 0) == 0) {
	                    prefsEditor.putInt(firstDetectorKey, 1);
	                    prefsEditor.commit();
	                }
	                // Both the overlay and the face view take the full screen width and 80 percent
	                // of the height. On a 2000-pixel-tall screen that is 1600 pixels.
	                faceOverlay = new DraggableBitmap(this, screenWidth,  (int) (screenHeight * 0.8f), selectedBitmap);
					try {
						faceDetector = new LensEditView(this, screenWidth,  (int) (screenHeight * 0.8f), faceOverlay);
						// Clearing earlier children keeps repeated crops from stacking face views.
						if(faceDetectionView.getChildCount() > 0){
							faceDetectionView.removeAllViews();
						}
						faceDetectionView.addView(faceDetector);
					} catch (Exception ex) {
						
					}
	                break;
	        }       
        }
    } 
	
	/**
	 * Cancel on code 6 and any result other than OK return early. Code 3 decodes the returned
	 * image directly, code 1 crops the returned image, and code 2 crops the URI already stored in
	 * imageUri.
	 */
	protected void handleResultCode(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_CANCELED && requestCode == 6){
			return;
		}
		if(resultCode != RESULT_OK){
			return;
		}
		switch(requestCode){
			case 3:
				if (intent != null) {
		            Uri imageFileUri = intent.getData();
		            imageUri = intent.getData();
		            if (imageFileUri != null)
		            	selectedBitmap = loadScaledBitmap(imageFileUri);
				} else {
					Log.d("Test", "6");
				}
				break;
			case 1:
				if (intent != null) {
					imageUri = intent.getData();
		            CropImage.activity(imageUri).setFixAspectRatio(false).start(this);
				}
				break;

			case 2:
	            if(imageUri != null) {
		            CropImage.activity(imageUri).setFixAspectRatio(false).start(this);
	            }
				break;
			case 6:
				Log.d("Test", "6");
		}
	}
	
	// load and scale bitmap before showing.
	//  Uri uri: the content uri for the bitmap
	Bitmap loadScaledBitmap(Uri uri)
	{
		InputStream is = null;
		try {
			is = this.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The first pass decodes only the image bounds, so no pixels are allocated just to learn
		// the size.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, bitmapOptions);
		BitmapSampler.closeStream(is);
		
		int photoWidth = bitmapOptions.outWidth;
		int photoHeight = bitmapOptions.outHeight;
		
		try {
			is = this.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// This stream is not read: BitmapSampler opens its own.
		BitmapSampler.closeStream(is);
		
		// The longer side is capped at the screen width. For example, a 3000 by 4000 photo on a
		// 1080-wide screen scales by 1080/4000 = 0.27 to 810 by 1080; a smaller photo keeps factor
		// 1. Multiplying into the int fields truncates.
		float scaleFactor = 1.0f;
		if (photoWidth < photoHeight) {
			if (photoHeight > 1.0f * this.screenWidth)
				scaleFactor = 1.0f * this.screenWidth / photoHeight;
			else
				scaleFactor = 1.0f;
		} else {
			if (photoWidth > 1.0f * this.screenWidth)
				scaleFactor = 1.0f * this.screenWidth / photoWidth;
			else
				scaleFactor = 1.0f;
		}
		photoWidth *= scaleFactor;
		photoHeight *= scaleFactor;
		// The scaled size is passed to BitmapSampler as the decode target.
		return BitmapSampler.decodeSampledBitmap(this, uri, photoWidth, photoHeight);
	}
	
	private void bindViews() {
		prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
	    // Both objects use the same "setting" file, so the flags written through this editor are
	    // the ones read through prefs.
	    prefsEditor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenHeight = dm.heightPixels;
	    screenWidth = dm.widthPixels;
		faceDetectionLayout = findViewById(R.id.facedetectionview);
    	eyeDetectionLayout = findViewById(R.id.eyedetectionview);
    	faceDetectionView = findViewById(R.id.face_detection_view);
    	leftEyeLayout = findViewById(R.id.left_eye);
    	rightEyeLayout = findViewById(R.id.right_eye);
    	firstNextButton = findViewById(R.id.f_next);
    	secondNextButton = findViewById(R.id.s_next);
    	frameFragment = findViewById(R.id.framefragment);
	}
	
	private void setListeners() {
		firstNextButton.setOnClickListener(this);
        secondNextButton.setOnClickListener(this);
	}

	// Set a fragment for result screen
	private void showResultScreen() {
		frameFragment.setVisibility(View.VISIBLE);
		// The masks are scaled to fixed small sizes and the sample to 600 by 875. The eye
		// coordinates below are fixed values paired with that sample.
		Bitmap leftEyeMask = BitmapFactory.decodeResource(getResources(), R.drawable.left_eye_mask);
		leftEyeMask = Bitmap.createScaledBitmap(leftEyeMask, 27, 23, false);
		Bitmap rightEyeMask = BitmapFactory.decodeResource(getResources(), R.drawable.right_eye_mask);
		rightEyeMask = Bitmap.createScaledBitmap(rightEyeMask, 27, 22, false);
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.imageexample);
		b = Bitmap.createScaledBitmap(b, 600, 875, false);
		selectedBitmap = b;
		originalBitmap = b;
		leftEyeX = 213f;
		rightEyeX = 372f;
		leftEyeY = 390f;
		rightEyeY = 387f;
		eyeEditorFragment = new EyeEditorFragment(this, screenWidth, screenHeight);
		eyeEditorFragment.setLeftEyeBitmap(leftEyeMask, leftEyeX, leftEyeY);
		eyeEditorFragment.setRightEyeBitmap(rightEyeMask, rightEyeX, rightEyeY);

        // Added with a tag and a back stack entry. The s_next button later removes and replaces
        // it.
        getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.framefragment, eyeEditorFragment, "result_screen_fragment_tag")
				.addToBackStack(null)
				.commit();
	}
 
	@Override
	public void onBackPressed() {
		// Finishes straight away instead of popping the fragment back stack.
		finish();
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.f_next:
        		faceDetectionLayout.setVisibility(View.INVISIBLE);
            	eyeDetectionLayout.setVisibility(View.VISIBLE);
    			if (prefs.getInt(firstEyeKey, 0) == 0) {
    				prefsEditor.putInt(firstEyeKey, 1);
            		prefsEditor.commit();
            	}

				try {
				// Each eye view is half the face view's height, 0.8 × 0.5 = 0.4 of the screen. The
				// left eye is centred on the renderer's min handle and the right eye on its max
				// handle. Both use the first eye distance.
				leftEyeView = new EyeMaskView(this, screenWidth, (int) (screenHeight * 0.8f * 0.5f), faceDetector.renderer.editor.getOriginalBitmap());
            	leftEyeView.setCx(faceDetector.renderer.getMinHandleX());
            	leftEyeView.setCy(faceDetector.renderer.getMinHandleY());
            	leftEyeView.setEyeDistance(faceDetector.renderer.getEyeDistances()[0]);
            	leftEyeView.initEyeRegion();
            	if(leftEyeLayout.getChildCount() > 0){
            		leftEyeLayout.removeAllViews();
            	}
            	leftEyeLayout.addView(leftEyeView);
            	rightEyeView = new EyeMaskView(this, screenWidth, (int) (screenHeight * 0.8f * 0.5f), faceDetector.renderer.editor.getOriginalBitmap());
                rightEyeView.setCx(faceDetector.renderer.getMaxHandleX());
            	rightEyeView.setCy(faceDetector.renderer.getMaxHandleY());
            	rightEyeView.setEyeDistance(faceDetector.renderer.getEyeDistances()[0]);
            	rightEyeView.initEyeRegion();
            	if(rightEyeLayout.getChildCount() > 0){
            		rightEyeLayout.removeAllViews();
            	}
            	rightEyeLayout.addView(rightEyeView);
			} catch (Exception e) {

			}
				break;
        	case R.id.s_next:
        		// The selected image becomes the one that onDestroy will recycle.
        		if (selectedBitmap != null)
        			originalBitmap = selectedBitmap;
				System.gc();

        		try {
					// The old editor is removed and a new one is built, carrying the current
					// imageUri.
					getSupportFragmentManager()
							.beginTransaction()
							.remove(eyeEditorFragment)
							.commit();
					eyeEditorFragment = new EyeEditorFragment(this, screenWidth, screenHeight);
        			eyeEditorFragment.imageUri = imageUri;
					eyeDetectionLayout.setVisibility(View.INVISIBLE);
					frameFragment.setVisibility(View.VISIBLE);
					// Each mask is placed at the view's crop offset plus its centre.
					eyeEditorFragment.setLeftEyeBitmap(leftEyeView.getEyeMask(), leftEyeView.cropLeft + leftEyeView.getCx(), leftEyeView.cropTop + leftEyeView.getCy());
	        		eyeEditorFragment.setRightEyeBitmap(rightEyeView.getEyeMask(), rightEyeView.cropLeft + rightEyeView.getCx(), rightEyeView.cropTop + rightEyeView.getCy());

	        		getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.framefragment, eyeEditorFragment, "result_screen_fragment_tag")
							.addToBackStack(null)
							.commit();

					eyeEditorFragment.saveLensSettings();

				} catch (Exception e) {
					e.printStackTrace();
            	}

				// The face renderer is released once its handle positions have been passed on.
				if(faceDetector != null){
					if(faceDetector.renderer != null){
						faceDetector.renderer.release();
					}
				}

    		break;
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only if it exists and is not already recycled, so a second
		// recycle is avoided.
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
		}
		System.gc();
	}
}
