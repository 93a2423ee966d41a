/*
 * Tests the SDK's error values, its consent rules and its environment settings. Each test uses an
 * activity whose default shared preferences hold the IAB TCF keys and the SDK's test settings. The
 * consent test writes those preferences step by step, so its assertions depend on the order of the
 * writes. tcString builds real TC strings with the IAB encoder to feed it.
 */
package com.cymevia.sdk

import android.app.Activity
import android.preference.PreferenceManager
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.consent.ConsentUtil
import com.cymevia.sdk.utils.TestUtils
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class ConsentAndSettingsTest {

    /**
     * Created but not set up: only its context and its preferences are used.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun errorsCarryTheirTypesCodeAndAdTypesTheirValues() {
        // toString joins the code and the message, and noOffer maps to code 10404.
        assertEquals("code::10404 message::No offers", KPError(KPError.Type.noOffer).toString())
        assertEquals(KPError.INSTANCE_ALREADY_LOADING, KPError(KPError.Type.instanceAlreadyLoading).code)
        // AdType values follow declaration order, starting at 0.
        assertEquals(listOf(0, 1, 2), AdType.entries.map { it.value })
    }

    /**
     * Builds a TC string that consents to one vendor and to purpose 1, or to purpose 2 only when
     * purposeOne is false. It also sets the purpose one treatment flag as given.
     */
    private fun tcString(vendor: Int, purposeOne: Boolean, purposeOneTreatment: Boolean): String {
        val builder = TCStringEncoder.newBuilder().version(2).created(Instant.now()).lastUpdated(Instant.now())
            .cmpId(1).cmpVersion(1).consentLanguage("EN").vendorListVersion(1).tcfPolicyVersion(2)
            .addVendorConsent(vendor).addPurposesConsent(if (purposeOne) 1 else 2)
            .purposeOneTreatment(purposeOneTreatment)
        return builder.encode()
    }

    @Test
    fun vendorConsentCountsOnlyWhereGdprApplies() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // With no gdprApplies key stored, GDPR does not apply, any vendor counts as consented, and
        // the request value is empty.
        assertFalse(ConsentUtil.gdprApplies(activity))
        assertTrue(ConsentUtil.hasConsent(activity, 42))
        assertEquals("", ConsentUtil.getIABGdprForServerRequest(activity))

        // A stored 0 is passed to requests as the text "0".
        preferences.edit().putInt(ConsentUtil.IABTCF_gdprApplies, 0).commit()
        assertEquals("0", ConsentUtil.getIABGdprForServerRequest(activity))
        // A forced 1 overrides the stored 0. Vendor 42 then lacks consent because no TC string is
        // stored yet.
        ConsentUtil.setForceGdprApplies(activity, 1)
        assertTrue(ConsentUtil.gdprApplies(activity))
        assertFalse(ConsentUtil.hasConsent(activity, 42))
        // Setting the force to 0 puts the stored key back in charge, and once the key is set to 1,
        // GDPR applies.
        ConsentUtil.setForceGdprApplies(activity, 0)
        preferences.edit().putInt(ConsentUtil.IABTCF_gdprApplies, 1).commit()
        assertTrue(ConsentUtil.gdprApplies(activity))

        // Each case is a TC string, the vendor asked about, and the expected answer. The vendor
        // must be listed, and either purpose 1 must be consented or the treatment flag set. A
        // string that cannot be parsed means no consent.
        val cases = listOf(
            Triple(tcString(42, true, false), 42, true),
            Triple(tcString(42, false, true), 42, true),
            Triple(tcString(42, false, false), 42, false),
            Triple(tcString(7, true, false), 42, false),
            Triple("not a tc string", 42, false))
        for ((tc, vendor, consent) in cases) {
            // hasConsent reads the standard IABTCF_TCString key on each call, so rewriting it
            // changes the next answer.
            preferences.edit().putString("IABTCF_TCString", tc).commit()
            // The TC string is the assertion message, so a failure names its case.
            assertEquals(tc, consent, ConsentUtil.hasConsent(activity, vendor))
        }
    }

    @Test
    fun environmentsAndCampaignIdsSetTheSdksUrls() {
        // SDK type and environment names match regardless of case, as the capitalised second call
        // shows. Once an environment is set, the null default is not used.
        TestUtils.setEnvironment(activity, "prado", "qa")
        assertEquals(SDKContext.SDKType.prado, TestUtils.getCurrentSDKType(activity))
        assertEquals("https://sdk-api-test.alpha-ads.example", TestUtils.getEnvApiUrl(activity, null))
        assertEquals("https://vast-test.beta-ads.example/api/waterfall", TestUtils.getWaterfallUrl(activity, null))

        TestUtils.setEnvironment(activity, "Kidoz", "QA")
        assertEquals(SDKContext.SDKType.kidoz, TestUtils.getCurrentSDKType(activity))
        assertEquals(SDKContext.SDKType.kidoz.envUrl, TestUtils.getEnvApiUrl(activity, null))
        // getEnvUrlBySdkType answers for any type and environment pair, whatever environment is
        // stored.
        assertEquals("https://sdk-api.devenv.alpha-ads.example",
            TestUtils.getEnvUrlBySdkType(SDKContext.SDKType.prado, TestUtils.Environments.dev))
        // The labels come in the enum's order.
        assertEquals(listOf("Prod", "QA", "Ext. QA", "Dev"), TestUtils.Environments.getEnvLabels())

        TestUtils.setEnvironment(activity, "kidoz", "dev")
        // A non-empty campaign id list gives the dev test waterfall with offer_id. An empty list
        // returns the default passed in.
        TestUtils.setCampaignIds(activity, "5")
        assertEquals("https://prebid-adapter.devenv.alpha-ads.example/api/test-waterfall?offer_id=5&",
            TestUtils.getOverrideWaterfallUrl(activity, null))
        TestUtils.setCampaignIds(activity, "")
        assertEquals("none", TestUtils.getOverrideWaterfallUrl(activity, "none"))

        assertEquals("26", TestUtils.getBundleVersion(activity))
        // isTestApp follows ConstantDef.testApp, while isMultiEnv stays false even with testApp
        // set.
        assertFalse(TestUtils.isTestApp)
        ConstantDef.testApp = true
        assertTrue(TestUtils.isTestApp)
        assertFalse(TestUtils.isMultiEnv)
        // Resets the shared flag for later tests.
        ConstantDef.testApp = false
    }
}
