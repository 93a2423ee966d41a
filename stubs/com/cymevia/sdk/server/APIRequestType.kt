package com.cymevia.sdk.server

import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.PropertiesObj

/** Stand-in for the SDK's request kinds, each with the object that its JSON answer makes. */
enum class APIRequestType(val parse: (String) -> Any) {
    INIT_SDK(::PropertiesObj),
    LOAD_WATERFALL(::ContentData)
}
