/*
 * Stand-in for the ad banner of Google's mobile ads SDK, which no registry here serves. It shows
 * a plain grey box with the word "Ad" and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    /**
     * Loads and shows nothing, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
