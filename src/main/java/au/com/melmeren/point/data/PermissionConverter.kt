/*
 * Lets Room store LocationPermission values as TEXT using each enum constant's name, and read them
 * back.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.LocationPermission

/** Stores a location permission by its constant name. */
class PermissionConverter {
    @TypeConverter
    fun fromLocationPermission(permission: LocationPermission): String = permission.name

    /**
     * valueOf throws IllegalArgumentException for a stored name that matches no constant.
     */
    @TypeConverter
    fun toLocationPermission(value: String): LocationPermission = LocationPermission.valueOf(value)
}
