package com.cymevia.general.utils

import android.content.Context
import java.net.CookieHandler
import java.net.CookieManager
import java.net.URI

/**
 * Stand-in for the SDK's cookie storage: a new session empties the cookies of the process-wide
 * CookieManager, those of one domain or, with a null domain, all of them.
 */
object SdkCookieManager {

    fun resetStorage(context: Context, domain: String?, life: StorageLife) {
        val store = (CookieHandler.getDefault() as? CookieManager)?.cookieStore ?: return
        if (domain == null) {
            store.removeAll()
        } else {
            val uri = URI("https", domain, null, null)
            for (cookie in store.get(uri)) store.remove(uri, cookie)
        }
    }
}
