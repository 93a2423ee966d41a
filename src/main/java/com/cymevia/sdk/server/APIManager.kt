/*
 * Builds signed server requests and runs them. initSDK sends the basic parameters directly.
 * loadWaterfall assembles its parameters on a background task, stamps them with a timestamp and a
 * SHA-1 hash over the sorted values plus the token, and starts the connection when the task
 * completes. Both paths go through startServerConnection, which drops any plain http URL unless
 * the multi-environment flag is set. downloadAndSaveFile streams a file to disk under the same
 * http rule, and getWebViewParameters serialises the web view parameters to JSON.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils

import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.EncoderUtils
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.utils.TestUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class APIManager internal constructor(private val context: Context, private val apiConfiguration: APIConfiguration, val publisherId: String, val token: String) {
    private val TAG = "APIManager"


    companion object {
        // Http request header key to indicate if GDPR applies
        const val GDPR_APPLIES_HEADER_KEY = "kdz-force-gdpr"
    }

    /**
     * Every request carries method_name, naming the server call.
     */
    private val METHOD_NAME_KEY = "method_name"


    fun initSDK(resultCallback: APIResultCallback<PropertiesObj>) {
        val initSDKRequestParameters = apiConfiguration.getBasicParameters(context)
        initSDKRequestParameters.put(METHOD_NAME_KEY, "initSDK")
        // Allows one reconnect on failure, and asks for the GDPR response headers to be read.
        startServerConnection(context, apiConfiguration.getInitSDKUrl(context), HttpClient.RequestType.GET, APIRequestType.INIT_SDK, initSDKRequestParameters, 1, resultCallback, true)


    }

    fun loadWaterfall(styleId: String?, widgetType: String?, rewarded: String?, resultCallback: APIResultCallback<ContentData>?) {
        WaterfallParamsTask(styleId, widgetType, rewarded, resultCallback).execute()
    }

    inner class WaterfallParamsTask(private val styleId: String?, private val widgetType: String?, private val rewarded: String?, private val resultCallback: APIResultCallback<*>?) : KPAsyncTask<ContentValues>() {

        override fun doInBackground(): ContentValues? {
            val waterfallRequestParameters = apiConfiguration.getWaterfallParameters(context)
            waterfallRequestParameters.put(METHOD_NAME_KEY, "waterfall")
            waterfallRequestParameters.put("style_id", styleId)
            waterfallRequestParameters.put("widget_type", widgetType)
            waterfallRequestParameters.put("is_rewarded", rewarded)
            // Seconds since the epoch; the same value goes into the parameters and is appended
            // again when hashing.
            val ts = System.currentTimeMillis() / 1000
            waterfallRequestParameters.put("ts", ts)
            // The hash covers every parameter added so far, including ts. For example, with only
            // a=1 and ts=100, the sorted values give 1100; then ts and token T are appended, so
            // the hashed string is 1100100T.
            waterfallRequestParameters.put("hash", generateRequestHash(waterfallRequestParameters, ts, token))
            // Added after the hash, so it is not covered by it.
            waterfallRequestParameters.put("User-Agent", Utils.getDefaultUserAgent())

            return waterfallRequestParameters
        }

        override fun onPostExecute(requestData: ContentValues) {
            startServerConnection(context, apiConfiguration.getWaterfallUrl(context), HttpClient.RequestType.GET, APIRequestType.LOAD_WATERFALL, requestData, 1, resultCallback, true)

        }

    }

    fun downloadAndSaveFile(fileURL: String, destinationFile: File?): Boolean {
        var urlConnection: HttpURLConnection? = null
        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            //Allow download only for MultiEnv or NON HTTP files
            if (TestUtils.isMultiEnv || !fileURL.startsWith("http://")) {
                KPLogger.d(TAG, "Downloading file url: $fileURL")
                val url = URL(fileURL)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.setRequestProperty("Content-length", "0")
                // A chunk length of 0 lets HttpURLConnection pick its default chunk size.
                urlConnection.setChunkedStreamingMode(0)
                urlConnection.useCaches = false
                urlConnection.allowUserInteraction = false
                urlConnection.connectTimeout = 10000
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // Credentials are sent as publisherId::token in the Access-Key header.
                urlConnection.setRequestProperty("Access-Key", "$publisherId::$token")
                urlConnection.readTimeout = 10000
                
                urlConnection.connect()
                var result = false

                val responseCode = urlConnection.responseCode
                // Any status other than 200 leaves result false and never opens the destination
                // file.
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        inputStream = BufferedInputStream(urlConnection.inputStream)

                        // A null destination makes FileOutputStream throw, which the catch turns
                        // into false.
                        outputStream = FileOutputStream(destinationFile)
                        val data = ByteArray(1024)
                        var count: Int
                        // Copies 1024-byte chunks until read returns -1 at the end of the stream.
                        while (inputStream.read(data).also { count = it } > 0) {
                            outputStream.write(data, 0, count)
                        }
                        outputStream.close()

                        inputStream.close()

                        result = true
                    }
                }

                urlConnection.disconnect()

                return result
            }
        } catch (ex: Exception) {
            KPLogger.d(TAG, "Error when trying download file: " + ex.message)
        } finally {
            // A read or write that fails midway still closes the file and the stream and drops
            // the connection.
            outputStream?.close()
            inputStream?.close()
            urlConnection?.disconnect()
        }
        return false
    }

    /**
     * Copies the configured web view parameters into a map and adds a cache buster and the widget
     * type. In the test app it also adds an override waterfall URL when one is set.
     */
    fun getWebViewParameters(widgetType: String): String {
        val baseWebViewParams = apiConfiguration.getWebViewParameters(context)
        val requestData = HashMap<String, Any?>()
        for (key in baseWebViewParams.keySet()) {
            requestData[key] = baseWebViewParams.get(key)
        }

        requestData["cb"] = Utils.getCacheBuster()
        requestData["widget_type"] = widgetType
        if (TestUtils.isTestApp) {
            val overrideWaterfallUrl = TestUtils.getOverrideWaterfallUrl(context, null)
            if (!TextUtils.isEmpty(overrideWaterfallUrl)) {
                requestData["waterfall_url"] = overrideWaterfallUrl
            }
        }


        return JSONObject(requestData).toString()
    }

    /**
     * Values are joined without separators, so only the sorted key order fixes the input. A null
     * parameter value is appended as the text null.
     */
    private fun generateRequestHash(requestParameters: ContentValues, ts: Long, token: String): String {
        val keys = requestParameters.keySet()
        val sorted = ArrayList<String>()
        sorted.addAll(keys)
        sorted.sort()
        val sb = StringBuilder()
        for (obj in sorted) {
            sb.append(requestParameters.getAsString(obj))
        }
        sb.append(ts).append(token)
        return EncoderUtils.SHA1(sb.toString())


    }

    private fun startServerConnection(context: Context, serverUrl: String, type: HttpClient.RequestType, requestType: APIRequestType, requestParameters: ContentValues, numOfReconnectsOnFail: Int, resultCallback: APIResultCallback<*>?, readGDPRHeaders: Boolean) {
        //Allow request only for MultiEnv or HTTPS connections
        if (TestUtils.isMultiEnv || serverUrl.startsWith("http://") == false) {
            RequestAsyncTask(context, serverUrl, type, requestType, requestParameters, numOfReconnectsOnFail, resultCallback, readGDPRHeaders).execute()
        }
    }



}
