package com.cleversolutions.ads;

import com.cleversolutions.ads.android.CASBannerView;

/** Stand-in for the CAS SDK's banner listener. */
public interface AdViewListener {
    void onAdViewLoaded(CASBannerView view);

    void onAdViewFailed(CASBannerView view, AdError error);

    void onAdViewPresented(CASBannerView view, AdStatusHandler info);

    void onAdViewClicked(CASBannerView view);
}
