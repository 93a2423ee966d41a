package com.cymevia.sdk.consent.iabtcf.decoder

/** The TC string decoder that ConsentUtil imports: the IAB's own, from com.iabtcf:iabtcf-decoder. */
typealias TCString = com.iabtcf.decoder.TCString
