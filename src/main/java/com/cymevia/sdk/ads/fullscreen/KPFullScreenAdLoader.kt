/*
 * Caches full-screen ads per instance id behind weak references. For each load request it either
 * builds and loads a fresh ad, hands back one that is already loaded, or reports that one is still
 * loading. Subclasses supply the concrete ad through getNewAdInstance. clearActivitySession
 * destroys the cached ads created for one activity, while resetSession only swaps in an empty map
 * without destroying anything.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity

import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.KPAdCallback

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

abstract class KPFullScreenAdLoader {

    private var adInstances = ConcurrentHashMap<String, WeakReference<KPFullScreenAd>>()
    protected var TAG: String = this.javaClass.simpleName

    protected fun loadFullScreenAd(activity: Activity, instanceId: String, callback: KPAdCallback<KPFullScreenAd>) {
        val oldInstanceWr = adInstances[instanceId]
        var adInstance: KPFullScreenAd? = null
        // A weak reference whose ad was collected counts the same as having no ad.
        if (oldInstanceWr != null && oldInstanceWr.get() != null) {
            adInstance = oldInstanceWr.get()
        }
        // If there isn't a loaded ad or the ad was already shown, load a new one
        if (adInstance == null || adInstance.isClosed) {
            removeAdInstance(instanceId)
            adInstance = getNewAdInstance(activity, instanceId)
            // Listeners are attached and the ad is registered in the map before load() is called.
            setInternalListeners(adInstance, callback)
            adInstances[instanceId] = WeakReference(adInstance)
            adInstance.load()
        }
        else if (adInstance.isLoaded) {
            // Rebinding the listeners sends the loaded ad's events to the newest caller's
            // callback.
            setInternalListeners(adInstance, callback)
            callback.onAdLoaded(adInstance)
        }
        else
            callback.onAdFailedToLoad(KPError(KPError.Type.instanceAlreadyLoading))
    }


    protected abstract fun getNewAdInstance(activity: Activity, instanceId: String): KPFullScreenAd

    private fun setInternalListeners(adInstance: KPFullScreenAd, callback: KPAdCallback<KPFullScreenAd>) {
        adInstance.setInternalFullScreenEventListener(InternalEventListener(callback, adInstance))
        if (adInstance.isRewarded())
            adInstance.setRewardedEventListener(InternalRewardedListener(callback, adInstance))
    }

    private fun removeAdInstance(instanceId: String) {
        // Removes the entry and destroys the ad in one step; a collected reference leaves nothing
        // to destroy.
        adInstances.remove(instanceId)?.get()?.destroy()
    }

    fun resetSession(){
        adInstances = ConcurrentHashMap<String, WeakReference<KPFullScreenAd>>()
    }

    fun clearActivitySession(contextId: Int) {
        // Ids are gathered first and removed afterwards rather than during the key iteration.
        val adsToRemove: ArrayList<String> = ArrayList()

        for (instanceId in adInstances.keys) {
            val adInstance = adInstances.get(instanceId)?.get()
            adInstance?.apply {
                if (contextId == adInstance.contextId) {
                    adsToRemove.add(instanceId)
                }
            }
           }

        for (instanceId in adsToRemove) {
            removeAdInstance(instanceId)
        }


    }

}
