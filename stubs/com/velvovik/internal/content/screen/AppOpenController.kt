package com.velvovik.internal.content.screen

import android.content.Context

/** Stand-in for the SDK's app-open controller. */
class AppOpenController(context: Context?, casId: String) : ScreenContentController(context, casId, "AppOpen")
