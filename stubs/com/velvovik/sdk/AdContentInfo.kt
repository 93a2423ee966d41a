package com.velvovik.sdk

/** Stand-in for the SDK's description of a loaded ad: its format and ad unit. */
class AdContentInfo(val format: String, val casId: String)
