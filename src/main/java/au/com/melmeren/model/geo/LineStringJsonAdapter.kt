package au.com.melmeren.model.geo

import com.squareup.moshi.Moshi

/**
 * Reads and writes a LineString as {"vertices": [Point...]}.
 */
class LineStringJsonAdapter(moshi: Moshi) : PolygonalJsonAdapter<LineString>(moshi, "LineString", ::LineString)
