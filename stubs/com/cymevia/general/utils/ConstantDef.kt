package com.cymevia.general.utils

/** Stand-in for the SDK's build flags: both off, as in a release build, unless a test sets them. */
object ConstantDef {
    var testApp = false
    var multiEnv = false

    fun isTestApp(): Boolean = testApp

    fun isMultiEnv(): Boolean = multiEnv
}
