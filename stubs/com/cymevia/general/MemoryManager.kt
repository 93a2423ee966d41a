package com.cymevia.general

import android.app.Activity
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader

/**
 * Stand-in for the SDK's memory manager: it holds the full-screen ad loaders, starts a new session
 * in each, and drops the ads of an activity that is destroyed.
 */
class MemoryManager(private vararg val loaders: KPFullScreenAdLoader) {

    fun resetSession() {
        for (loader in loaders) loader.resetSession()
    }

    fun onActivityDestroyed(activity: Activity) {
        for (loader in loaders) loader.clearActivitySession(activity.hashCode())
    }
}
