package com.cymevia.sdk

import android.content.ContentValues
import android.content.Context
import android.os.Looper
import com.cymevia.sdk.server.APIConfiguration
import com.cymevia.sdk.utils.TestUtils
import org.robolectric.Shadows.shadowOf
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/** The SDK's configuration as a host app gives it, with its URLs from the SDK's settings. */
class LocalConfiguration : APIConfiguration() {
    override fun getInitSDKUrl(context: Context) = TestUtils.getEnvApiUrl(context, SDKContext.SDKType.kidoz.envUrl) + "/initsdk"
    override fun getWaterfallUrl(context: Context) = TestUtils.getEnvApiUrl(context, SDKContext.SDKType.kidoz.envUrl) + "/waterfall"
    override fun getBasicParameters(context: Context) = ContentValues().apply {
        put("publisher_id", "14428")
        setSessionIfa(context, this)
    }
    override fun getWebViewParameters(context: Context) = ContentValues().apply { put("sdk_version", "9") }
    override fun getWaterfallParameters(context: Context) = ContentValues().apply { put("publisher_id", "14428") }
}

/** Runs the main looper until the condition holds, for the answers of worker threads. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Robolectric opens URLs with the JVM's HTTP stack, which refuses a GET in chunked streaming mode;
 * Android's, on the device, leaves the streaming mode to requests that have a body. install()
 * gives http URLs connections that do the same, once for the JVM.
 */
object DeviceHttp {
    private class Connection(private val jvm: HttpURLConnection) : HttpURLConnection(jvm.url) {
        override fun setChunkedStreamingMode(chunkLength: Int) {
            if (jvm.doOutput) jvm.setChunkedStreamingMode(chunkLength)
        }
        override fun setRequestMethod(method: String) { jvm.requestMethod = method }
        override fun setRequestProperty(key: String, value: String?) = jvm.setRequestProperty(key, value)
        override fun setUseCaches(useCaches: Boolean) { jvm.useCaches = useCaches }
        override fun setAllowUserInteraction(allow: Boolean) { jvm.allowUserInteraction = allow }
        override fun setConnectTimeout(timeout: Int) { jvm.connectTimeout = timeout }
        override fun setReadTimeout(timeout: Int) { jvm.readTimeout = timeout }
        override fun connect() = jvm.connect()
        override fun getResponseCode() = jvm.responseCode
        override fun getInputStream(): InputStream = jvm.inputStream
        override fun getHeaderField(name: String?): String? = jvm.getHeaderField(name)
        override fun disconnect() = jvm.disconnect()
        override fun usingProxy() = jvm.usingProxy()
    }

    private val installed: Boolean by lazy {
        val field = URL::class.java.getDeclaredField("handler").apply { isAccessible = true }
        val jvmHandler = field.get(URL("http://localhost/")) as URLStreamHandler
        val handler = object : URLStreamHandler() {
            override fun openConnection(url: URL): URLConnection =
                Connection(URL(null, url.toString(), jvmHandler).openConnection() as HttpURLConnection)
        }
        try {
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "http") handler else null }
        } catch (alreadySet: Error) {
        }
        true
    }

    fun install() = check(installed)
}
