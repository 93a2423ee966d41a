package com.cymevia.sdk.ads

import com.cymevia.sdk.KPError

/** Stand-in for the SDK's ad load callback; a rewarded ad also tells of its reward. */
interface KPAdCallback<T> {
    fun onAdLoaded(ad: T)

    fun onAdFailedToLoad(error: KPError)

    fun onAdRewarded(ad: T) {}
}
