package au.com.melmeren.model

import com.squareup.moshi.JsonClass

/**
 * trackingDistanceInMeters: the distance the device must move from the last reported location
 * before Tempo reports another one (0 reports every fix). assetThreshold: the horizontal accuracy,
 * in meters, that a fix must meet to be reported.
 */
@JsonClass(generateAdapter = true)
class TempoConfig(
    val tempoTimeoutPeriod: Int = 1800,
    val tempoUpdateInterval: Int = 60,
    val trackingDistanceInMeters: Int = 0,
    val assetThreshold: Int = 200
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TempoConfig) return false

        if (tempoTimeoutPeriod != other.tempoTimeoutPeriod) return false
        if (tempoUpdateInterval != other.tempoUpdateInterval) return false
        if (trackingDistanceInMeters != other.trackingDistanceInMeters) return false
        if (assetThreshold != other.assetThreshold) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, so equal configs hash equally.
     */
    override fun hashCode(): Int {
        var result = tempoTimeoutPeriod.hashCode()
        result = 31 * result + tempoUpdateInterval.hashCode()
        result = 31 * result + trackingDistanceInMeters.hashCode()
        result = 31 * result + assetThreshold.hashCode()
        return result
    }

    override fun toString(): String {
        return "TempoConfig(tempoTimeoutPeriod=$tempoTimeoutPeriod, tempoUpdateInterval=$tempoUpdateInterval, " +
            "trackingDistanceInMeters=$trackingDistanceInMeters, assetThreshold=$assetThreshold)"
    }
}
