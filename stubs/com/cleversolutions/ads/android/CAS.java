package com.cleversolutions.ads.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the CAS ad SDK's entry point (no registry serves the SDK, and ad services are not
 * rebuilt): it keeps the global settings and builds a manager that only logs its start.
 */
public final class CAS {

    public static final AdsSettings settings = new AdsSettings();

    private CAS() {}

    public static ManagerBuilder buildManager() {
        return new ManagerBuilder();
    }

    public static final class AdsSettings {
        private int taggedAudience;
        private boolean allowInterstitialAdsWhenVideoCostAreLower = true;

        public void setTaggedAudience(int taggedAudience) {
            this.taggedAudience = taggedAudience;
        }

        public boolean getAllowInterstitialAdsWhenVideoCostAreLower() {
            return allowInterstitialAdsWhenVideoCostAreLower;
        }
    }

    public static final class ManagerBuilder {
        private String casId;
        private boolean testAdMode;

        public ManagerBuilder withCasId(String casId) {
            this.casId = casId;
            return this;
        }

        public ManagerBuilder withTestAdMode(boolean testAdMode) {
            this.testAdMode = testAdMode;
            return this;
        }

        public void build(Activity activity) {
            Log.d("CAS", "manager " + casId + " started, test mode " + testAdMode
                    + ", tagged audience " + settings.taggedAudience);
        }
    }
}
