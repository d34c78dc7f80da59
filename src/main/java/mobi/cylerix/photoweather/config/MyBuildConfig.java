/*
 * Compile-time boolean switches; as static final constants, javac inlines them into callers.
 */
package mobi.cylerix.photoweather.config;

public class MyBuildConfig {
    public static final boolean ONLINE_ENABLED = true;
    public static final boolean OFFLINE_ENABLED = true;
    public static final boolean DEBUG = false;
}
