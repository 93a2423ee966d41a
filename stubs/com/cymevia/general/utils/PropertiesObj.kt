package com.cymevia.general.utils

import org.json.JSONObject

/** Stand-in for the SDK's properties: the JSON body of the init answer. */
class PropertiesObj(body: String) : JSONObject(body)
