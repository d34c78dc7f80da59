/*
 * Answers questions about one camera's abilities from a CameraCharacteristics snapshot. The
 * constructor converts the capability int array into an Integer list once, and the reprocessing
 * and zero-shutter-lag checks read that list. Each query first checks that the characteristics
 * exist and have keys, and returns null or false when they do not.
 */
package mobi.cylerix.cameraGL.main.api2;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

@TargetApi (Build.VERSION_CODES.LOLLIPOP)
public class Info {

  // ----------------------------------------------------------------------------

  private CameraCharacteristics mCameraCharacteristics;

  // ----------------------------------------------------------------------------

  private List<Integer> mListCapabilities;

  // ----------------------------------------------------------------------------
  // Constructor
  // ----------------------------------------------------------------------------

  public Info(CameraCharacteristics cameraCharacteristics) {
    mCameraCharacteristics = cameraCharacteristics;
    mListCapabilities      = getAvailableCapabilities();
  }

  // ----------------------------------------------------------------------------
  // private static
  // ----------------------------------------------------------------------------

  private static <T> T[] convertPrimitiveArrayToObjectArray(final Object array,
                                                            final Class<T> outputClass) {

    // Null or zero-length input yields null rather than an empty array. getAvailableCapabilities
    // then stores a null list, which isCapabilitiesList treats the same as having no capabilities.
    if (array == null || outputClass == null) return null;

    int length = Array.getLength(array);

    if (length == 0) return null;

    @SuppressWarnings("unchecked")
    final T[] output = (T[]) Array.newInstance(outputClass, length);

    for (int i = 0; i < length; i++) {
      // Array.get boxes each element, so an int array {1, 2} becomes Integer {1, 2}. That boxing
      // lets List.contains compare against the capability constants.
      Array.set(output, i, Array.get(array, i));
    }

    return output;
  }

  // ----------------------------------------------------------------------------
  // private
  // ----------------------------------------------------------------------------

  private List<Integer> getAvailableCapabilities() {
    int[] capabilities = getValueFromKey(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);

    if (capabilities == null) return null;

    Integer[] listOfAvailCaps = toObject(capabilities);
    if (listOfAvailCaps == null) return null;

    // The result is a fixed-size view backed by the array; it is only read here.
    return Arrays.asList(listOfAvailCaps);
  }

  private <T> T getValueFromKey(CameraCharacteristics.Key<T> key) {
    // Gives null for a null key or for missing or empty characteristics, instead of calling get.
    return (key == null || !isCameraCharacterics()) ?
            null : mCameraCharacteristics.get(key);
  }

  // Characteristics with no keys are treated the same as absent ones.
  private boolean isCameraCharacterics() {

    return (mCameraCharacteristics != null &&
            mCameraCharacteristics.getKeys() != null &&
            mCameraCharacteristics.getKeys().size() > 0);
  }

  private boolean isCapabilitiesList() {

    return (mListCapabilities != null && mListCapabilities.size() > 0);
  }

  private boolean isReprocessingSupport() {

    if (isCapabilitiesList()) {
      // The constants are autoboxed to Integer, so contains compares by value against the boxed
      // list.
      return (mListCapabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING) ||
              mListCapabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING));
    }

    return false;
  }

  private static Integer[] toObject(final int[] array) {

    return convertPrimitiveArrayToObjectArray(array, Integer.class);
  }

  // ----------------------------------------------------------------------------
  // public
  // ----------------------------------------------------------------------------

  public StreamConfigurationMap getStreamConfigurationMap() {
    return (isCameraCharacterics()) ?
            mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) :
            null;
  }

  // Gives false when characteristics are missing or empty.
  public boolean isSupported_TEMPLATE_VIDEO_SNAPSHOT() {

    if (isCameraCharacterics()) {

      // True only when the hardware level is not LEGACY.
      return (mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() !=
              CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
    }

    return false;
  }

  // Zero shutter lag is reported only when YUV or private reprocessing is listed; an empty or
  // missing capability list gives false.
  public boolean isSupported_TEMPLATE_ZERO_SHUTTER_LAG() {
    return isReprocessingSupport();
  }
}
