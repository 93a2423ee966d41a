package com.cymevia.sdk

import android.content.Context
import com.cymevia.general.utils.PropertiesObj
import com.cymevia.sdk.server.APIResultCallback

/**
 * Stand-in for the SDK's init result: an answer makes the SDK initialized and tells every
 * listener; an error puts it back to notInitialized, so that a later initialize tries again.
 */
internal class ValidateSdkCallback(private val context: Context, private val sdkContext: SDKContext) : APIResultCallback<PropertiesObj> {

    override fun onResult(result: PropertiesObj) {
        synchronized(sdkContext) {
            sdkContext.state = SDKContext.SDKState.initialized
            for (listener in sdkContext.listeners) listener.onInitSuccess()
        }
    }

    override fun onError(error: KPError) {
        synchronized(sdkContext) {
            sdkContext.state = SDKContext.SDKState.notInitialized
            for (listener in sdkContext.listeners) listener.onInitError("SDK init failed: " + error.message)
        }
    }
}
