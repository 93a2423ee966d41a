package com.velvovik.sdk.screen

import android.app.Activity
import android.util.Log

/**
 * Stand-in for the SDK's interstitial ad: load makes it loaded, and a show is written to the log
 * (tag "CASInterstitial"). It stays loaded after a show, as an ad with autoload does, so that the
 * caller's own pacing decides how often it is shown.
 */
class CASInterstitial(val casId: String) {

    var isLoaded = false
        private set

    fun load(activity: Activity?) {
        isLoaded = true
    }

    fun show(activity: Activity) {
        Log.i("CASInterstitial", "show $casId in ${activity.localClassName}")
    }
}
