package com.velvovik.internal.content.screen

import android.content.Context
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.screen.OnRewardEarnedListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Stand-in for the SDK's rewarded controller: a shown ad earns the reward, once, for the listener
 * of that show.
 */
class RewardedController(context: Context?, casId: String) : ScreenContentController(context, casId, "Rewarded") {

    var rewardListener: OnRewardEarnedListener? = null
    val rewardEarned = AtomicBoolean(false)
    var extraFillEnabled: Boolean? = null

    override fun onShown(info: AdContentInfo) {
        if (rewardEarned.compareAndSet(false, true)) rewardListener?.onUserEarnedReward(info)
    }
}
