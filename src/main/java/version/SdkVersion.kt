package version

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersion {
    @JvmStatic
    val isAtLeastVanillaIceCream: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= 35) {
                return true
            }
            // SDK 34 preview builds count when their codename sorts at or after VanillaIceCream,
            // compared case-insensitively. Release builds report "REL" and are excluded.
            return Build.VERSION.SDK_INT >= 34 && Build.VERSION.CODENAME != "REL" && Build.VERSION.CODENAME.uppercase(
                Locale.ROOT
            ).compareTo("VanillaIceCream".uppercase(Locale.ROOT)) >= 0
        }

    init {
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(30)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(31)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(33)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            SdkExtensions.getExtensionVersion(1000000)
        }
    }
}
