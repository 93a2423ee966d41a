/*
 * Tests the full-screen loader's cache. Ads are kept per instance id, and a second load while one
 * is pending is refused. A shown ad is replaced on the next load, while resetSession and
 * clearActivitySession each end the tracking in their own way. Loader records every ad it creates,
 * so the size of created shows whether a load reused a cached ad or made a new one. Loads finish
 * only when the main looper is idled.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import android.os.Looper
import com.cymevia.sdk.KPError
import com.cymevia.sdk.LocalConfiguration
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.KPAdCallback
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KPFullScreenAdLoaderTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A loader as an ad format of the SDK makes one. */
    private class Loader(private val adType: AdType) : KPFullScreenAdLoader() {
        // Every ad made, in creation order. In the first test, index 3 is the ad loaded after
        // resetSession and index 4 is the other activity's ad.
        val created = ArrayList<KPFullScreenAd>()
        override fun getNewAdInstance(activity: Activity, instanceId: String): KPFullScreenAd {
            val api = APIManager(activity, LocalConfiguration(), "5", "token")
            return KPFullScreenAd(activity, instanceId, api, OMService(), adType).also { created.add(it) }
        }
        fun load(activity: Activity, instanceId: String, callback: KPAdCallback<KPFullScreenAd>) =
            loadFullScreenAd(activity, instanceId, callback)
    }

    private class Callback : KPAdCallback<KPFullScreenAd> {
        val events = ArrayList<String>()
        var ad: KPFullScreenAd? = null
        /**
         * Keeps the last loaded ad so tests can compare instances.
         */
        override fun onAdLoaded(ad: KPFullScreenAd) { events.add("loaded " + ad.instanceId); this.ad = ad }
        override fun onAdFailedToLoad(error: KPError) { events.add("failed " + error.code) }
        override fun onAdRewarded(ad: KPFullScreenAd) { events.add("rewarded") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun adsAreCachedByInstanceIdUntilShownResetOrTheirActivityIsCleared() {
        val loader = Loader(AdType.Interstitial)
        val first = Callback()
        loader.load(activity, "a", first)
        // The repeat load before idling fails at once with INSTANCE_ALREADY_LOADING, while the
        // first load still completes on idle.
        loader.load(activity, "a", first)
        assertEquals(listOf("failed ${KPError.INSTANCE_ALREADY_LOADING}"), first.events)
        idle()
        assertEquals("loaded a", first.events.last())

        val reuse = Callback()
        // A loaded ad for the same id comes back at once as the same object, and no new one is
        // created.
        loader.load(activity, "a", reuse)
        assertEquals(listOf("loaded a"), reuse.events)
        assertSame(first.ad, reuse.ad)
        loader.load(activity, "b", Callback())
        // A new id makes a second instance.
        assertEquals(2, loader.created.size)

        // A shown ad is closed: the next load replaces and destroys it.
        reuse.ad!!.show()
        val replaced = Callback()
        loader.load(activity, "a", replaced)
        idle()
        assertEquals(3, loader.created.size)
        // The shown ad was destroyed when replaced, so it reports not loaded.
        assertFalse(first.ad!!.isLoaded)
        assertNotSame(first.ad, replaced.ad)

        // After a reset, the next load for "a" creates a fourth ad instead of reusing one.
        loader.resetSession()
        loader.load(activity, "a", Callback())
        assertEquals(4, loader.created.size)
        idle()

        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        loader.load(other, "c", Callback())
        idle()
        // Clearing by the first activity's hash code destroys only its ad (index 3). The other
        // activity's ad (index 4) stays loaded.
        loader.clearActivitySession(activity.hashCode())
        assertFalse(loader.created[3].isLoaded)
        assertTrue(loader.created[4].isLoaded)
        // A reset stops tracking the earlier ads without destroying them.
        assertTrue(replaced.ad!!.isLoaded)
    }

    @Test
    fun aRewardedAdTellsItsRewardToTheLatestCallback() {
        val loader = Loader(AdType.Rewarded)
        loader.load(activity, "r", Callback())
        idle()
        val latest = Callback()
        // Reloading a loaded id hands the cached ad to the new callback, which then receives the
        // reward when the ad is shown.
        loader.load(activity, "r", latest)
        assertTrue(latest.ad!!.isRewarded())
        latest.ad!!.show()
        assertEquals(listOf("loaded r", "rewarded"), latest.events)

        val interstitials = Loader(AdType.Interstitial)
        val callback = Callback()
        interstitials.load(activity, "i", callback)
        idle()
        callback.ad!!.show()
        // Showing an interstitial sends no reward event.
        assertEquals(listOf("loaded i"), callback.events)
    }
}
