/*
 * Reads IAB TCF consent values from the default shared preferences and decides whether a vendor
 * may be served. When neither the stored gdprApplies value nor the forced flag equals 1, consent
 * is assumed. Otherwise the stored TC string is decoded, and it must list the vendor and either
 * grant purpose 1 or set purpose one treatment. A null string, an API level below O or any decode
 * failure yields no consent.
 */
package com.cymevia.sdk.consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager

import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.consent.iabtcf.decoder.TCString
import com.cymevia.sdk.utils.PreferenceUtils

object ConsentUtil {
    val TAG = "ConsentUtil"


    // Consent preference keys
    const val IABTCF_gdprApplies = "IABTCF_gdprApplies"
    private const val KP_GDPR_APPLIES = "kpGdprApplies"




    fun hasConsent(context: Context, vendorId: Int) : Boolean {
        val vendorConsent = getIABConsentString(context)
        return if (gdprApplies(context))
            hasGdprConsentForVendor(vendorConsent, vendorId)
        else
            true

    }

    fun gdprApplies(context: Context) : Boolean{
        // Either source alone switches GDPR on; a missing key reads as 0.
        return getIABGdprApplies(context) == 1 || getForceGdprApplies(context) == 1
    }



    private fun hasGdprConsentForVendor(vendorConsent: String?, vendorId: Int): Boolean {
        var ret = false

        if (vendorConsent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val tcString = TCString.decode(vendorConsent)

                KPLogger.d(TAG, "TCString version:: " + tcString.version)
                if (tcString.vendorConsent.contains(vendorId)) {
                    if (tcString.purposesConsent.contains(1) || tcString.purposeOneTreatment)
                        ret = true
                }
            } catch (throwable: Throwable){
                KPLogger.e(TAG, throwable.message ?: "Failed to parse consent string")
            }
        }
        return ret

    }


    fun getIABConsentString(context: Context): String? {
        // A missing TC string comes back as an empty string rather than null, so it still reaches
        // the decoder.
        return sharedPreferences(context).getString("IABTCF_TCString", "")



    }



    fun getIABGdprForServerRequest(context: Context): String {
        // Sends an empty value when the key was never stored, which keeps an absent value apart
        // from 0.
        if (sharedPreferences(context).contains(IABTCF_gdprApplies))
            return getIABGdprApplies(context).toString()
        else
            return ""
    }

    fun getIABGdprApplies(context: Context): Int{
            return sharedPreferences(context).getInt(IABTCF_gdprApplies, 0)
    }

    fun getForceGdprApplies(context: Context): Int {
        // The forced flag is read through PreferenceUtils under its own key and defaults to 0.
        return PreferenceUtils.getInt(context, KP_GDPR_APPLIES, 0)
    }

    @JvmStatic
    fun setForceGdprApplies(context: Context, value: Int){
        PreferenceUtils.setInt(context, KP_GDPR_APPLIES, value)

    }

    private fun sharedPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
    }


}
