/*
 * Robolectric tests that drive the rewarded and app-open ad wrappers through load, show, autoload,
 * autoshow and destroy. They assert the callback events, impressions and rewards each step yields.
 * Each test checks state right after its calls, so the order of calls within a test matters.
 */
package com.velvovik.sdk.screen

import android.app.Activity
import com.cleversolutions.ads.android.CAS
import com.velvovik.sdk.AdContentInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenAdsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Records callback events as strings, in call order, so that one assertion checks which
     * callbacks fired and in what sequence.
     */
    private class Events : ScreenAdContentCallback() {
        val events = ArrayList<String>()
        override fun onAdLoaded(ad: AdContentInfo) { events.add("loaded " + ad.format) }
        override fun onAdShowed(ad: AdContentInfo) { events.add("showed") }
        override fun onAdDismissed(ad: AdContentInfo) { events.add("dismissed") }
    }

    @Test
    fun rewardedEarnsItsRewardOncePerShow() {
        val rewarded = CASRewarded(activity, "unit")
        val callback = Events()
        rewarded.contentCallback = callback
        assertSame(callback, rewarded.contentCallback)
        val impressions = ArrayList<String>()
        rewarded.onImpressionListener = com.velvovik.sdk.OnAdImpressionListener { impressions.add(it.casId) }
        // Autoload is turned off so that a show uses the ad up and the not-loaded show below can
        // be tested.
        rewarded.isAutoloadEnabled = false
        assertFalse(rewarded.isLoaded)
        assertNull(rewarded.contentInfo)

        rewarded.load(activity)
        assertTrue(rewarded.isLoaded)
        assertEquals("Rewarded", rewarded.contentInfo!!.format)
        val rewards = ArrayList<String>()
        rewarded.show(activity) { rewards.add("first") }
        assertEquals(listOf("first"), rewards)
        assertEquals(listOf("unit"), impressions)
        assertEquals(listOf("loaded Rewarded", "showed", "dismissed"), callback.events)
        // With autoload off the ad stays unloaded after its show, so the next show has nothing to
        // present.
        assertFalse(rewarded.isLoaded)

        // Not loaded: nothing is shown and nothing earned.
        rewarded.show(activity) { rewards.add("second") }
        assertEquals(listOf("first"), rewards)
        // Turning autoload on while unloaded loads at once, as the next assertion shows, with no
        // load call.
        rewarded.isAutoloadEnabled = true
        assertTrue(rewarded.isLoaded)
        rewarded.show(activity) { rewards.add("third") }
        assertEquals(listOf("first", "third"), rewards)
        // With autoload on, a show is followed by a fresh load, so the ad is loaded again.
        assertTrue(rewarded.isLoaded)

        // Until it is set, the extra-fill flag follows the global CAS setting.
        assertEquals(CAS.settings.allowInterstitialAdsWhenVideoCostAreLower, rewarded.isExtraFillInterstitialAdEnabled)
        rewarded.isExtraFillInterstitialAdEnabled = false
        assertFalse(rewarded.isExtraFillInterstitialAdEnabled)

        rewarded.destroy()
        assertFalse(rewarded.isLoaded)
        // After destroy a load is ignored, so the ad stays unloaded.
        rewarded.load(activity)
        assertFalse(rewarded.isLoaded)
    }

    @Test
    fun appOpenKeepsAutoloadAndAutoshow() {
        val appOpen = CASAppOpen("open")
        assertTrue(appOpen.isAutoloadEnabled)
        assertFalse(appOpen.isAutoshowEnabled)
        appOpen.isAutoshowEnabled = true
        assertTrue(appOpen.isAutoshowEnabled)
        appOpen.load(activity)
        appOpen.show(activity)
        // Autoload, on by default here, reloads the ad after the show.
        assertTrue(appOpen.isLoaded)
        assertEquals("AppOpen", appOpen.contentInfo!!.format)
        appOpen.isAutoloadEnabled = false
        // With autoload off, this show uses the ad up and nothing reloads it.
        appOpen.show(activity)
        assertFalse(appOpen.isLoaded)
    }
}
