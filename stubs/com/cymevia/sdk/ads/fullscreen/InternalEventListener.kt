package com.cymevia.sdk.ads.fullscreen

import com.cymevia.sdk.ads.KPAdCallback

/** Stand-in for the SDK's bridge from the manager's load to the caller's callback. */
internal class InternalEventListener(private val callback: KPAdCallback<KPFullScreenAd>, private val adInstance: KPFullScreenAd) : FullScreenAdManager.IOnInterstitialEventListener {

    override fun onLoaded() {
        callback.onAdLoaded(adInstance)
    }
}
