/*
 * Lists kinds of address component. toString gives each one's lowercase wire name, so COUNTRY
 * gives "country", while name() still returns the constant's name.
 */
package mobi.cylerix.appdal.model;

public enum AddressComponentType {
    ADMINISTRATIVE_AREA_LEVEL_1("administrative_area_level_1"),
    ADMINISTRATIVE_AREA_LEVEL_2("administrative_area_level_2"),
    ADMINISTRATIVE_AREA_LEVEL_3("administrative_area_level_3"),
    COUNTRY("country"),
    LOCALITY("locality"),
    ROUTE("route");

    private final String name;

    private AddressComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
