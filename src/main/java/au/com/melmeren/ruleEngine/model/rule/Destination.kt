package au.com.melmeren.ruleEngine.model.rule

import android.os.Parcelable
import au.com.melmeren.model.geo.Point
import au.com.melmeren.point.data.MoshiProvider
import com.squareup.moshi.JsonClass
import java.io.Serializable
import kotlinx.parcelize.Parcelize

/**
 * A Destination.
 *
 * @property name the name of the destination
 * @property address the optional address of the destination
 * @property destinationId the id of the destination
 * @property location the location of the destination
 *
 * @constructor Creates a Destination
 */
@Parcelize
@JsonClass(generateAdapter = true)
class Destination(
    val name: String,
    val address: String?,
    val destinationId: String,
    val location: Point
) : Serializable, Parcelable {

   /**
    * Prints a JSON representation of the receiver
    */
    fun toJson(): String {
        // The adapter is fetched from MoshiProvider on every call; since the class requests a
        // generated adapter, the JSON written here follows DestinationJsonAdapter's field names
        // and order.
        val moshiAdapter = MoshiProvider.getMoshi().adapter(
            Destination::class.java)
        return moshiAdapter.toJson(this)
    }

    /**
     * Prints a JSON representation of the receiver
     */
    override fun toString(): String {
        // Any string conversion, logging included, yields the full JSON, location included.
        return toJson()
    }

    /**
     * Describe the possible types of special objects in the parcel
     */
    override fun describeContents() = 0
}
