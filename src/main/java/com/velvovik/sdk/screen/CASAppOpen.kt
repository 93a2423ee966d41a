/*
 * Exposes an app-open ad as a ScreenAdContent by forwarding every call and property to one
 * AppOpenController, built from the optional context and the casId.
 */
package com.velvovik.sdk.screen

import android.app.Activity
import android.content.Context
import com.velvovik.internal.content.screen.AppOpenController
import com.velvovik.internal.content.screen.ScreenContentController
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.OnAdImpressionListener

/**
 * Represents a content for open application advertisement.
 */
@Suppress("unused")
class CASAppOpen(context: Context?, casId: String) : ScreenAdContent {

    /**
     * Hands the controller a null context.
     */
    constructor(casId: String) : this(null, casId)

    private val controller = AppOpenController(context, casId)

    override fun destroy() {
        controller.destroy()
    }

    /**
     * The getter reads through getCallback, but the setter casts controller.content to
     * ScreenContentController, so it throws ClassCastException if the content is some other type.
     */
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
     * Whether the ad is shown automatically.
     */
    var isAutoshowEnabled: Boolean
        get() = controller.autoshowEnabled
        set(value) { controller.updateAutoshow(value) }

    /**
     * Shows the loaded ad if a full-screen content that is not showing in
     * the requested [activity].
     */
    fun show(activity: Activity) {
        controller.show(activity, false)
    }

    override val contentInfo: AdContentInfo?
        get() = controller.contentInfo
    override var onImpressionListener: OnAdImpressionListener?
        get() = controller.impressionListener
        set(value) { controller.impressionListener = value }

}
