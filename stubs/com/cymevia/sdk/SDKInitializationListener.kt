package com.cymevia.sdk

/** Stand-in for the SDK's init listener. */
interface SDKInitializationListener {
    fun onInitSuccess()

    fun onInitError(error: String)
}
