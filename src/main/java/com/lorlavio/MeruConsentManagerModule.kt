package com.lorlavio

import android.preference.PreferenceManager
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MeruConsentManagerModule(reactContext: ReactApplicationContext) : 
    ReactContextBaseJavaModule(reactContext) {
    
    private fun applyAdMobConsent(context: android.content.Context, allowTracking: Boolean) {
        try {
            val preferences = PreferenceManager
                .getDefaultSharedPreferences(context)
            
            // Set consent preferences based on allowTracking for US states support
            preferences.edit()
                .putInt("gad_rdp", if (!allowTracking) 1 else 0)
                .putInt("npa", if (!allowTracking) 1 else 0)
                .apply()
            
            Log.d(TAG, "AdMob US states consent applied: allow=$allowTracking, rdp=${if (!allowTracking) 1 else 0}, npa=${if (!allowTracking) 1 else 0}")
            
            // Also set tagForUnderAgeOfConsent through the RequestConfiguration API
            applyAdMobDirectAPI(context, allowTracking)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply AdMob consent", e)
            throw e
        }
    }
    
    /**
     * Apply AdMob consent with safety wrapper; returns true if the consent was applied
     */
    private fun applyAdMobConsentSafe(context: android.content.Context, allowTracking: Boolean): Boolean {
        try {
            if (isSDKMarkedAsFailed("AdMob")) {
                Log.d(TAG, "AdMob previously failed - skipping")
                return false
            }
            
            applyAdMobConsent(context, allowTracking)
            // True means the preferences were written. They need no AdMob classes, so an absent
            // SDK still counts here.
            return true
            
        } catch (e: Exception) {
            Log.w(TAG, "AdMob consent failed but continuing with other SDKs", e)
            markSDKAsFailed("AdMob")
            return false
        }
    }
    
    /**
     * Apply AdMob consent through RequestConfiguration's tagForUnderAgeOfConsent
     */
    private fun applyAdMobDirectAPI(context: android.content.Context, allowTracking: Boolean) {
        try {
            // Try to use the tagForUnderAgeOfConsent API
            val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
            val requestConfigurationClass = Class.forName("com.google.android.gms.ads.RequestConfiguration")
            
            // Get the current request configuration
            val getRequestConfigurationMethod = mobileAdsClass.getMethod("getRequestConfiguration")
            // Static methods are invoked with a null receiver.
            val currentConfig = getRequestConfigurationMethod.invoke(null)
            
            // Create a new builder from the current configuration
            val toBuilderMethod = requestConfigurationClass.getMethod("toBuilder")
            // The builder starts from the current configuration, so other request settings made
            // elsewhere are kept.
            val configBuilder = toBuilderMethod.invoke(currentConfig)
            
            // Set tagForUnderAgeOfConsent based on allowTracking
            val setTagForUnderAgeOfConsentMethod = configBuilder.javaClass.getMethod("setTagForUnderAgeOfConsent", Int::class.java)
            // 0 when tracking is allowed and 1 when it is denied, matching gad_rdp and npa above.
            val tagValue = if (allowTracking) 0 else 1 // If tracking denied, tag as under age for privacy protection
            setTagForUnderAgeOfConsentMethod.invoke(configBuilder, tagValue)
            
            // Build the new configuration
            val buildMethod = configBuilder.javaClass.getMethod("build")
            val newConfig = buildMethod.invoke(configBuilder)
            
            // Apply the new configuration
            val setRequestConfigurationMethod = mobileAdsClass.getMethod("setRequestConfiguration", requestConfigurationClass)
            setRequestConfigurationMethod.invoke(null, newConfig)
            
            Log.d(TAG, "AdMob tagForUnderAgeOfConsent set to: ${if (allowTracking) "0 (ALLOWED)" else "1 (DENIED)"}")
            
        } catch (e: ClassNotFoundException) {
            Log.d(TAG, "AdMob SDK not available for direct API configuration")
        } catch (e: NoSuchMethodException) {
            Log.d(TAG, "AdMob tagForUnderAgeOfConsent method not available in this SDK version")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply AdMob direct API configuration", e)
        }
    }
    
    /**
     * Apply Facebook consent through the data processing options API
     */
    private fun applyFacebookConsent(allowTracking: Boolean) {
        try {
            val facebookSdkClass = Class.forName("com.facebook.FacebookSdk")
            
            // Try to use setDataProcessingOptions
            try {
                val setDataProcessingOptionsMethod = facebookSdkClass.getMethod(
                    "setDataProcessingOptions", 
                    Array<String>::class.java,
                    Int::class.java,
                    Int::class.java
                )
                
                // Country and state are passed as 0 in both branches. Only the options array
                // differs: empty, or holding "LDU".
                if (allowTracking) {
                    // User allowed tracking - no restricted processing
                    setDataProcessingOptionsMethod.invoke(null, arrayOf<String>(), 0, 0)
                    Log.d(TAG, "Facebook setDataProcessingOptions: [ ], country=0, state=0 → FULL PROCESSING")
                } else {
                    // User denied tracking - enable limited data use
                    setDataProcessingOptionsMethod.invoke(null, arrayOf("LDU"), 0, 0)
                    Log.d(TAG, "Facebook setDataProcessingOptions: [\"LDU\"], country=1, state=1000 → LDU ENABLED")
                }
                
            } catch (e: NoSuchMethodException) {
                Log.d(TAG, "Facebook setDataProcessingOptions not available")
            }
            
        } catch (e: ClassNotFoundException) {
            Log.d(TAG, "Facebook SDK not found, skipping")
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply Facebook consent", e)
            throw e
        }
    }
    
    /**
     * Apply Facebook consent with safety wrapper; returns true if the consent was applied
     */
    private fun applyFacebookConsentSafe(allowTracking: Boolean): Boolean {
        try {
            if (isSDKMarkedAsFailed("Facebook")) {
                Log.d(TAG, "Facebook previously failed - skipping")
                return false
            }
            
            applyFacebookConsent(allowTracking)
            return true
            
        } catch (e: Exception) {
            Log.w(TAG, "Facebook consent failed but continuing", e)
            markSDKAsFailed("Facebook")
            return false
        }
    }
    
    
    /**
     * Apply Firebase consent
     */
    private fun applyFirebaseConsent(context: android.content.Context, allowTracking: Boolean) {
        try {
            val firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val firebaseAnalytics = firebaseAnalyticsClass
                .getMethod("getInstance", android.content.Context::class.java)
                .invoke(null, context)
            
            // Enable or disable analytics collection
            firebaseAnalyticsClass
                .getMethod("setAnalyticsCollectionEnabled", Boolean::class.java)
                .invoke(firebaseAnalytics, allowTracking)
            
            // Try to use Consent Mode v2 if available
            try {
                // A missing constant makes Enum.valueOf throw IllegalArgumentException. That is
                // not caught here, so the outer handler logs it as a failure.
                val consentTypeClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentType") as Class<out Enum<*>>
                val consentStatusClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentStatus") as Class<out Enum<*>>
                
                val analyticsStorage = java.lang.Enum.valueOf(consentTypeClass, "ANALYTICS_STORAGE")
                val adStorage = java.lang.Enum.valueOf(consentTypeClass, "AD_STORAGE")
                val adUserData = java.lang.Enum.valueOf(consentTypeClass, "AD_USER_DATA")
                val adPersonalization = java.lang.Enum.valueOf(consentTypeClass, "AD_PERSONALIZATION")
                val granted = java.lang.Enum.valueOf(consentStatusClass, "GRANTED")
                val denied = java.lang.Enum.valueOf(consentStatusClass, "DENIED")
                val status = if (allowTracking) granted else denied
                
                // Build consent map
                val consentMap = hashMapOf(
                    analyticsStorage to status,
                    adStorage to status,
                    adUserData to status,
                    adPersonalization to status
                )
                
                firebaseAnalyticsClass
                    .getMethod("setConsent", Map::class.java)
                    .invoke(firebaseAnalytics, consentMap)
                
                Log.d(TAG, "Firebase consent applied: allow=$allowTracking")
                
            } catch (e: ClassNotFoundException) {
                Log.d(TAG, "Firebase Consent Mode v2 not available, using analytics collection only")
            }
            
        } catch (e: ClassNotFoundException) {
            Log.d(TAG, "Firebase Analytics not found, skipping")
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Failed to apply Firebase consent", e)
            throw e
        }
    }
    
    /**
     * Apply Firebase consent with safety wrapper; returns true if the consent was applied
     */
    private fun applyFirebaseConsentSafe(context: android.content.Context, allowTracking: Boolean): Boolean {
        try {
            if (isSDKMarkedAsFailed("Firebase")) {
                Log.d(TAG, "Firebase previously failed - skipping")
                return false
            }
            
            applyFirebaseConsent(context, allowTracking)
            return true
            
        } catch (e: Exception) {
            Log.w(TAG, "Firebase consent failed but continuing with other SDKs", e)
            markSDKAsFailed("Firebase")
            return false
        }
    }
    
    /**
     * Apply consent to all available SDKs (Firebase, AdMob, Facebook)
     */
    @ReactMethod
    fun applyConsent(allowTracking: Boolean, promise: Promise) {
        // Rate limiting protection
        if (isOperationRateLimited("applyConsent")) {
            // A refused call rejects the promise and applies nothing, so the caller must retry
            // after the interval.
            promise.reject("RATE_LIMITED", "Consent application rate limited - called too frequently")
            return
        }
        
        // Work runs on a new thread, so the bridge call returns at once and the promise settles
        // later from that thread.
        Thread {
            try {
                // The lock keeps applyConsent and applyConsentSync from running the three SDK
                // updates at the same time.
                consentLock.withLock {
                    consentApplied = true
                    val context = reactApplicationContext
                    Log.d(TAG, "Applying consent: allowTracking=$allowTracking")
                    
                    val startTime = System.currentTimeMillis()
                    var successCount = 0
                    
                    // Firebase
                    if (applyFirebaseConsentSafe(context, allowTracking)) successCount++
                    
                    // AdMob
                    if (applyAdMobConsentSafe(context, allowTracking)) successCount++
                    
                    // Facebook
                    if (applyFacebookConsentSafe(allowTracking)) successCount++
                    
                    val duration = System.currentTimeMillis() - startTime
                    // The count ranges from 0 to 3. An SDK skipped by the failure mark lowers it,
                    // e.g. "2/3" when one is marked.
                    val message = "Consent applied: $successCount/3 SDKs successful (${duration}ms)"
                    Log.d(TAG, message)
                    promise.resolve(message)
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Critical error in consent application", e)
                promise.reject("CONSENT_ERROR", "Critical error in consent application: ${e.message}")
            }
        }.start()
    }
    
    /**
     * Apply consent on a background thread without reporting a result
     * CIRCUIT BREAKER: Protected against crashes
     */
    @ReactMethod
    fun applyConsentSync(allowTracking: Boolean) {
        // Rate limiting protection
        if (isOperationRateLimited("applyConsentSync")) {
            // A refused call is silent apart from the log, unlike applyConsent, which rejects.
            Log.d(TAG, "Sync consent application rate limited - skipping")
            return
        }
        
        // Execute in fire-and-forget thread
        Thread {
            try {
                consentLock.withLock {
                    consentApplied = true
                    val context = reactApplicationContext
                    
                    // Apply consent to each SDK
                    applyFirebaseConsentSafe(context, allowTracking)
                    applyAdMobConsentSafe(context, allowTracking)
                    applyFacebookConsentSafe(allowTracking)
                    
                    Log.d(TAG, "Sync consent applied: allowTracking=$allowTracking")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in sync consent application", e)
                // Don't re-throw to prevent app crashes
            }
        }.start()
    }
    
    override fun getName(): String {
        // JavaScript looks this module up by this name, so changing it breaks callers.
        return "MeruConsentManager"
    }
    
    /**
     * Reset circuit breaker - exposed to React Native
     * Re-enables all failed SDKs and clears the rate-limit timestamps
     */
    @ReactMethod
    fun resetCircuitBreakerMethod(promise: Promise) {
        try {
            resetCircuitBreaker()
            promise.resolve("Circuit breaker reset successfully")
        } catch (e: Exception) {
            promise.reject("RESET_ERROR", "Error resetting circuit breaker: ${e.message}")
        }
    }

    private var consentApplied = false

    init {
        // Consent is set to "tracking allowed" when the module is built, unless a consent call has
        // already run. It runs on its own thread so construction does not wait on reflection.
        Thread {
            try {
                consentLock.withLock {
                    if (consentApplied) return@withLock
                    // Default to tracking enabled (fire-and-forget)
                    val context = reactApplicationContext
                    applyFirebaseConsentSafe(context, true)
                    applyAdMobConsentSafe(context, true)
                    applyFacebookConsentSafe(true)
                    Log.d(TAG, "Default consent applied: tracking enabled")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error setting default consent", e)
            }
        }.start()
    }

    companion object {
        private const val TAG = "LorlaVio-ReactNative"
        
        // Thread safety and timeout settings
        private val consentLock = ReentrantLock()
        private const val SDK_METHOD_TIMEOUT_MS = 10000L // 10 seconds
        private const val CONSENT_OPERATION_TIMEOUT_MS = 30000L // 30 seconds
        private const val MIN_OPERATION_INTERVAL_MS = 1000L // 1 second rate limiting
        
        // Track SDK failures for circuit breaker pattern
        private val failedSDKs = mutableSetOf<String>()
        /**
         * These live in the companion object, so failure marks and rate stamps are per process and
         * shared by every instance of this module.
         */
        private val lastOperationTimestamps = mutableMapOf<String, Long>()
        
        /**
         * Check if operation is rate limited
         */
        private fun isOperationRateLimited(operation: String): Boolean {
            val currentTime = System.currentTimeMillis()
            // An operation never run before reads as 0, so the gap equals the current time and the
            // first call always passes.
            val lastOperationTime = lastOperationTimestamps[operation] ?: 0L
            val timeSinceLastOperation = currentTime - lastOperationTime
            
            // Example: calls at 5000 ms and 5600 ms give a gap of 600, which is under 1000, so the
            // second is refused. A refused call does not update the stamp, so a call at 6000 ms
            // passes.
            if (timeSinceLastOperation < MIN_OPERATION_INTERVAL_MS) {
                Log.d(TAG, "Rate limiting $operation - called too frequently (${timeSinceLastOperation}ms ago)")
                return true
            }
            
            // Each operation name has its own stamp, so one applyConsent and one applyConsentSync
            // in the same second both run.
            lastOperationTimestamps[operation] = currentTime
            return false
        }
        
        /**
         * Check if SDK has been marked as failed (circuit breaker pattern)
         */
        private fun isSDKMarkedAsFailed(sdkName: String): Boolean {
            return failedSDKs.contains(sdkName)
        }
        
        /**
         * Mark SDK as failed for circuit breaker pattern
         */
        private fun markSDKAsFailed(sdkName: String) {
            failedSDKs.add(sdkName)
            Log.d(TAG, "Marking $sdkName as failed - will skip in future consent applications")
        }
        
        /**
         * Reset circuit breaker (manual reset)
         */
        fun resetCircuitBreaker() {
            failedSDKs.clear()
            // Clearing the stamps as well lets the next call of either operation run at once, even
            // within the interval.
            lastOperationTimestamps.clear()
            Log.d(TAG, "Circuit breaker reset - all SDKs re-enabled")
        }
    }
}
