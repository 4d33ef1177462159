package au.com.melmeren.model.geo.json;

/**
 * A GeoJSON feature, identified by its ID (null or empty when it has none).
 */
public interface IGeoJSONFeature {
    String getID();
}
