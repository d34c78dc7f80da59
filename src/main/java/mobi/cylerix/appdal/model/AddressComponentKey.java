package mobi.cylerix.appdal.model;

/** Keys of an address component in a Google Geocoding answer. */
public enum AddressComponentKey {
    LONG_NAME("long_name"),
    SHORT_NAME("short_name"),
    TYPES("types");

    private final String name;

    AddressComponentKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
