/*
 * Names the three ad formats, each carrying a fixed integer code.
 */
package com.cymevia.sdk.ads

enum class AdType(val value: Int) {
    Interstitial(0),
    Rewarded(1),
    Banner(2);

}
