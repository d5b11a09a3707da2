/*
 * Shows the saved photos in a swipeable pager and lets the user delete the current one or share
 * it. In onCreate, the paths are first copied from the static WorkDoneActivity.imagePaths, then
 * the views are built and the listeners attached. currentPage is one-based. It starts from the
 * "id" extra and follows page swipes. Delete and share both read imagePaths at index currentPage -
 * 1. Leaving by the back button or the toolbar arrow starts WorkDoneActivity again and finishes
 * this screen.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltalia.eyescolorchanger.eyelens.adapters.GalleryAdapter;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The lint suppression covers instantiateItem, which inflates each page with a null parent and
 * then adds it to the pager itself.
 */
@SuppressLint("InflateParams")
public class DoneActivity extends AppCompatActivity implements View.OnClickListener{

	/**
	 * This is a copy of WorkDoneActivity.imagePaths made in loadImagePaths. A deleted photo is
	 * removed from both, so a recreated screen does not list it again.
	 */
	ArrayList<String> imagePaths;


	ViewPager photoPager;
	private Toolbar toolbar;
	private ImageView fbShareButton;
	private ImageView whatsappShareButton;

	/**
	 * Holds the file that the delete dialog removed, so the same path can then be handed to the
	 * media scanner.
	 */
	File currentFile;
	/**
	 * One-based page number. Pager position p is stored as p + 1, so index lookups subtract one
	 * again.
	 */
	int currentPage = 1;
	private ImageView instaShareButton;
	private ImageView moreShareButton;
	GalleryAdapter imageAdapter;
	private AdView adView;

	@Override
	public void onBackPressed() {
		// Starts a new WorkDoneActivity instead of popping back to an earlier one, and finishes
		// this screen so it is not left beneath it.
		Intent intent = new Intent(this, WorkDoneActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void setupListeners(){
		fbShareButton.setOnClickListener(this);
		instaShareButton.setOnClickListener(this);
		moreShareButton.setOnClickListener(this);
		whatsappShareButton.setOnClickListener(this);

		// Only selection matters here. Swiping to position 2 sets currentPage to 3, and the next
		// delete or share then reads imagePaths index 2.
		photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position + 1;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The toolbar arrow goes through onBackPressed, so both ways out lead to the same screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
	}
		
	/**
	 * Every callback reads the current imagePaths. After an entry is removed, setting this adapter
	 * on the pager again rebuilds the pages from the shorter list.
	 */
	PagerAdapter photoPagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == o;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = LayoutInflater.from(DoneActivity.this).inflate(R.layout.photo, null);
			// Each page is tagged with the path it shows.
			view.setTag(imagePaths.get(position));
			((ViewPager) container).addView(view);
			ImageViewTouch imageView = view.findViewById(R.id.photo);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		
			// Glide loads the file path asynchronously and shows the loading drawable as a
			// thumbnail until the full image is ready.
			Glide
				.with(DoneActivity.this)
				.load(imagePaths.get(position))
				.thumbnail(Glide.with(DoneActivity.this)
				.load(R.drawable.loading))
				.into(imageView);
			return view;
		}
	};

	
	private void showDeleteDialog(){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this,R.style.Theme_AppCompat_Dialog);

		alertDialogBuilder.setTitle("Delete");
		alertDialogBuilder.setMessage("Are you sure you want to Delete this Photo?");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
		
						// Example: with three photos and the second one showing, currentPage is 2,
						// so index 1 is deleted. The list shrinks to two, currentPage becomes 1,
						// and the pager moves to item 0.
						currentFile = new File(imagePaths.get(currentPage - 1));
						currentFile.delete();
						
						// The shared list is trimmed by value before the local entry is removed by
						// index, because that value is read from the local list at the same index.
						WorkDoneActivity.imagePaths.remove(imagePaths.get(currentPage - 1));
						imagePaths.remove(currentPage - 1);
						// Setting the adapter again forces the pager to drop its old pages and
						// rebuild from the shortened list.
						photoPager.setAdapter(photoPagerAdapter);
						currentPage--;
						
						// This branch runs only when the last remaining photo was deleted:
						// currentPage fell from 1 to 0 and the list is empty, so the screen
						// returns to WorkDoneActivity.
						if((currentPage == 0) && (imagePaths.size() < 1)){
							//no more photo in the album
							dialog.dismiss();
							try {
								Thread.sleep(50);
								Intent intent = new Intent(DoneActivity.this, WorkDoneActivity.class);
								startActivity(intent);
								DoneActivity.this.finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Deleting the first of several photos also drops currentPage to 0.
						// Clamping it to 1 keeps the next index lookup at 0.
						if(currentPage == 0){
							currentPage = 1;										
						}										
						photoPager.setCurrentItem(currentPage - 1);					
						dialog.dismiss();
						// notify the media scanner about the deleted file
						MediaScannerConnection.scanFile(DoneActivity.this,
								new String[]{currentFile.getPath()}, new String[]{"image/jpeg"}, null);
						dialog.dismiss();
					}
				});
		// Cancel only closes the dialog. No file or list entry is touched.
		alertDialogBuilder.setNegativeButton("Cancle",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * The list is copied one element at a time into a new list, so the pager's list is this
	 * screen's own.
	 */
	private void loadImagePaths(){
		imagePaths = new ArrayList<String>();
		for(int i=0;  i<WorkDoneActivity.imagePaths.size(); i++){
			imagePaths.add(WorkDoneActivity.imagePaths.get(i));
		}
		
	}
	
	private void initViews() {
		
		toolbar = findViewById(R.id.creationdoneToolbar);
		imageAdapter = new GalleryAdapter(this, WorkDoneActivity.imagePaths);
		photoPager = findViewById(R.id.photoviewpager);
		fbShareButton =  findViewById(R.id.fbShare);
		whatsappShareButton =  findViewById(R.id.whatsappShare);
		instaShareButton =  findViewById(R.id.instaShare);
		moreShareButton =  findViewById(R.id.moreShare);

		Bundle bundle = getIntent().getExtras();
		// The extra is a zero-based position. Adding one makes it one-based, so id 0 gives page 1
		// and pager item 0. requireNonNull throws if the activity was started without extras.
		currentPage = Objects.requireNonNull(bundle).getInt("id") + 1;
		// Keeps up to two pages loaded on each side of the visible one.
		photoPager.setOffscreenPageLimit(2);
		photoPager.setAdapter(photoPagerAdapter);
		photoPager.setCurrentItem(currentPage - 1);
       
        toolbar.setTitle("Share Image");

		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
		setSupportActionBar(toolbar);
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The delete action opens a confirmation dialog. Every item, handled or not, is reported
		// as consumed.
		if (itemId == R.id.action_delete) { //remove
			showDeleteDialog();
		} 
		return true;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_preview, menu);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The paths must be loaded before initViews, because setting the adapter there calls
		// getCount, which reads imagePaths.
		loadImagePaths();
		setContentView(R.layout.activity_creationdone);
		initViews();

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Listeners are attached last because they need the views found in initViews.
		setupListeners();
	}
	
	
	@Override
	public void onClick(View view) {
		// The file to share comes from the current page. Each case below attaches it as the stream
		// of one ACTION_SEND intent.
		File file = new File(imagePaths.get(currentPage - 1));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		switch (view.getId()) {
			case R.id.whatsappShare:
				// On Android N and later the file is passed as a FileProvider content URI with
				// read permission granted; earlier versions get a plain file URI. setPackage
				// limits delivery to one app. If that app is absent, the inner catch shows a
				// message, and any other exception reaches the outer catch.
				try {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DoneActivity.this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
							shareIntent.setPackage("com.whatsapp");
							startActivity(shareIntent);
						} else {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPage - 1))));
							shareIntent.setPackage("com.whatsapp");
							startActivity(shareIntent);
						}
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "Whatsapp Not Install", Toast.LENGTH_LONG).show();
				}
				return;
			case R.id.fbShare:
				try {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DoneActivity.this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
							shareIntent.setPackage("com.facebook.katana");
							startActivity(shareIntent);
						} else {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPage - 1))));
							shareIntent.setPackage("com.facebook.katana");
							startActivity(shareIntent);
						}
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					Toast.makeText(this, "Facebook Not Install", Toast.LENGTH_LONG).show();
				}
				return;
			case R.id.instaShare:
				try {
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DoneActivity.this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
							shareIntent.setPackage("com.instagram.android");
							startActivity(shareIntent);
						} else {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPage - 1))));
							shareIntent.setPackage("com.instagram.android");
							startActivity(shareIntent);
						}
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "Instagram Not Install", Toast.LENGTH_LONG).show();
				}
				return;
			// The general option sends the same intent through a chooser with no target package.
			// Only ActivityNotFoundException is caught here.
			case R.id.moreShare:

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DoneActivity.this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
						startActivity(Intent.createChooser(shareIntent, "Share image by..."));
					} else {
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(currentPage - 1))));
						startActivity(Intent.createChooser(shareIntent, "Share image by..."));
					}
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
				}

				break;
		}
	}
}
