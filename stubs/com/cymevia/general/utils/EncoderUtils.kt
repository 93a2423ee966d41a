package com.cymevia.general.utils

import java.security.MessageDigest

/** Stand-in for the SDK's encoders: SHA-1 as lower-case hex. */
object EncoderUtils {
    fun SHA1(text: String): String {
        val digest = MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
