package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

/**
 * Stand-in for the SDK's ad-rendering full-screen manager: it renders nothing and only keeps the
 * load, show and close state. A load completes on the main thread; a show closes the ad and, for
 * a rewarded one, earns the reward.
 */
internal class FullScreenAdManager(activity: Activity, val instanceId: String, apiManager: APIManager, omidService: OMService, private val adType: AdType) {

    interface IOnInterstitialEventListener {
        fun onLoaded()
    }

    interface IOnInterstitialRewardedEventListener {
        fun onRewarded()
    }

    private var eventListener: IOnInterstitialEventListener? = null
    private var rewardedListener: IOnInterstitialRewardedEventListener? = null
    private var destroyed = false

    var isLoaded = false
        private set
    var isClosed = false
        private set

    fun setOnInterstitialEventListener(listener: IOnInterstitialEventListener?) {
        eventListener = listener
    }

    fun setOnInterstitialRewardedEventListener(listener: IOnInterstitialRewardedEventListener?) {
        rewardedListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            isLoaded = true
            eventListener?.onLoaded()
        }
    }

    fun show() {
        if (!isLoaded || isClosed) return
        isClosed = true
        if (adType == AdType.Rewarded) rewardedListener?.onRewarded()
    }

    fun destroy() {
        destroyed = true
        eventListener = null
        rewardedListener = null
    }
}
