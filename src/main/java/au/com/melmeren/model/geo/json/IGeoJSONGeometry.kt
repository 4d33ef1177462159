package au.com.melmeren.model.geo.json

import au.com.melmeren.process.geo.json.GeoJsonType
import au.com.melmeren.process.geo.json.GeoJsonTypes

/**
 * Geometry that can be converted to and from GeoJSON.
 */
interface IGeoJSONGeometry {
    /**
     * Retrieve the geoJSONCoordinateType
     * @return the [GeoJsonType] for a particular instance.
     */
    fun getGeoJSONType(): GeoJsonType

    /**
     * Return the coordinates in a form suitable to be parsed by [com.squareup.moshi.JsonAdapter].
     * @param geoJSONAdapter [GeoJsonTypes] object from which the adapter can be retrieved
     * to be used to parse each segment.
     * @return List describing the coordinates
     */
    fun getGeoJSONCoordinates(geoJSONAdapter: GeoJsonTypes): List<Any>

    /**
     * Method to set coordinates properties for all subclasses.
     * @param geoJSONGeometryObject List that will be used to build the [Geometry]
     */
    fun setGeoJSONCoordinates(geoJSONGeometryObject: List<Any>)

    /**
     * Method for subclasses to include metadata
     * @param geoJSONAdapter [GeoJsonTypes] object from which the adapter can be retrieved
     * to be used to parse each segment.
     * @return a Map<String, String> describing any metadata class properties.
     */
    fun getGeoJSONMetadata(geoJSONAdapter: GeoJsonTypes): Map<String, String>

    /**
     * Method for setting metadata for all subclasses
     * @param metaData Map that contains metadata that needs to be set
     */
    fun setGeoJSONMetadata( metaData: Map<String, Any>)
}
