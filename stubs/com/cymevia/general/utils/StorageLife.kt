package com.cymevia.general.utils

/** Stand-in for the SDK's cookie storage lifetimes. */
enum class StorageLife { SESSION }
