/*
 * Robolectric tests of APIManager against a local HTTP server: how a waterfall request is signed,
 * the JSON of the web view parameters, and file downloads. setUp starts the server through
 * SdkExample.startServer, which turns ConstantDef.multiEnv on and points the SDK's API URL at the
 * server. It also installs DeviceHttp so the JVM's HTTP stack accepts the SDK's connections.
 * tearDown closes the server and turns multiEnv off again, so each test starts from the default.
 */
package com.cymevia.sdk

import android.app.Activity
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.LocalAdServer
import com.cymevia.sdk.utils.TestUtils
import org.json.JSONObject
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class APIManagerTest {

    private lateinit var activity: Activity
    private lateinit var server: LocalAdServer
    private lateinit var api: APIManager

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        server = SdkExample.startServer(activity)
        // install only checks a lazy value, so the stream handler factory is set once for the
        // whole JVM even though setUp runs before every test.
        DeviceHttp.install()
        // This id and token come back below: the token ends the signed text, and the pair forms
        // the download access key 14428::secret.
        api = APIManager(activity, LocalConfiguration(), "14428", "secret")
    }

    @After
    fun tearDown() {
        server.close()
        // multiEnv is static and shared, so resetting it keeps one test's setting from leaking
        // into the next.
        ConstantDef.multiEnv = false
    }

    @Test
    fun waterfallRequestIsSignedWithTheSha1OfItsSortedValues() {
        server.body = "{\"ads\":[1,2]}"
        var answer: ContentData? = null
        api.loadWaterfall("7", "interstitial", "false", object : APIResultCallback<ContentData> {
            override fun onResult(result: ContentData) { answer = result }
            override fun onError(error: KPError) = throw AssertionError(error.toString())
        })
        // The callback runs through the main looper, so the test pumps the looper until an answer
        // arrives, failing after ten seconds.
        awaitMain { answer != null }
        assertEquals(2, answer!!.getJSONArray("ads").length())

        val request = server.requests.single()
        assertEquals("/api/waterfall", request.path)
        // hash and User-Agent are not signed. The remaining names are sorted alphabetically before
        // their values are joined.
        val signed = request.queryParameterNames.filter { it != "hash" && it != "User-Agent" }.sorted()
        assertEquals(listOf("is_rewarded", "method_name", "publisher_id", "style_id", "ts", "widget_type"), signed)
        // The signing rule, rebuilt: join the values of the sorted names with no separator, append
        // ts a second time (it is also among the sorted names), then the token. The SHA-1 of that
        // text in lowercase hex must equal the hash parameter.
        val text = signed.joinToString("") { request.getQueryParameter(it)!! } + request.getQueryParameter("ts") + "secret"
        val sha1 = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha1, request.getQueryParameter("hash"))
    }

    @Test
    fun webViewParametersAddCacheBusterWidgetAndTheTestAppsWaterfall() {
        var json = JSONObject(api.getWebViewParameters("rewarded"))
        assertEquals("9", json.getString("sdk_version"))
        assertEquals("rewarded", json.getString("widget_type"))
        // cb is a cache buster: it is never empty and differs on each call, as checked two lines
        // below.
        assertTrue(json.getString("cb").isNotEmpty())
        // With campaign ids stored and multiEnv on, the parameters gain a waterfall_url to the
        // test waterfall, with the ids as offer_id.
        TestUtils.setCampaignIds(activity, "12,34")
        json = JSONObject(api.getWebViewParameters("interstitial"))
        assertEquals("https://v.alpha-ads.example/api/test-waterfall?offer_id=12,34&", json.getString("waterfall_url"))
        assertTrue(json.getString("cb") != JSONObject(api.getWebViewParameters("interstitial")).getString("cb"))

        // With multiEnv off, the campaign override is ignored and waterfall_url is absent.
        ConstantDef.multiEnv = false
        assertFalse(JSONObject(api.getWebViewParameters("interstitial")).has("waterfall_url"))
    }

    @Test
    fun downloadSavesOnlyAnOkAnswerAndPlainHttpOnlyInMultiEnv() {
        val file = File(activity.cacheDir, "ad.html")
        server.body = "<html>ad</html>"
        // A 200 answer is written to the file, and the call returns true. The server sees the
        // access key built from the publisher id, two colons and the token.
        assertTrue(api.downloadAndSaveFile("${server.url}/ad.html", file))
        assertEquals("<html>ad</html>", file.readText())
        assertEquals("14428::secret", server.accessKeys.single())

        file.delete()
        server.status = 404
        // On 404 the call returns false and leaves no file behind.
        assertFalse(api.downloadAndSaveFile("${server.url}/missing.html", file))
        assertFalse(file.exists())

        ConstantDef.multiEnv = false
        server.status = 200
        // With multiEnv off, a plain-http URL is refused before any request is sent, so the server
        // still counts two requests.
        assertFalse(api.downloadAndSaveFile("${server.url}/ad.html", file))
        assertEquals(2, server.requests.size)
    }
}
