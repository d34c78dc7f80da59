/*
 * Answers whether the running platform is at least API level VanillaIceCream, also counting
 * preview builds of the level before it whose codename sorts at or after that name. The getter
 * reads the Build values again on every access, so nothing is cached. The object's initializer
 * runs once, on first use, and queries SdkExtensions for several extension levels.
 */
package version

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersion {
    @JvmStatic
    val isAtLeastVanillaIceCream: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return true
            }
            // UPSIDE_DOWN_CAKE preview builds count when their codename sorts at or after VanillaIceCream,
            // compared case-insensitively. Release builds report "REL" and are excluded.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Build.VERSION.CODENAME != "REL" && Build.VERSION.CODENAME.uppercase(
                Locale.ROOT
            ).compareTo("VanillaIceCream".uppercase(Locale.ROOT)) >= 0
        }

    init {
        // SdkExtensions is only available from API level R, so each extension query sits behind
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }
}
