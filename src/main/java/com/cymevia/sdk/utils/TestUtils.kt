/*
 * Persists a chosen SDK type and its backend URLs in one private SharedPreferences file, and reads
 * them back with caller-supplied defaults. The Environments enum holds, for each environment, one
 * URL triple for the kidoz SDK type and one for prado. setEnvironment writes the SDK type, then
 * the matching triple's API, waterfall and test waterfall URLs. setCampaignIds later reads the
 * stored test waterfall template, fills in offer ids and saves the result as the override
 * waterfall URL. Every write uses commit, so it finishes before the call returns.
 */
package com.cymevia.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.SDKContext
import java.util.ArrayList

object TestUtils {

    private const val API_URL_KEY = "API_URL_KEY"
    private const val WATERFALL_URL_KEY = "WATERFALL_URL_KEY"
    private const val OVERRIDE_WATERFALL_URL_KEY = "OVERRIDE_WATERFALL_URL_KEY"
    private const val TEST_WATERFALL_URL_KEY = "TEST_WATERFALL_URL_KEY"
    private const val MULTI_ENV_PREFS = "MULTI_ENV_SHARED_PREFS_NAME"

    private const val SDK_TYPE_KEY = "SDK_TYPE_KEY"
    private const val OFFER_IDS_PLACEHOLDER = "{offer_id_placeholder}"

    /**
     * True when either the multi-environment flag or ConstantDef's own test-app check is set.
     */
    @JvmStatic
    val isTestApp: Boolean
        get() = isMultiEnv || ConstantDef.isTestApp()

    @JvmStatic
    val isMultiEnv: Boolean
        get() = ConstantDef.isMultiEnv()

    @JvmStatic
    fun getBundleVersion(activity: Activity): String {
        // The version code is appended to an empty string, so a missing package returns "" instead
        // of throwing.
        var versionCode = ""
        try {
            val pinfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            versionCode += pinfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return versionCode
    }

    /**
     * Each constant pairs a label with separate URL sets for the kidoz and prado SDK types;
     * setEnvironment and getEnvUrlBySdkType choose between them.
     */
    enum class Environments(
        var label: String,
        var kidozUrls: EnvironmentUrls,
        var pradoUrls: EnvironmentUrls,
    ) {
        /**
         * Production's API and waterfall URLs come from SDKType itself; only its test waterfall
         * templates are written out here.
         */
        production(
            "Prod",
            EnvironmentUrls(
                SDKContext.SDKType.kidoz.envUrl,
                SDKContext.SDKType.kidoz.waterfallUrl,
                "https://v.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
            EnvironmentUrls(
                SDKContext.SDKType.prado.envUrl,
                SDKContext.SDKType.prado.waterfallUrl,
                "https://v.beta-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
        ),
        qa(
            "QA",
            EnvironmentUrls(
                "https://sdk-api-test.alpha-ads.example",
                "https://vast-test.alpha-ads.example/api/waterfall",
                "https://prebid-adapter-test.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
            EnvironmentUrls(
                "https://sdk-api-test.alpha-ads.example",
                "https://vast-test.beta-ads.example/api/waterfall",
                "https://prebid-adapter-test.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
        ),
        ext_qa(
            "Ext. QA",
            EnvironmentUrls(
                "https://sdk-api-utest.alpha-ads.example",
                "https://vast-utest.alpha-ads.example/api/waterfall",
                "https://prebid-adapter-utest.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
            EnvironmentUrls(
                "https://sdk-api-utest.alpha-ads.example",
                "https://vast-utest.alpha-ads.example/api/waterfall",
                "https://prebid-adapter-utest.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
        ),
        dev(
            "Dev",
            EnvironmentUrls(
                "https://sdk-api.devenv.alpha-ads.example",
                "https://devenv.alpha-ads.example/api/waterfall",
                "https://prebid-adapter.devenv.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
            EnvironmentUrls(
                "https://sdk-api.devenv.alpha-ads.example",
                "https://devenv.alpha-ads.example/api/waterfall",
                "https://prebid-adapter.devenv.alpha-ads.example/api/test-waterfall?offer_id={offer_id_placeholder}&"
            ),
        );

        companion object {
            /**
             * Labels come back in declaration order: Prod, QA, Ext. QA, Dev.
             */
            fun getEnvLabels(): ArrayList<String> {
                val envLabels = ArrayList<String>()

                for (env in entries) {
                    envLabels.add(env.label)
                }

                return envLabels
            }

            /**
             * Matches the constant name exactly and case-sensitively, not the label. For example,
             * "ext_qa" gives ext_qa, but "Ext. QA" or "QA" gives production. A null key fails at
             * !!, and that exception is caught, so it also falls back to production.
             */
            fun fromString(key: String?): Environments {
                var env: Environments
                try {
                    env = Environments.valueOf(key!!)
                } catch (e: Exception) {
                    env = production
                }

                return env
            }
        }
    }

    /**
     * testWaterfallUrl is a template whose offer id placeholder setCampaignIds replaces.
     */
    class EnvironmentUrls(
        var apiUrl: String,
        var waterfallUrl: String,
        var testWaterfallUrl: String
    ) {}

    fun getCurrentSDKType(context: Context): SDKContext.SDKType {
        // An unset key yields "kidoz", so a fresh install resolves to the kidoz type.
        val sdkType =
            getSharedPreference(context).getString(SDK_TYPE_KEY, "kidoz")!!

        return SDKContext.SDKType.fromString(sdkType)
    }

    fun setCurrentSDKType(context: Context, sdkType: SDKContext.SDKType) {
        // Stores the enum name, which SDKType.fromString reads back in getCurrentSDKType.
        getSharedPreference(context).edit().putString(SDK_TYPE_KEY, sdkType.name).commit()
    }

    /**
     * Returns defaultValue only when no API URL has been stored.
     */
    fun getEnvApiUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(API_URL_KEY, defaultValue)
    }

    /**
     * Passing null removes the key, so later reads fall back to their defaults.
     */
    fun setEnvApiUrl(context: Context, apiUrl: String?) {
        getSharedPreference(context).edit().putString(API_URL_KEY, apiUrl).commit()
    }

    fun getWaterfallUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(WATERFALL_URL_KEY, defaultValue)
    }

    private fun setWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(WATERFALL_URL_KEY, waterfallUrl).commit()
    }

    fun getOverrideWaterfallUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(OVERRIDE_WATERFALL_URL_KEY, defaultValue)
    }

    /**
     * A null value removes the override, as setCampaignIds does for empty input.
     */
    fun setOverrideWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(OVERRIDE_WATERFALL_URL_KEY, waterfallUrl)
            .commit()
    }

    private fun getTestWaterfallUrl(context: Context, defaultValue: String): String? {
        return getSharedPreference(context).getString(TEST_WATERFALL_URL_KEY, defaultValue)
    }

    fun setTestWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(TEST_WATERFALL_URL_KEY, waterfallUrl).commit()
    }

    /**
     * Overload for Java callers that take strings; an unrecognized environment name becomes
     * production.
     */
    @JvmStatic
    fun setEnvironment(context: Context, sdkType: String, environment: String?) {
        setEnvironment(context, SDKContext.SDKType.fromString(sdkType), Environments.fromString(environment))
    }

    /**
     * The SDK type is saved before the URLs. Any type other than kidoz gets the prado URLs. The
     * override waterfall URL is left as it is.
     */
    fun setEnvironment(context: Context, sdkType: SDKContext.SDKType, environment: Environments) {
        setCurrentSDKType(context, sdkType)

        val envUrls: EnvironmentUrls
        if (sdkType == SDKContext.SDKType.kidoz) {
            envUrls = environment.kidozUrls
        } else {
            envUrls = environment.pradoUrls
        }

        setEnvApiUrl(context, envUrls.apiUrl)
        setWaterfallUrl(context, envUrls.waterfallUrl)
        setTestWaterfallUrl(context, envUrls.testWaterfallUrl)
    }

    /**
     * Applies the same kidoz-or-else choice as setEnvironment, but without reading or writing
     * preferences.
     */
    fun getEnvUrlBySdkType(sdkType: SDKContext.SDKType, environment: Environments): String {
        if (sdkType == SDKContext.SDKType.kidoz) {
            return environment.kidozUrls.apiUrl
        } else {
            return environment.pradoUrls.apiUrl
        }
    }

    // Stores a test waterfall URL carrying the given offer ids as the override, or clears the override when empty.
    @JvmStatic
    fun setCampaignIds(context: Context, campaignIdsCsv: String?) {
        // Null and "" both clear the override.
        if (TextUtils.isEmpty(campaignIdsCsv)) {
            setOverrideWaterfallUrl(context, null)
        } else {
            // If setEnvironment has never stored a test waterfall template, the production kidoz
            // template is used.
            val defaultTestWaterfallUrl =
                Environments.production.kidozUrls.testWaterfallUrl
            var testWaterfall = getTestWaterfallUrl(context, defaultTestWaterfallUrl)!!

            // Every occurrence of the placeholder is replaced, case-sensitively. For example,
            // "12,34" turns offer_id={offer_id_placeholder}& into offer_id=12,34&. A template
            // without the placeholder is stored unchanged.
            testWaterfall =
                testWaterfall.replace(OFFER_IDS_PLACEHOLDER, campaignIdsCsv!!, false)
            setOverrideWaterfallUrl(context, testWaterfall)
        }
    }

    /**
     * Opened by name on each call in private mode, so all the keys above live in this one file.
     */
    private fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(MULTI_ENV_PREFS, Context.MODE_PRIVATE)
    }

}
