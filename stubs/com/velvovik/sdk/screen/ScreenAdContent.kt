package com.velvovik.sdk.screen

import android.content.Context
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener

/** Stand-in for the SDK's full-screen content interface, as CASAppOpen and CASRewarded use it. */
interface ScreenAdContent {
    var contentCallback: ScreenAdContentCallback?
    val isLoaded: Boolean
    var isAutoloadEnabled: Boolean
    val contentInfo: AdContentInfo?
    var onImpressionListener: OnAdImpressionListener?

    fun load(context: Context)

    fun destroy()
}
