/*
 * Stand-in for AdMob (not served; an ad service is not rebuilt here): ads are plain placeholders
 * that show where an ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A loaded ad is a grey bar labelled "Ad".
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Drops the placeholder.
     */
    public void destroy() {
        removeAllViews();
    }
}
