package location

/**
 * A point on the earth in degrees.
 */
data class GeoCoordinates(val latitude: Double, val longitude: Double)
