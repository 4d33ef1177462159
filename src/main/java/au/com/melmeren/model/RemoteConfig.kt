package au.com.melmeren.model

import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so the JSON may omit any key. The defaults are: logging, alarm
 * clock and filtering off; checkout accuracies 50.0 and 60.0; thresholds 200.0, 20.0 and 100.0; a
 * fresh HeartBeatConfig and TempoConfig; the DEFAULT category; and an update interval of 86400.
 */
@JsonClass(generateAdapter = true)
internal data class RemoteConfig(
        val applicationLoggingEnabled: Boolean = false,

        /**
         * This value is set to check if user is currently in a fence.
         * The means, when user checks out happens, user has been out from this radius
         * from defined fence.
         */
        val checkoutDistanceAccuracy: Double = 50.0,

        /**
         * This value represents check-outs caching time.
         */
        val checkoutTimeAccuracy: Double = 60.0,

        /**
         * Whenever an application is killed by the user, the monitoring stops. With the Alarm
         * Clocks you can reinstate the monitoring.
         */
        val enableAlarmClock:  Boolean = false,

        /**
         * Indicates whether the SDK performs speed filtering and accuracy filter on location result.
         */
        val filteringEnabled:  Boolean = false,

        /**
         * Configuration for heart beats
         */
        val heartbeat: HeartBeatConfig = HeartBeatConfig(),

        /**
         * Configuration for batch location updates
         */
        val tempo: TempoConfig = TempoConfig(),

        /**
         * Identifies how precise the location needs to be to start tracking user when tracking started.
         */
        val trackingOnGpsAccuracyThreshold: Double = 200.0,


        /**
         * Identifies how precise the location needs to be to start tracking user while user isn't checked in to any of geofence regions.
         */
        val triggeringOnGpsAccuracyThreshold: Double = 20.0,

        /**
         * Identifies how precise the location needs to be to start tracking user while user isn't checked in to any of geofence regions.
         */
        val triggeringOnWifiAccuracyThreshold: Double = 100.0,

        val useCaseType: CategoryType = CategoryType.DEFAULT,

        /**
         * This value is set as a number of seconds on when remote config will be updated.
         */
        val remoteConfigUpdateInterval:  Int = 86400
)
