package com.cymevia.sdk.ads.fullscreen

import com.cymevia.sdk.ads.KPAdCallback

/** Stand-in for the SDK's bridge from the manager's reward to the caller's callback. */
internal class InternalRewardedListener(private val callback: KPAdCallback<KPFullScreenAd>, private val adInstance: KPFullScreenAd) : FullScreenAdManager.IOnInterstitialRewardedEventListener {

    override fun onRewarded() {
        callback.onAdRewarded(adInstance)
    }
}
