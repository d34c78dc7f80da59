/*
 * Holds one permission name string as a constant for code to reference.
 */
package mobi.cylerix.photoweather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.cylerix.weathershotapp.permission.C2D_MESSAGE";
    }
}
