/*
 * Represents an ad error as a numeric code plus a message. It can be built directly, or from a
 * Type entry that pairs a preset message with one of the companion's code constants.
 */
package com.cymevia.sdk

/**
 * Ad error object
 */
class KPError(val code: Int, val message: String) {

    companion object {
        const val GENERAL_ERROR = 100
        const val NETWORK_ERROR = 101
        const val LOAD_ERROR = 10400
        const val NO_FILL = 10404
        const val SHOW_ERROR = 10500
        const val LOAD_FAILED_BAD_RESPONSE = 10403
        const val LOAD_FAILED_WEB_VIEW_INIT = 10405
        const val INSTANCE_ALREADY_LOADING = 10414
        const val SDK_INIT_ERROR_CODE = 1000
    }

    /**
     * Some entries share a message but not a code: loadFailed and loadFailedBadResponse both read
     * "Load failed" but carry 10400 and 10403, so callers must tell them apart by code.
     */
    enum class Type(var message: String, var code: Int) {
        general("General error", GENERAL_ERROR),
        network("Network error", NETWORK_ERROR),
        loadFailed("Load failed", LOAD_ERROR),
        loadFailedBadResponse("Load failed", LOAD_FAILED_BAD_RESPONSE),
        loadFailedWebViewInit("Failed to init WebView", LOAD_FAILED_WEB_VIEW_INIT),
        noOffer("No offers", NO_FILL),
        showFailed("Show failed", SHOW_ERROR),
        instanceAlreadyLoading("Instance already loading", INSTANCE_ALREADY_LOADING)
    }

    constructor(errorType: Type) : this(errorType.code, errorType.message)

    /**
     * For example, KPError(Type.noOffer) prints as "code::10404 message::No offers".
     */
    override fun toString(): String {
        return "code::$code message::$message"
    }
}
