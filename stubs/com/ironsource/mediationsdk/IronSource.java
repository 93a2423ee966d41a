package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IronSource mediation SDK (not served, and ad services are not rebuilt). */
public final class IronSource {

    private IronSource() {}

    public static void loadInterstitial() {
        Log.d("IronSource", "loadInterstitial");
    }

    public static void onPause(Activity activity) {
        Log.d("IronSource", "onPause " + activity.getLocalClassName());
    }
}
