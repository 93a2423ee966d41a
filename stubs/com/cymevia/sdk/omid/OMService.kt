package com.cymevia.sdk.omid

/** Stand-in for the SDK's open-measurement service, which this build leaves out. */
class OMService
