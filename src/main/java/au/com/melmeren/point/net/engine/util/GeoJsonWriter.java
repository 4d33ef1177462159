/*
 * Renders a zone geometry as a text Feature in GeoJSON layout, with every quote mark doubled.
 * toZoneGeoJson picks the renderer for Circle, BoundingBox, Polygon or LineString. Each renderer
 * ends with an empty properties object, which toZoneGeoJson then swaps for the zone name and id.
 * Circles, boxes and polygons come out as closed rings inside a MultiLineString rather than as
 * polygons.
 */
package au.com.melmeren.point.net.engine.util;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Polygon;

public abstract class GeoJsonWriter {

    public static String toZoneGeoJson(Geometry geometry, String zoneId, String zoneName) {
        // Any other geometry type leaves this null, and the replace below then throws a
        // NullPointerException.
        String geoJsonZone = null;

        if(geometry instanceof Circle) geoJsonZone = circleToGeoJson((Circle)geometry);
        else if(geometry instanceof BoundingBox) geoJsonZone = boundingBoxToGeoJson((BoundingBox)geometry);
        else if(geometry instanceof Polygon) geoJsonZone = polygonToGeoJson((Polygon)geometry);
        else if(geometry instanceof LineString) geoJsonZone = lineStringToGeoJson((LineString) geometry);

        // Ends in two closing braces so that it also closes the Feature, matching the text being
        // replaced. Name and id are inserted as given, without escaping.
        String  properties = "\"\"properties\"\" : {" +
                "\"\"zoneName\"\":\"\"" + zoneName + "\"\","+
                "\"\"zoneId\"\":\"\"" + zoneId + "\"\"}}";


        // The pattern is the exact properties tail each renderer writes, spacing included, so
        // changing that tail in one place needs the same change in the other.
        geoJsonZone = geoJsonZone.replace("\"\"properties\"\" : {}}", properties);

        return geoJsonZone;
    }

    private static String circleToGeoJson(Circle circle) {
        double centerLatitude = circle.getCenter().getLatitude();
        double centerLongitude = circle.getCenter().getLongitude();
        double radius = circle.getRadius();

        String geoJsonCircle = "{ \"\"type\"\": \"\"Feature\"\", \"\"geometry\"\" : {\"\"type\"\" : \"\"MultiLineString\"\",\"\"coordinates\"\" : [[ ";

        double startingPointLongitude = 0;
        double startingPointLatitude = 0;

        // Sixteen points at bearings 22° to 352° in 22° steps, each the point reached by
        // travelling radius metres from the centre. For example, 1000 m is an angular distance of
        // 1000/6371000, about 0.000157 rad.
        for (int i = 1; i <= 16; i++){
            double angle = i * 22;
            double pointLatitude = 0;
            double pointLongitude = 0;
            double pointLatitudeRadians = 0;
            double pointLongitudeRadians = 0;
            double latRad = Math.toRadians(centerLatitude);
            double lonRad = Math.toRadians(centerLongitude);
            double radiusOfEarth = 6371000;  //mean radius in mts

            angle = Math.toRadians(angle);
            pointLatitudeRadians = Math.asin(Math.sin(latRad) * Math.cos(radius/radiusOfEarth) + Math.cos(latRad) * Math.sin(radius/radiusOfEarth) * Math.cos(angle));
            pointLongitudeRadians = lonRad + Math.atan2(Math.sin(angle) * Math.sin(radius/radiusOfEarth) * Math.cos(latRad), Math.cos(radius/radiusOfEarth) - Math.sin(latRad) * Math.sin(pointLatitudeRadians));

            pointLatitude = Math.toDegrees(pointLatitudeRadians);
            pointLongitude = Math.toDegrees(pointLongitudeRadians);

            if (i == 1) {
                // Save first Point to close the circle
                startingPointLongitude = pointLongitude;
                startingPointLatitude = pointLatitude;
            }

            geoJsonCircle += "[" + pointLongitude + ", " + pointLatitude + "],";
        }

        geoJsonCircle += "[" + startingPointLongitude  + ", " + startingPointLatitude + "]";//Closing the circle
        // The coordinates are closed with the first point. The center and radius go in a %metadata
        // object inside geometry, and the two closing braces end that object and the geometry.
        geoJsonCircle += "]],\"\"%metadata\"\" : {\"\"center\"\" : [ " + centerLongitude + ", " + centerLatitude + "]," +
                "\"\"radius\"\" : " + radius + "}},\"\"properties\"\" : {}}";

        return geoJsonCircle;
    }

    private static String boundingBoxToGeoJson(BoundingBox boundingBox) {
        // Ring order is south-east, south-west, north-west, north-east and back to south-east.
        // Each corner is built by pairing one corner's longitude with the other's latitude, such
        // as the north-east longitude with the south-west latitude.
        String geoJsonBoundingBox = "{ \"\"type\"\": \"\"Feature\"\", \"\"geometry\"\" : {\"\"type\"\" : \"\"MultiLineString\"\"," +
                "\"\"coordinates\"\" : [[ [" + boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "], ";

        geoJsonBoundingBox += "[" + boundingBox.getSouthWest().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "], ";
        geoJsonBoundingBox += "[" + boundingBox.getSouthWest().getLongitude() + ", " + boundingBox.getNorthEast().getLatitude() + "], ";
        geoJsonBoundingBox += "[" + boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getNorthEast().getLatitude() + "], ";
        geoJsonBoundingBox += "[" + boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "] ]]},";
        geoJsonBoundingBox += "\"\"properties\"\" : {}}";

        return geoJsonBoundingBox;
    }

    private static String polygonToGeoJson(Polygon polygon) {
        String geoJsonPolygon = "{ \"\"type\"\": \"\"Feature\"\", \"\"geometry\"\" : {\"\"type\"\" : \"\"MultiLineString\"\",\"\"coordinates\"\" : [[ ";
        String startingPoint = "";

        // Each vertex is written longitude first with a trailing comma, and the first one is
        // repeated at the end to close the ring. With no vertices the list is empty.
        for (int i = 0; i < polygon.getVertices().size(); i++) {
            if (i == 0) {
                startingPoint = "[" + polygon.getVertices().get(i).getLongitude() + ", "
                        + polygon.getVertices().get(i).getLatitude() + "]";
            }

            geoJsonPolygon += "[" + polygon.getVertices().get(i).getLongitude() + ", "
                    + polygon.getVertices().get(i).getLatitude() + "],";
        }

        geoJsonPolygon += startingPoint + //Closing polygon
                "]]},\"\"properties\"\" : {}}";

        return geoJsonPolygon;
    }

    private static String lineStringToGeoJson(LineString lineString) {
        String geoJsonlineString = "{ \"\"type\"\": \"\"Feature\"\", \"\"geometry\"\" : {\"\"type\"\" : \"\"LineString\"\",\"\"coordinates\"\" : [";

        // The line is left open, and commas go only between points.
        for (int i = 0; i < lineString.getVertices().size(); i++) {
            geoJsonlineString += "[" + lineString.getVertices().get(i).getLongitude() + ", "
                    + lineString.getVertices().get(i).getLatitude() + "]" ;

            if(i != lineString.getVertices().size() - 1)
                geoJsonlineString += ",";
        }

        geoJsonlineString += "]},\"\"properties\"\" : {}}";

        return geoJsonlineString;
    }
}
