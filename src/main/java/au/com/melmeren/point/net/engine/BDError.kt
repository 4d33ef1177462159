package au.com.melmeren.point.net.engine

import android.os.Parcelable

/**
 * Parcelable class for SDK errors.
 */
abstract class BDError : Parcelable {
    /** The error code that categorizes the problem */
    abstract val errorCode: Int

    /** Description of the error explaining the details around the problem */
    abstract val reason: String?

    /** Is this a fatal error? */
    abstract val isFatal: Boolean

    /**
     * errorCode carries one of these values, so no two constants may share a number.
     */
    companion object {
        const val ERROR_CODE_GENERIC = 0
        const val ERROR_CODE_NETWORK = 1
        const val ERROR_CODE_LOCATION_SERVICE_NOT_ENABLED = 2
        const val ERROR_CODE_AUTHENTICATION_ERROR = 3
        const val ERROR_CODE_RULE_DOWNLOAD_ERROR = 4
        /**
         * The numbering jumps from 4 to 7 here.
         */
        const val ERROR_CODE_LOCATION_SERVICE_PERMISSIONS = 7
        const val ERROR_CODE_FOREGROUND_NOTIFICATION_NOT_SET = 8
        /** Custom metadata has not been set */
        const val ERROR_CODE_CUSTOM_METADATA_NOT_SET = 9
        /** There is not enough storage */
        const val ERROR_CODE_DISK_FULL = 10
        /** Destination id check */
        const val ERROR_CODE_INVALID_DESTINATION_ID = 11
        /** A tempo is already running */
        const val ERROR_CODE_TEMPO_ALREADY_RUNNING = 12

        const val ERROR_CODE_REMOTE_CONFIG_ERROR = 13
        /** The GeoTriggering Engine has encountered an error */
        const val ERROR_CODE_GEO_TRIGGER_ERROR = 14

        /** The Tempo Engine has encountered an error */
        const val ERROR_CODE_TEMPO_ERROR = 15
        /** The request you are trying to perform is forbidden. */
        const val ERROR_CODE_FORBIDDEN_ERROR = 16

        /** The persistence layer has encountered an error */
        const val ERROR_CODE_PERSISTENCE_ERROR = 17
        /** Chat AI has encountered an error */
        const val ERROR_CODE_CHAT_AI_ERROR = 18
    }
}
