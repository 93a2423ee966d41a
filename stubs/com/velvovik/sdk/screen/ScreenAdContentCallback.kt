package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo

/** Stand-in for the SDK's full-screen content callback: each event is optional. */
abstract class ScreenAdContentCallback {
    open fun onAdLoaded(ad: AdContentInfo) {}

    open fun onAdShowed(ad: AdContentInfo) {}

    open fun onAdDismissed(ad: AdContentInfo) {}
}
