package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.RewardedController
import com.velvovik.internal.content.screen.ScreenContentController
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener
import com.cleversolutions.ads.android.CAS

/**
 * Represents a full-screen content for incentivized video advertisements.
 */
class CASRewarded(context: Context?, casId: String) : ScreenAdContent {

    /**
     * Create Rewarded ad.
     * @param casId ad unit ID.
     */
    constructor(casId: String) : this(null, casId)

    /**
     * Every member below delegates to this controller; the class keeps no state of its own.
     */
    private val controller = RewardedController(context, casId)

    override fun destroy() {
        controller.destroy()
    }

    override var contentCallback: ScreenAdContentCallback?
        get() = controller.getCallback()
        set(value) { (controller.content as ScreenContentController).callback = value }
    override val isLoaded: Boolean
        get() = controller.isLoaded()

    override fun load(context: Context) {
        controller.load(context, 0)
    }

    override var isAutoloadEnabled: Boolean
        get() = controller.autoloadEnabled
        set(value) { controller.updateAutoload(value) }

    /**
     * Displays the ad if a full-screen content that is not showing is loaded,
     * otherwise does nothing.
     */
    fun show(activity: Activity, listener: OnRewardEarnedListener) {
        // This replaces any earlier listener, so only the latest show caller is told about a
        // reward.
        controller.rewardListener = listener
        // The flag is reset before each show, so a reward earned in a previous show does not count
        // for this one.
        controller.rewardEarned.set(false)
        controller.show(activity, false)
    }

    override val contentInfo: AdContentInfo?
        get() = controller.contentInfo
    override var onImpressionListener: OnAdImpressionListener?
        get() = controller.impressionListener
        set(value) { controller.impressionListener = value }

    /**
     * Whether an interstitial ad can be show after
     * an attempt to show rewarded video when it was not loaded in time.
     *
     * By default use global CAS value
     * [CAS.settings] allowInterstitialAdsWhenVideoCostAreLower
     */
    var isExtraFillInterstitialAdEnabled: Boolean
        get() = controller.extraFillEnabled
            ?: CAS.settings.allowInterstitialAdsWhenVideoCostAreLower
        set(value) {
            // Once set, the instance value always overrides the global setting; nothing here can
            // restore null.
            controller.extraFillEnabled = value
        }
}
