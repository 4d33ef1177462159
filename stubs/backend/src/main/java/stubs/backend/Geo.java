// stubs/backend: stand-in for the SDK's backend servers (not part of the SDK). Spherical-earth
// distance and bearing, and the distance from a point to the fence geometries of the data file.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Geo {
    private static final double EARTH_RADIUS_M = 6371000.0;

    private Geo() {
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing from the first point to the second, degrees clockwise from north. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String compassPoint(double bearing) {
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    static double lat(JsonObject point) {
        return point.get("latitude").getAsDouble();
    }

    static double lon(JsonObject point) {
        return point.get("longitude").getAsDouble();
    }

    /**
     * Distance in metres from the point to the nearest edge of a geometry ("circle": center and
     * radius; "polygon", "lineString": vertices; "boundingBox": northEast and southWest; "Point"),
     * 0 inside it.
     */
    static double distanceTo(JsonObject geometry, double lat, double lon) {
        String type = StubBackend.string(geometry, "geometryType");
        if ("circle".equals(type)) {
            JsonObject c = geometry.getAsJsonObject("center");
            return Math.max(0, distance(lat, lon, lat(c), lon(c)) - geometry.get("radius").getAsDouble());
        }
        if ("boundingBox".equals(type)) {
            JsonObject ne = geometry.getAsJsonObject("northEast"), sw = geometry.getAsJsonObject("southWest");
            double clat = Math.max(lat(sw), Math.min(lat(ne), lat));
            double clon = Math.max(lon(sw), Math.min(lon(ne), lon));
            return distance(lat, lon, clat, clon);
        }
        if (geometry.has("vertices")) {
            JsonArray v = geometry.getAsJsonArray("vertices");
            boolean closed = "polygon".equals(type);
            if (closed && inside(v, lat, lon)) return 0;
            double best = Double.MAX_VALUE;
            int n = v.size();
            for (int i = 0; i < n; i++) {
                if (!closed && i == n - 1) break;
                JsonObject a = v.get(i).getAsJsonObject(), b = v.get((i + 1) % n).getAsJsonObject();
                best = Math.min(best, segmentDistance(lat, lon, a, b));
            }
            return n == 1 ? distance(lat, lon, lat(v.get(0).getAsJsonObject()), lon(v.get(0).getAsJsonObject())) : best;
        }
        return distance(lat, lon, lat(geometry), lon(geometry));
    }

    /** Ray casting on latitude/longitude: fine at the size of a fence. */
    private static boolean inside(JsonArray v, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = v.size() - 1; i < v.size(); j = i++) {
            JsonObject a = v.get(i).getAsJsonObject(), b = v.get(j).getAsJsonObject();
            if ((lat(a) > lat) != (lat(b) > lat)
                    && lon < (lon(b) - lon(a)) * (lat - lat(a)) / (lat(b) - lat(a)) + lon(a)) {
                in = !in;
            }
        }
        return in;
    }

    /** Distance to a segment, on a local flat projection around the point. */
    private static double segmentDistance(double lat, double lon, JsonObject a, JsonObject b) {
        double kx = Math.cos(Math.toRadians(lat)) * EARTH_RADIUS_M * Math.PI / 180, ky = EARTH_RADIUS_M * Math.PI / 180;
        double ax = (lon(a) - lon) * kx, ay = (lat(a) - lat) * ky, bx = (lon(b) - lon) * kx, by = (lat(b) - lat) * ky;
        double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
