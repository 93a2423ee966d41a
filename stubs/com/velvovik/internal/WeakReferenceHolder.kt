package com.velvovik.internal

import java.lang.ref.WeakReference

/** Stand-in for the SDK's holder of a weak reference that can be dropped. */
class WeakReferenceHolder<T>(var reference: WeakReference<T>?)
