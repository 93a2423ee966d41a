/*
 * Base for server configurations, whose subclasses supply the request URLs and parameter sets. The
 * shared helper tags parameters with a session id that is fetched from Utils once and then cached
 * in mSessionId.
 */
package com.cymevia.sdk.server

import android.content.ContentValues
import android.content.Context

import com.cymevia.general.utils.Utils

abstract class APIConfiguration {

    var mSessionId: String? = null

    protected fun setSessionIfa(context: Context, parameters: ContentValues) {
        parameters.put("ifa", getSessionId(context))
        // ifa_type marks the ifa value as a session id.
        parameters.put("ifa_type", "sessionid")
    }

    protected fun getSessionId(context: Context): String{
        if (mSessionId == null)
            mSessionId = Utils.getSessionId(context)
        return mSessionId!!
    }

    abstract fun getInitSDKUrl(context: Context): String
    abstract fun getWaterfallUrl(context: Context): String

    abstract fun getBasicParameters(context: Context): ContentValues
    abstract fun getWebViewParameters(context: Context): ContentValues
    abstract fun getWaterfallParameters(context: Context): ContentValues


}
