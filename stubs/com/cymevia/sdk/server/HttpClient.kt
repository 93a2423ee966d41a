package com.cymevia.sdk.server

/** Stand-in for the SDK's HTTP client: its request methods. */
object HttpClient {
    enum class RequestType { GET }
}
