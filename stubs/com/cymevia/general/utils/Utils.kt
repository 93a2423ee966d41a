package com.cymevia.general.utils

import android.content.Context
import java.util.UUID
import kotlin.random.Random

/** Stand-in for the SDK's helpers: session id, cache buster and the device's user agent. */
object Utils {

    private var sessionId: String? = null

    /** Nothing needs preparing here. */
    fun preInitiate(context: Context) {
    }

    /** One random id for the life of the process. */
    @Synchronized
    fun getSessionId(context: Context): String {
        return sessionId ?: UUID.randomUUID().toString().also { sessionId = it }
    }

    fun getCacheBuster(): String {
        return Random.nextLong(0, Long.MAX_VALUE).toString()
    }

    fun getDefaultUserAgent(): String {
        return System.getProperty("http.agent") ?: ""
    }
}
