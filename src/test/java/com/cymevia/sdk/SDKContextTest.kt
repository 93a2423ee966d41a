/*
 * Tests SDKContext.initialize against a local server. Calls made while a request is in flight, and
 * calls made after it, share a single request and all get the result. A failed init restores the
 * state and reports an error. Malformed credentials are refused at once. The test also checks the
 * JVM-wide cookie manager that SDKContext installs. setUp's server start turns multiEnv on, and
 * tearDown closes the server and turns it off.
 */
package com.cymevia.sdk

import android.app.Activity
import com.cymevia.general.MemoryManager
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.consent.ConsentUtil
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.LocalAdServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class SDKContextTest {

    private lateinit var activity: Activity
    private lateinit var server: LocalAdServer

    /**
     * Records callbacks in order, so a test can check both which ones came and how many.
     */
    private class Listener : SDKInitializationListener {
        val events = ArrayList<String>()
        override fun onInitSuccess() { events.add("success") }
        override fun onInitError(error: String) { events.add(error) }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        server = SdkExample.startServer(activity)
    }

    @After
    fun tearDown() {
        server.close()
        ConstantDef.multiEnv = false
    }

    /**
     * The defaults are accepted credentials. Tests override one at a time to see which check
     * refuses it.
     */
    private fun apiManager(publisherId: String = "14428", token: String = "token") =
        APIManager(activity, LocalConfiguration(), publisherId, token)

    @Test
    fun initializeAsksTheServerAndTellsEveryListener() {
        // The server answers with the GDPR header set to 1, which initialization stores as the
        // forced GDPR value checked further down.
        server.headers[APIManager.GDPR_APPLIES_HEADER_KEY] = "1"
        val sdk = SDKContext(SDKContext.SDKType.kidoz, MemoryManager())
        val first = Listener()
        val second = Listener()

        sdk.initialize(activity, apiManager(), first)
        // This call arrives while the first request is still in flight, so it joins that request
        // instead of sending another.
        sdk.initialize(activity, apiManager(), second)
        // The request completes on another thread, so both calls return while the state is still
        // initializing.
        assertEquals(SDKContext.SDKState.initializing, sdk.state)
        awaitMain { first.events.isNotEmpty() }

        assertTrue(sdk.isInitialized())
        assertEquals(listOf("success"), first.events)
        assertEquals(listOf("success"), second.events)
        val third = Listener()
        // Once initialized, a new listener is told at once without another request, so the server
        // count stays at one.
        sdk.initialize(activity, apiManager(), third)
        assertEquals(listOf("success"), third.events)
        assertEquals(1, server.requests.size)

        val request = server.requests[0]
        assertEquals("/api/initsdk", request.path)
        assertEquals("initSDK", request.getQueryParameter("method_name"))
        assertEquals("sessionid", request.getQueryParameter("ifa_type"))
        assertEquals(1, ConsentUtil.getForceGdprApplies(activity))
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        // Publisher id 14428 triggers this demo notice with the package name.
        ShadowLooper.idleMainLooper()
        assertEquals("Notice ! You are using Demo PUBLISHER ID ! com.velvazo.skazka.ladushki", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedInitPutsTheStateBackAndTellsTheListeners() {
        // Every answer from now on is a 500.
        server.status = 500
        val sdk = SDKContext(SDKContext.SDKType.prado, MemoryManager())
        val listener = Listener()
        sdk.initialize(activity, apiManager(publisherId = "99"), listener)
        awaitMain { listener.events.isNotEmpty() }
        assertEquals(listOf("SDK init failed: Load failed"), listener.events)
        assertEquals(SDKContext.SDKState.notInitialized, sdk.state)
        // The failed init reaches the server twice.
        assertEquals(2, server.requests.size)
        // No toast is shown for this failed init.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invalidParametersAreRefused() {
        // A 49-character token and a non-numeric publisher id each make initialize throw a
        // RuntimeException with its message, before any callback.
        val cases = mapOf(
            apiManager(token = "t".repeat(49)) to "Invalid Security Token! Please recheck you security token..",
            apiManager(publisherId = "12a") to "Invalid publisher id! Please check you publisher id..")
        for ((api, message) in cases) {
            val sdk = SDKContext(SDKContext.SDKType.kidoz, MemoryManager())
            try {
                sdk.initialize(activity, api, Listener())
                fail(message)
            } catch (e: RuntimeException) {
                assertEquals(message, e.message)
            }
        }
        val accepted = SDKContext(SDKContext.SDKType.kidoz, MemoryManager())
        // A 48-character token is accepted, so the length limit lies between 48 and 49.
        accepted.initialize(activity, apiManager(token = "t".repeat(48)), Listener())
        assertEquals(SDKContext.SDKState.initializing, accepted.state)
    }

    @Test
    fun initCookieManagerAcceptsEveryCookie() {
        // initCookieManager replaces the JVM-wide default CookieHandler, which the test reads
        // back.
        SDKContext(SDKContext.SDKType.kidoz, MemoryManager()).initCookieManager()
        val manager = CookieHandler.getDefault() as CookieManager
        // The cookie names a domain other than the host that answered, yet it is stored, so the
        // policy accepts every cookie.
        manager.put(URI("http://a.example/"), mapOf("Set-Cookie" to listOf("id=1; Domain=b.example")))
        assertEquals(listOf(HttpCookie("id", "1").name), manager.cookieStore.cookies.map { it.name })
    }
}
