/*
 * Runs the SDK's main calls in sequence, as an embedding app would, and prints each result instead
 * of asserting it. The sequence is initialize, a waterfall load, a rewarded full-screen load and
 * show, the consent state, and a CASRewarded load and show. Each asynchronous step pumps the main
 * looper before the next starts, so the output follows the order of the calls. The companion's
 * startServer is shared with the other tests.
 */
package com.cymevia.sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cymevia.general.MemoryManager
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.KPAdCallback
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader
import com.cymevia.sdk.consent.ConsentUtil
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.LocalAdServer
import com.cymevia.sdk.utils.TestUtils
import com.velvovik.sdk.screen.CASRewarded
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The SDK parts used as an app that embeds the SDK uses them, against the ad server's stand-in,
 * printing what each call returns. Run by the README's example command, left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    companion object {
        /** Starts the ad server's stand-in and points the SDK at it through the SDK's own settings. */
        fun startServer(context: Context): LocalAdServer {
            val server = LocalAdServer()
            // multiEnv is turned on so the server's plain-http URLs are accepted; APIManagerTest
            // shows a download refused without it. Callers turn it off in their tearDown.
            ConstantDef.multiEnv = true
            // The server URL plus /api becomes the API base, so requests arrive as /api/initsdk
            // and /api/waterfall.
            TestUtils.setEnvApiUrl(context, "${server.url}/api")
            return server
        }
    }

    /** A loader as an ad format of the SDK makes one. */
    private class RewardedLoader(private val api: APIManager) : KPFullScreenAdLoader() {
        /**
         * Each new instance is a rewarded full-screen ad that shares the one API manager.
         */
        override fun getNewAdInstance(activity: Activity, instanceId: String) =
            KPFullScreenAd(activity, instanceId, api, OMService(), AdType.Rewarded)

        fun load(activity: Activity, instanceId: String, callback: KPAdCallback<KPFullScreenAd>) =
            loadFullScreenAd(activity, instanceId, callback)
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val server = startServer(activity)
        println("Ad server stand-in: ${server.url}")

        // Id 14428 and this token pass initialize's checks, and this id also makes init show the
        // demo notice.
        val api = APIManager(activity, LocalConfiguration(), "14428", "token")
        val sdk = SDKContext(SDKContext.SDKType.kidoz, MemoryManager())
        var initAnswer: String? = null
        sdk.initialize(activity, api, object : SDKInitializationListener {
            override fun onInitSuccess() { initAnswer = "success" }
            override fun onInitError(error: String) { initAnswer = error }
        })
        awaitMain { initAnswer != null }
        println("initialize: $initAnswer, state: ${sdk.state}")

        var waterfall: String? = null
        api.loadWaterfall("1", "interstitial", "false", object : APIResultCallback<ContentData> {
            override fun onResult(result: ContentData) { waterfall = result.toString() }
            override fun onError(error: KPError) { waterfall = error.toString() }
        })
        awaitMain { waterfall != null }
        println("waterfall: $waterfall")

        // onAdLoaded shows the ad at once. For a rewarded ad, KPFullScreenAdLoaderTest shows that
        // showing it calls onAdRewarded on this callback.
        RewardedLoader(api).load(activity, "example", object : KPAdCallback<KPFullScreenAd> {
            override fun onAdLoaded(ad: KPFullScreenAd) {
                println("full-screen ad ${ad.instanceId}: loaded ${ad.isLoaded}")
                ad.show()
            }
            override fun onAdFailedToLoad(error: KPError) = println("full-screen ad: $error")
            override fun onAdRewarded(ad: KPFullScreenAd) = println("full-screen ad ${ad.instanceId}: rewarded")
        })
        // The load completes on the main looper, so idling the looper once lets its callbacks run
        // before consent is printed.
        shadowOf(Looper.getMainLooper()).idle()

        println("GDPR applies: ${ConsentUtil.gdprApplies(activity)}, consent of vendor 42: " +
                "${ConsentUtil.hasConsent(activity, 42)}, for requests: \"${ConsentUtil.getIABGdprForServerRequest(activity)}\", " +
                "forced: ${ConsentUtil.getForceGdprApplies(activity)}")

        val rewarded = CASRewarded(activity, "example")
        rewarded.load(activity)
        println("CASRewarded loaded: ${rewarded.isLoaded}")
        rewarded.show(activity) { println("CASRewarded: reward earned") }
        server.close()
    }
}
