package com.cymevia.sdk.server

import com.cymevia.sdk.KPError

/** Stand-in for the SDK's server answer callback. */
interface APIResultCallback<T> {
    fun onResult(result: T)

    fun onError(error: KPError)
}
