// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ads and lets the
// app run through its ad paths (loads succeed on the main thread, show reports shown, then dismissed).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot that stays empty. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
