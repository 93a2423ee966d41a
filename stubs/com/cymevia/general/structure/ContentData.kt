package com.cymevia.general.structure

import org.json.JSONObject

/** Stand-in for the SDK's waterfall content: the JSON body of the waterfall answer. */
class ContentData(body: String) : JSONObject(body)
