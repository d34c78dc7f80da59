package geocoding

/**
 * One named part of a place (type: feature, thoroughfare, locality, countryName, countryCode,
 * adminArea, subLocality, subAdminArea), with where it lies and how far it is, in metres, from the
 * device's last fix.
 */
class AddressComponent(val name: String, val type: String) {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var distance: Int? = null
}
