package au.com.melmeren.model.geo

import com.squareup.moshi.Moshi

/**
 * Reads and writes a Polygon as {"vertices": [Point...]}.
 */
class PolygonJsonAdapter(moshi: Moshi) : PolygonalJsonAdapter<Polygon>(moshi, "Polygon", ::Polygon)
