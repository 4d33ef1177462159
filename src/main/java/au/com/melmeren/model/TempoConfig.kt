package au.com.melmeren.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TempoConfig(val tempoTimeoutPeriod: Int = 1800, val tempoUpdateInterval: Int = 60) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TempoConfig) return false

        if (tempoTimeoutPeriod != other.tempoTimeoutPeriod) return false
        if (tempoUpdateInterval != other.tempoUpdateInterval) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal configs hash equally.
     */
    override fun hashCode(): Int {
        var result = tempoTimeoutPeriod.hashCode()
        result = 31 * result + tempoUpdateInterval.hashCode()
        return result
    }

    override fun toString(): String {
        return "TempoConfig(tempoTimeoutPeriod=$tempoTimeoutPeriod, tempoUpdateInterval=$tempoUpdateInterval)"
    }
}
