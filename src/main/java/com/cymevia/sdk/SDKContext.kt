/*
 * Runs SDK initialization once, tracked by a three-value state. The first initialize call checks
 * the publisher id and token, resets session cookie storage and the memory manager's session,
 * watches for destroyed activities, then asks the APIManager to validate the SDK. Calls made while
 * initialization is running only register their listener, and calls after it has succeeded get
 * onInitSuccess at once. SDKType picks the environment and its URLs by enum name.
 */
package com.cymevia.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.cymevia.general.MemoryManager
import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.SdkCookieManager
import com.cymevia.general.utils.StorageLife
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.server.APIManager
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * The memoryManager gets a session reset on each initialization that passes parameter checks, and
 * after that it is told of every destroyed activity.
 */
class SDKContext(val sdkType: SDKType, private val memoryManager: MemoryManager) {
    /**
     * Assigned at the start of every initialize call, even when the SDK is already initialized, so
     * validateSDK uses the most recently supplied APIManager. Reading it before any initialize
     * throws UninitializedPropertyAccessException.
     */
    lateinit var apiManager : APIManager
    private var mContext : Context? = null
    val TAG = "SDKContext"
    enum class SDKState { initialized, initializing, notInitialized }
    enum class SDKType(var label : String, var envUrl : String, var waterfallUrl : String, var analyticsUrl : String) {
        kidoz("Harbor", "https://sdk-api.harbor.example", "https://v.harbor.example/api/waterfall", "https://a.harbor.example/api/vast/"),
        prado("Meadow", "https://sdk-api.meadow.example", "https://v.meadow.example/api/waterfall", "https://a.meadow.example/api/vast/");

        companion object {
            /**
             * Matches the enum name exactly and falls back to kidoz on any failure: "prado" gives
             * prado, but "Meadow" (a label) or "Prado" gives kidoz.
             */
            fun fromString(key: String): SDKType {
                try {
                    return SDKType.valueOf(key)
                } catch (e: Exception) {
                    return kidoz
                }
            }

            /**
             * Builds a fresh list on each access, in declaration order, giving ["Harbor",
             * "Meadow"].
             */
            val sdkLabels: ArrayList<String>
                get() {
                    val res = ArrayList<String>()
                    for (b in SDKType.entries) res.add(b.label)
                    return res
                }
        }
    }

    /**
     * initialize moves it from notInitialized to initializing, and it moves back when the
     * parameter checks fail or initSDK throws.
     */
    internal var state = SDKState.notInitialized
    /**
     * Being a set, it stores and notifies a listener once even if that listener is passed to
     * several initialize calls. Listeners are added before the state check and stay registered
     * afterwards.
     */
    internal val listeners : HashSet<SDKInitializationListener> = HashSet()


    /**
     * Initialize SDK
     *
     * @param context  Activity instance
     * @param listener SDK initialization listener
     */
    @Synchronized
    fun initialize(context: Context, apiManager: APIManager, listener: SDKInitializationListener) {
        this.apiManager = apiManager
        listeners.add(listener)
        // Only the notInitialized branch goes on: an initialized SDK answers this listener at
        // once, and an initializing one leaves it waiting for the pending result.
        when (state) {
            SDKState.initialized -> {
                listener.onInitSuccess()
                return
            }
            SDKState.initializing -> return
            // The state changes before validation; an exception thrown by validateParameters puts
            // it back to notInitialized and reaches the caller.
            SDKState.notInitialized -> state = SDKState.initializing
        }
        val applicationContext = context.applicationContext
        mContext = applicationContext
        val publisherId = apiManager.publisherId
        val token = apiManager.token
        try {
            validateParameters(context, publisherId, token)
        } catch (e: RuntimeException) {
            state = SDKState.notInitialized
            throw e
        }
        notifyUserUsingDemoPublisherID(context, publisherId)
        // From here on, failures are only logged, not rethrown, unlike the parameter checks above.
        try {
            Utils.preInitiate(context)
            SdkCookieManager.resetStorage(context, null, StorageLife.SESSION)
            memoryManager.resetSession()
            registerActivityLifecycleCallbacks(applicationContext as Application)
            validateSDK(context)
        } catch (e: Exception) {
            KPLogger.e(TAG, "Error when trying to init SDK: " + e.message)
        }
    }

    @Synchronized
    fun isInitialized(): Boolean {
        return SDKState.initialized == state
    }

    /**
     * Makes the required checks about SDK init parameters
     *
     * @param context    an Activity context
     * @param publisher_id  SDK publisher id init parameter
     * @param token Server security token
     */
    private fun validateParameters(context: Context?, publisher_id: String?, token: String?) {
        KPLogger.d(TAG, "validateParameters")
        if (context == null) {
            throw RuntimeException("Context can't be null!")
        }
        // A token longer than 48 characters is rejected just like a missing one.
        if (token == null || token.length > 48) {
            throw RuntimeException("Invalid Security Token! Please recheck you security token..")
        }
        if (publisher_id == null) {
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")
        }
        // The id must parse as a Long, so "abc" fails and a 20-digit id overflows and fails too,
        // while "-5" passes.
        try {
            publisher_id.toLong()
        } catch (ex: NumberFormatException) {
            throw RuntimeException("Invalid publisher id! Please check you publisher id..")
        }
    }

    /**
     * Check if publisher id is one of the demos, show message to user
     *
     * @param context    Activity context
     * @param publisher_id SDK Key
     */
    private fun notifyUserUsingDemoPublisherID(context: Context, publisher_id: String) {
        KPLogger.d(TAG, "notifyUserUsingDemoPublisherID")
        // The id is compared against four fixed values. When the context is an Activity, the
        // notice is a long Toast posted to the UI thread; otherwise it is an error log line.
        if (publisher_id == "5" || publisher_id == "14428" || publisher_id == "7" || publisher_id == "8") {
            if (context is Activity) {
                context.runOnUiThread {
                    Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + context.packageName, Toast.LENGTH_LONG).show()
                }
            } else {
                KPLogger.e("Notice ! You are using Demo PUBLISHER ID ! , Package Name :" + context.packageName)
            }
        }
    }

    /**
     * Register to activity lifecycle changes
     *
     * @param application Application
     */
    private fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            // Only destruction is forwarded, to memoryManager.onActivityDestroyed; every other
            // lifecycle event is ignored.
            override fun onActivityDestroyed(activity: Activity) {
                memoryManager.onActivityDestroyed(activity)
            }
        })
    }

    /**
     * Initiate SDK settings
     *
     * @param context Application context
     */
    private fun validateSDK(context: Context) {
        KPLogger.d(TAG, "validateSDK")
        try {
            // ValidateSdkCallback receives the context and this SDKContext. Only exceptions that
            // initSDK throws synchronously are handled below.
            apiManager.initSDK(ValidateSdkCallback(context, this))
        } catch (e: Exception) {
            KPLogger.e(TAG, "Error when trying to validateSDK: " + e.message)
            // A synchronous failure puts the state back, so that a later initialize tries again,
            // and reports an error to every registered listener.
            state = SDKState.notInitialized
            for (listener in listeners) {
                listener.onInitError("SDK init failed: Validation exception.")
            }
        }
    }

    /**
     * Installs a new process-wide default CookieHandler that accepts all cookies, replacing any
     * earlier default.
     */
    internal fun initCookieManager() {
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieManager)
    }
}
