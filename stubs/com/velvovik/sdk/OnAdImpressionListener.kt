package com.velvovik.sdk

/** Stand-in for the SDK's impression listener. */
fun interface OnAdImpressionListener {
    fun onAdImpression(ad: AdContentInfo)
}
