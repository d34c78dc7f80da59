/*
 * Static one-line wrappers around Android platform APIs. They cover the ad-services SDK extension
 * version, window-insets animations and their bounds, and setting insets on a
 * `WindowInsets.Builder`.
 */
package app.tasks;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

   public static void doNothing() {
   }
  public static int getSdkExtensionVersion() {
    // Returns the extension version for `AD_SERVICES`. `SdkExtensions` exists from API level 30.
    return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
  }
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
      return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createInsetsAnimation(
      int typeMask, Interpolator interpolator, long durationMillis)
    {
      // `typeMask` selects which inset types the animation covers, and `durationMillis` becomes
      // its duration.
      return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

  public static void setInsets(WindowInsets.Builder builder, int mask, Insets value) {
    // Mutates the builder in place. Only the inset types in `mask` are set to `value`.
    builder.setInsets(mask, value);
  }
}
