/*
 * Shows the entry screen with two buttons: one opens the privacy policy address in an external
 * viewer through an ACTION_VIEW intent, the other starts MainScreenActivity. The activity is its
 * own click listener, so onCreate must find both buttons and register this before any click
 * reaches onClick, which picks the action by view id.
 */
package com.seltalia.eyescolorchanger.eyelens.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.seltalia.eyescolorchanger.eyelens.R;

public class GoActivity extends AppCompatActivity
        implements View.OnClickListener {

    public static String privacyUrl = "https://policy.example/home";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgprivacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
                break;
            case R.id.imgGo:
                startActivity(new Intent(GoActivity.this, MainScreenActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_go);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Both ids must exist in activity_go, or the setOnClickListener calls below throw a
        // NullPointerException.
        goButton = findViewById(R.id.imgGo);
        privacyButton = findViewById(R.id.imgprivacy);
        privacyButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    Button goButton;
    Button privacyButton;
}
