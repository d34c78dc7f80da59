/*
 * Static accessors that persist two photo settings, an HD flag and a quality number, through
 * SharedPreferencesUtils under fixed keys. Each getter passes the default to use when nothing has
 * been saved yet.
 */
package mobi.cylerix.cameraGL.model;

import mobi.cylerix.cameraGL.tools.SharedPreferencesUtils;

public class SettingsPhoto {

	// ********************************** VARIABLES **********************************
	private static final String
		PHOTO_QUALITY = "photo_quality",
		PHOTO_SIZE = "photo_size";

	public static final int
		PHOTO_QUALITY_75 = 75,
		PHOTO_QUALITY_100 = 100;

	// ********************************** METHODS ************************************
	public static boolean
		getIsPhotoHD() {
			// The default is false when PHOTO_SIZE has never been saved.
			return SharedPreferencesUtils.read(PHOTO_SIZE, false);
		}
	public static int
		getPhotoQuality() {
			// The default is PHOTO_QUALITY_75; setPhotoQuality stores any int, not only the two
			// constants.
			return SharedPreferencesUtils.read(PHOTO_QUALITY, PHOTO_QUALITY_75);
		}

	public static void
		setIsPhotoHD(boolean _isPhotoHD) {
			SharedPreferencesUtils.save(PHOTO_SIZE, _isPhotoHD);
		}
	public static void
		setPhotoQuality(int _photoQuality) {
			SharedPreferencesUtils.save(PHOTO_QUALITY, _photoQuality);
		}
}
