package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo

/** Stand-in for the SDK's reward listener. */
fun interface OnRewardEarnedListener {
    fun onUserEarnedReward(ad: AdContentInfo)
}
