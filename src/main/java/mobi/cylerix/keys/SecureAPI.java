/*
 * Declares static native accessors, each returning a key or configuration string from native code
 * through JNI, so no values are stored on the Java side. Calling any of them before the native
 * library that implements it has been loaded throws UnsatisfiedLinkError.
 */
package mobi.cylerix.keys;

public class SecureAPI {

    public static native String bkeFirst();

    public static native String bkeSecond();

    public static native String apptentiveAppKey();

    public static native String apptentiveAppSignature();

    public static native String appsFlyerDevKey();

    public static native String facebookSDKClientToken();

    public static native String socialFirebaseProjectId();

    public static native String socialFirebaseStorageBucket();

    public static native String socialFirebaseAPIKey();

    public static native String socialFirebaseDatabaseUrl();

    public static native String socialFirebaseGCMSenderId();

    public static native String socialFirebaseApplicationId();

    public static native String batchLiveKey();

    public static native String worldWeatherOnlinePremiumKey();

    public static native String darkSkyAPIKey();
}
