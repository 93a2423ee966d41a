package com.cleversolutions.ads.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cleversolutions.ads.AdViewListener;

/**
 * Stand-in for the CAS SDK's banner view: a plain view that layouts inflate. It renders no ad;
 * loadNextAd() reports the banner loaded to its listener at once.
 */
public class CASBannerView extends View {

    private AdViewListener adListener;

    public CASBannerView(Context context) {
        super(context);
    }

    public CASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdViewListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing reloads here by itself: each loadNextAd() is one load. */
    public void setAutoloadEnabled(boolean autoloadEnabled) {
    }

    public void loadNextAd() {
        if (adListener != null) {
            adListener.onAdViewLoaded(this);
        }
    }
}
