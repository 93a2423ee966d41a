package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.cymevia.general.utils.KPAsyncTask
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.consent.ConsentUtil
import java.net.HttpURLConnection
import java.net.URL

/**
 * Stand-in for the SDK's request task: an HTTP request with the parameters as its query, on a
 * worker thread, tried once more for each reconnect asked. The JSON answer, made into the
 * request type's object, or the error reaches the callback on the main thread. With
 * readGDPRHeaders, the kdz-force-gdpr header of the answer is stored as the forced GDPR flag.
 */
internal class RequestAsyncTask(
    private val context: Context,
    private val serverUrl: String,
    private val type: HttpClient.RequestType,
    private val requestType: APIRequestType,
    private val requestParameters: ContentValues,
    private val numOfReconnectsOnFail: Int,
    private val resultCallback: APIResultCallback<*>?,
    private val readGDPRHeaders: Boolean
) : KPAsyncTask<Any>() {

    override fun doInBackground(): Any {
        var error = KPError(KPError.Type.network)
        for (attempt in 0..numOfReconnectsOnFail) {
            try {
                return request()
            } catch (e: Exception) {
                KPLogger.e("RequestAsyncTask", "$requestType request failed: ${e.message}")
                error = if (e is ServerError) e.error else KPError(KPError.Type.network)
            }
        }
        return error
    }

    private fun request(): Any {
        val uri = Uri.parse(serverUrl).buildUpon()
        for (key in requestParameters.keySet()) {
            uri.appendQueryParameter(key, requestParameters.getAsString(key))
        }
        val connection = URL(uri.build().toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = type.name
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw ServerError(KPError(KPError.Type.loadFailedBadResponse))
            }
            if (readGDPRHeaders) {
                connection.getHeaderField(APIManager.GDPR_APPLIES_HEADER_KEY)?.toIntOrNull()?.let {
                    ConsentUtil.setForceGdprApplies(context, it)
                }
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            return try {
                requestType.parse(body)
            } catch (e: Exception) {
                throw ServerError(KPError(KPError.Type.loadFailedBadResponse))
            }
        } finally {
            connection.disconnect()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onPostExecute(result: Any) {
        val callback = resultCallback as APIResultCallback<Any>? ?: return
        if (result is KPError) callback.onError(result) else callback.onResult(result)
    }

    private class ServerError(val error: KPError) : Exception(error.message)
}
