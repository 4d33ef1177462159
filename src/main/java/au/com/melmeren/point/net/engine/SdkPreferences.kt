/*
 * Keeps the SDK's persistent settings in one private SharedPreferences file, held by a
 * process-wide singleton from Factory.getInstance. On construction from a credential-protected
 * context, it moves any values left in the device-protected copy of the same file into the normal
 * one. Getters read single keys with fixed defaults. Setters and the ZoneCallback overrides write
 * keys with apply. The RuleSetStore methods keep a serialized rule set paired with its expiry.
 * resetPreferences wipes everything except the stored SDK version.
 */
package au.com.melmeren.point.net.engine

import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.util.Log

import au.com.melmeren.point.background.RuleSetStore
import au.com.melmeren.point.net.engine.lufilter.FilteredLocation

import java.net.URL

/**
 * Both are plain aliases for the same class and its companion.
 */
typealias PointSettings = SdkPreferences
typealias SdkPreferencesFactory = SdkPreferences.Factory

/**
 * A wrapper class around [SharedPreferences].
 *
 */
class SdkPreferences private constructor(context: Context) : ZoneCallback, RuleSetStore {
    /**
     * Opened once in init from the first Context given to getInstance; every accessor reads or
     * writes through it.
     */
    private val preferences: SharedPreferences

    companion object Factory {
        /**
         * Volatile, so a caller that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var instance: SdkPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): SdkPreferences {
            // Double-checked locking: the unlocked read serves the common case, and the second
            // check inside synchronized stops two racing first callers from each building an
            // instance. The first Context wins, and later ones are ignored.
            return instance ?: synchronized(this) {
                instance ?: SdkPreferences(context)
                    .also { instance = it }
                }
        }

        /**
         * The preferences file name.
         */
        private const val PREFERENCES_FILE = "bdprefs"

        /**
         * Location values are stored as strings, except the timestamp, which is a long.
         */
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val PROVIDER = "provider"
        private const val ACCURACY = "accuracy"
        private const val LOCATION_TIMESTAMP = "timestamp"

        /**
         * These keys name data already saved on devices, so renaming one leaves its old value
         * unreadable.
         */
        private const val POINT_SERVER_URL = "BDUrl"
        private const val NOTIFICATION_SERVER_URL = "BDNotificationUrl"
        private const val CONFIG_URL = "BDConfigUrl"
        private const val REZOLVE_API_KEY = "BDRezolveChatApiKey"
        private const val REZOLVE_CHAT_URL = "BDRezolveChatUrl"
        private const val API_KEY = "BDAPIKey"
        private const val GLOBAL_CONFIG_URL = "BDGlobalConfigUrl"
        private const val GLOBAL_CONFIG_URL_DEFAULT = "https://globalconfig.sdk.example/"
        private const val IS_CORRECT_APIKEY = "IsBDAuthenticated"
        private const val SDK_VERSION = "BDSDKVersion"
        private const val SERVICES = "Services"
        private const val BD_CONFIG_MAX_PAGE_NUMBER = "BDMaximumPageNumber"
        private const val RULESET = "ruleset"
        private const val RULESET_EXPIRY = "ruleset_expiry"
    }

    init {
        preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)

        // Migrate preferences from device protected storage if any exist
        val deviceContext = if (context.isDeviceProtectedStorage) {
            context
        } else {
            context.createDeviceProtectedStorageContext()
        }

        val preferencesOld = deviceContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
        // Migration runs only for a credential-protected context. For a device-protected context
        // both handles point at the same file, so copying and then clearing would wipe the live
        // settings.
        if (!context.isDeviceProtectedStorage && preferencesOld.all.isNotEmpty()) {
            copyPreferences(preferencesOld, preferences)
            // Clearing the old copy means later constructions find it empty and skip the copy.
            preferencesOld.edit().clear().apply()
        }
    }

    fun getLastLocation(): FilteredLocation {
        val timestamp = preferences.getLong(LOCATION_TIMESTAMP, 0)
        // Before any save, this yields latitude 0, longitude 0, accuracy 0, timestamp 0 and the
        // network provider rather than null. A stored non-numeric string throws
        // NumberFormatException.
        val latitude = preferences.getString(LATITUDE, "0")!!.toDouble()
        val longitude = preferences.getString(LONGITUDE, "0")!!.toDouble()
        val accuracy = preferences.getString(ACCURACY, "0")!!.toFloat()
        val provider = preferences.getString(PROVIDER, LocationManager.NETWORK_PROVIDER)

        return FilteredLocation(timestamp, latitude, longitude, accuracy, provider)
    }

    fun saveLastLocation(bdLocationUpdate: FilteredLocation) {
        // All five fields go through one editor and are applied together, so a read never mixes
        // values from two fixes.
        preferences.edit()
                .putString(LATITUDE, bdLocationUpdate.point.latitude.toString())
                .putString(LONGITUDE, bdLocationUpdate.point.longitude.toString())
                .putLong(LOCATION_TIMESTAMP, bdLocationUpdate.time)
                .putString(PROVIDER, bdLocationUpdate.provider)
                .putString(ACCURACY, bdLocationUpdate.accuracy.toString())
                .apply()
    }

    fun getMaximumPageNumber(): Int {
        // Falls back to 500 when no limit has been stored.
        return preferences.getInt(BD_CONFIG_MAX_PAGE_NUMBER,500)
    }

    fun getPointUrl(): String? {
        return preferences.getString(POINT_SERVER_URL, null)
    }

    fun getNotificationUrl(): String? {
        return preferences.getString(NOTIFICATION_SERVER_URL, null)
    }

    fun getConfigUrl(): URL? {
        // A stored string that is not a valid URL makes the URL constructor throw
        // MalformedURLException.
        return preferences.getString(CONFIG_URL, null)?.let { URL(it) }
    }

    fun getApiKey(): String? {
        return preferences.getString(API_KEY, null)
    }

    fun getRezolveChatApiKey(): String? {
        return preferences.getString(REZOLVE_API_KEY, null)
    }

    fun getRezolveChatUrl(): String? {
        return preferences.getString(REZOLVE_CHAT_URL, null)
    }

    fun getGlobalConfigUrl(): String {
        // An unset value yields GLOBAL_CONFIG_URL_DEFAULT, so this never returns null.
        return preferences.getString(GLOBAL_CONFIG_URL, null) ?: GLOBAL_CONFIG_URL_DEFAULT
    }

    fun getSdkVersion(): String? {
        return preferences.getString(SDK_VERSION, null)
    }

    // Kotlin callers read the settings both ways: getX() and as properties.
    val lastLocation: FilteredLocation @JvmName("lastLocation") get() = getLastLocation()
    val maximumPageNumber: Int @JvmName("maximumPageNumber") get() = getMaximumPageNumber()
    val pointUrl: String? @JvmName("pointUrl") get() = getPointUrl()
    val notificationUrl: String? @JvmName("notificationUrl") get() = getNotificationUrl()
    val configUrl: URL? @JvmName("configUrl") get() = getConfigUrl()
    val apiKey: String? @JvmName("apiKey") get() = getApiKey()
    val globalConfigUrl: String @JvmName("globalConfigUrl") get() = getGlobalConfigUrl()
    var sdkVersion: String?
        @JvmName("sdkVersion") get() = getSdkVersion()
        /**
         * Assigning null throws NullPointerException at the !! before anything is written.
         */
        @JvmName("sdkVersion") set(version) = setSdkVersion(version!!)

    fun getServices(): Set<String>? {
        return preferences.getStringSet(SERVICES, null)
    }

    fun setApiKey(api: String) {
        // The key and a false IS_CORRECT_APIKEY flag are written in one edit, so a new key is
        // never left beside the previous flag value.
        preferences.edit()
                .putString(API_KEY, api)
                .putBoolean(IS_CORRECT_APIKEY, false)
                .apply()
    }

    fun setGlobalConfigUrl(url: String) {
        preferences.edit()
                    .putString(GLOBAL_CONFIG_URL, url)
                    .apply()
    }

    fun setSdkVersion(version: String) {
        preferences.edit().putString(SDK_VERSION, version).apply()
    }

    fun resetPreferences() {
        // Store the previous version before clearing - this enables full install detection
        val sdkVersion = getSdkVersion()
        // Each apply updates the in-memory map in call order, so the setSdkVersion below writes
        // into the emptied file.
        preferences.edit().clear().apply()

        // A null version means none was stored, so the file stays completely empty.
        if (sdkVersion != null) {
            setSdkVersion(sdkVersion)
        }
    }

    private fun copyPreferences(preferencesFrom: SharedPreferences,
                                preferencesTo: SharedPreferences) {
        // Null values are skipped. Values of types outside the six handled below are logged and
        // dropped.
        val prefs = preferencesFrom.all
        val editor = preferencesTo.edit()

        for (entry in prefs.entries) {
            val value = entry.value
            if (value == null) {
                continue
            }

            val key = entry.key

            // SharedPreferences only stores sets of strings, which is what the unchecked
            // Set<String> cast relies on.
            when (value) {
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> Log.v("SharedPreferencesHelper", "Unknown value type: $value")
            }
        }

        editor.apply()
    }

    /**
     * Each ZoneCallback override below stores its argument under one key that a getter above reads
     * back; this one feeds getConfigUrl.
     */
    override fun onBluedotIdReceived(remoteConfigUrl: String) {
        preferences.edit().putString(CONFIG_URL, remoteConfigUrl).apply()
    }

    /**
     * Read back by getPointUrl.
     */
    override fun onZoneEntered(pointUrl: String) {
        preferences.edit().putString(POINT_SERVER_URL, pointUrl).apply()
    }

    /**
     * Read back by getNotificationUrl.
     */
    override fun onZoneExited(notificationUrl: String) {
        preferences.edit().putString(NOTIFICATION_SERVER_URL, notificationUrl).apply()
    }

    /**
     * Read back as the chat API key.
     */
    override fun onMrtZoneEntered(rezolveChatApiKey: String) {
        preferences.edit().putString(REZOLVE_API_KEY, rezolveChatApiKey).apply()
    }

    /**
     * Read back as the chat URL.
     */
    override fun onZoneDisabled(rezolveChatApiUrl: String) {
        preferences.edit().putString(REZOLVE_CHAT_URL, rezolveChatApiUrl).apply()
    }

    override fun getRuleSet(): RuleSetStore.RuleSetRecord? {
        // No stored rule string means no record. The expiry defaults to 0 only if the string
        // exists without one.
        return preferences.getString(RULESET, null)?.let {
            val expiry = preferences.getLong(RULESET_EXPIRY, 0)
            RuleSetStore.RuleSetRecord(it, expiry)
        }
    }

    override fun saveRuleSet(rulesString: String, expiry: Long) {
        // The string and its expiry share one edit, so a reader never sees a new rule set with an
        // old expiry.
        preferences
            .edit()
            .putString(RULESET, rulesString)
            .putLong(RULESET_EXPIRY, expiry)
            .apply()
    }

    override fun clearRuleSet() {
        // Both keys are removed together, so getRuleSet returns null afterwards.
        preferences
            .edit()
            .remove(RULESET)
            .remove(RULESET_EXPIRY)
            .apply()
    }
}
