/*
 * Wraps a FullScreenAdManager created in the constructor and forwards loading, showing, listener
 * setup and state queries to it. Once destroy drops the manager, every call does nothing: show
 * logs an error, isLoaded reports false and isClosed reports true, so a loader treats the ad as
 * finished and builds a new one.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity

import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

class KPFullScreenAd internal constructor(activity: Activity, val instanceId: String, apiManager: APIManager, omidService: OMService, private val adType: AdType) {

    private var fullScreenAdManager: FullScreenAdManager? = FullScreenAdManager(activity, instanceId, apiManager, omidService, adType)
    /**
     * Records which activity owns the ad by its hash code, so that a loader can later drop the ads
     * tied to that activity.
     */
    val contextId : Int = activity.hashCode()

    fun isRewarded() : Boolean{
        return AdType.Rewarded == adType
    }

    internal fun setInternalFullScreenEventListener(listener: FullScreenAdManager.IOnInterstitialEventListener?) {
        fullScreenAdManager?.setOnInterstitialEventListener(listener)
    }

    internal fun setRewardedEventListener(callback: FullScreenAdManager.IOnInterstitialRewardedEventListener?) {
        fullScreenAdManager?.setOnInterstitialRewardedEventListener(callback)
    }

    internal fun load(){
        fullScreenAdManager?.let {
            it.loadAd()
        }

    }

    fun show(){
        fullScreenAdManager?.let {
            it.show()
        }?: run {
            KPLogger.e("Show called on a destroyed " + javaClass.simpleName)
        }

    }

    val isLoaded :Boolean
        get() = fullScreenAdManager?.let {
            it.isLoaded

        }?: run {false}

    /**
     * Reads true after destroy, which is what lets the loader replace a destroyed ad.
     */
    internal val isClosed: Boolean
        get() = fullScreenAdManager?.let {
            it.isClosed
        }?: run {true}

    fun destroy() {
        fullScreenAdManager?.let {
            it.destroy()
        }
        fullScreenAdManager = null
    }



}
