package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.screen.ScreenAdContentCallback

/**
 * Stand-in for the SDK's full-screen content controller. It renders no ad: it keeps the load,
 * show, destroy, autoload and autoshow state and tells the callback and the impression listener.
 * A show uses the loaded ad up; with autoload on, the next one is loaded at once.
 */
open class ScreenContentController(context: Context?, val casId: String, private val format: String) {

    private var context: Context? = context?.applicationContext
    private var loaded = false
    private var destroyed = false

    @get:JvmName("callbackValue")
    var callback: ScreenAdContentCallback? = null
    var impressionListener: OnAdImpressionListener? = null
    var autoloadEnabled = true
        private set
    var autoshowEnabled = false
        private set

    /** The content whose callback is set. */
    val content: Any
        get() = this

    val contentInfo: AdContentInfo?
        get() = if (isLoaded()) AdContentInfo(format, casId) else null

    fun getCallback(): ScreenAdContentCallback? = callback

    fun isLoaded(): Boolean = loaded && !destroyed

    fun load(context: Context, flags: Int) {
        if (destroyed) return
        this.context = context.applicationContext
        loaded = true
        callback?.onAdLoaded(AdContentInfo(format, casId))
    }

    fun updateAutoload(enabled: Boolean) {
        autoloadEnabled = enabled
        val context = context
        if (enabled && !loaded && context != null) load(context, 0)
    }

    fun updateAutoshow(enabled: Boolean) {
        autoshowEnabled = enabled
    }

    fun show(activity: Activity, fromAutoshow: Boolean) {
        if (!isLoaded()) return
        val info = AdContentInfo(format, casId)
        loaded = false
        impressionListener?.onAdImpression(info)
        callback?.onAdShowed(info)
        onShown(info)
        callback?.onAdDismissed(info)
        if (autoloadEnabled) load(activity, 0)
    }

    protected open fun onShown(info: AdContentInfo) {}

    fun destroy() {
        destroyed = true
        loaded = false
        callback = null
        impressionListener = null
    }
}
