/*
 * Shows the captured image from SaveViewActivity.savedBitmap and sends the file at
 * SaveViewActivity.savedPath to other apps with an ACTION_SEND intent of type image. Three buttons
 * aim the intent at one fixed app package each, and the fourth opens the system chooser. From API
 * 24 the file goes out as a content URI from a FileProvider with a read grant; older versions pass
 * a file URI. Each click builds a new intent, so no state is shared between shares.
 */
package com.seltalia.eyescolorchanger.eyelens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView fbShareButton;
    private ImageView instaShareButton;
    private ImageView moreShareButton;
    private ImageView whatsappShareButton;
    private Toolbar toolbar;
    private AdView adView;

    private  void setListeners()
    {
        whatsappShareButton.setOnClickListener(this);
        fbShareButton.setOnClickListener(this);
        instaShareButton.setOnClickListener(this);
        moreShareButton.setOnClickListener(this);
        // The toolbar arrow finishes and opens WorkDoneActivity, while the system back key in
        // onBackPressed only finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                startActivity(new Intent(getApplicationContext(),WorkDoneActivity.class));

            }
        });
    }

    private void initViews() {
        toolbar =  findViewById(R.id.shareCreationToolbar);
        toolbar.setTitle("Share Image");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        ImageView imageView =  findViewById(R.id.finalPhoto);
        // A reference to the bitmap captured by SaveViewActivity, not a reload of the saved file.
        imageView.setImageBitmap(SaveViewActivity.savedBitmap);
        whatsappShareButton =  findViewById(R.id.imgWhatsAppShare);
        fbShareButton =  findViewById(R.id.imgFbShare);
        instaShareButton =  findViewById(R.id.imgInstashare);
        moreShareButton =  findViewById(R.id.imgMoreShare);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public  void onClick(View v)
    {
        // The File constructor throws on a null path, so this needs savedPath set;
        // SaveViewActivity opens this screen only after a write succeeds.
        File file = new File(SaveViewActivity.savedPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        switch (v.getId())
        {
            case R.id.imgFbShare:
                try {
                    try {
                        // From API 24, handing a file URI to another app throws
                        // FileUriExposedException, so the newer branch wraps the file in a content
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Lets the receiving app read the content URI.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // getUriForFile resolves only files under paths set up for this
                            // provider authority; otherwise it throws IllegalArgumentException,
                            // which the outer catch reports as the app not being installed.
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
                            // With a package set, only that one app may handle the intent; if it
                            // is missing, startActivity throws ActivityNotFoundException and the
                            // inner catch shows the generic toast.
                            intent.setPackage("com.facebook.katana");
                            startActivity(intent);
                        } else {
                            // Builds the file again from savedPath; it points to the same path as
                            // file above.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                            intent.setPackage("com.facebook.katana");
                            startActivity(intent);
                        }
                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook Not Install", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.imgInstashare:
                try {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        }
                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram Not Install", Toast.LENGTH_LONG).show();
                    return;
                }
            // With no package set, the chooser lists every app that takes an image share. This
            // case catches only ActivityNotFoundException, so other exceptions are not handled
            // here.
            case R.id.imgMoreShare:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
                        startActivity(Intent.createChooser(intent, "Share image by..."));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                        startActivity(Intent.createChooser(intent, "Share image by..."));
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.imgWhatsAppShare:
                try {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.seltalia.eyescolorchanger.eyelens.provider", file));
                            intent.setPackage("com.whatsapp");
                            startActivity(intent);
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                            intent.setPackage("com.whatsapp");
                            startActivity(intent);
                        }
                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Whatsapp Not Install", Toast.LENGTH_LONG).show();
                    return;
                }
                default:
                    return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sharecreation);
        // initViews must come before setListeners, because the listeners are attached to the views
        // it looks up.
        initViews();
        adView=findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setListeners();
    }


}
