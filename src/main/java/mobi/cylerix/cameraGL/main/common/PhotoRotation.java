package mobi.cylerix.cameraGL.main.common;

/**
 * Picks the rotation to apply to a photo from the device rotation in degrees and the camera's
 * orientation.
 */
public class PhotoRotation {
	private int mDeviceRotationDegree;
	
	/**
	 * Right covers 45 to 135 and left 225 to 315, both inclusive; values outside 0 to 360 match no
	 * range and give 0.
	 */
	private boolean isLandscapeLeft(){
		return mDeviceRotationDegree >= 225 && mDeviceRotationDegree <= 315;
	}

	private boolean isLandscapeRight(){
		return mDeviceRotationDegree >= 45 && mDeviceRotationDegree <= 135;
	}

	private boolean isPortraitNormal() {
		return ((mDeviceRotationDegree > 315) && (mDeviceRotationDegree <= 360)) || ((mDeviceRotationDegree >= 0) && (mDeviceRotationDegree < 45));
	}
	
	private boolean isPortraitUpsideDown(){
		return mDeviceRotationDegree > 135 && mDeviceRotationDegree < 225;
	}
	
	/**
	 * photoOrientationCamera is unboxed in every matching branch, so it must not be null there.
	 * Landscape cases not listed return 0.
	 */
	public int get(boolean isCameraFront, Integer photoOrientationCamera){
		int value = 0;
		
		final boolean portraitNormal = isPortraitNormal();
		final boolean portraitUpsideDown = isPortraitUpsideDown();
		final boolean landscapeLeft = isLandscapeLeft();
		final boolean landscapeRight = isLandscapeRight();
		
		// Top side of device is up when photo is taken, no changes in the photo.
		if (portraitNormal) {
			value = photoOrientationCamera;
		// Top side of device is down when photo is taken.
		} else if (portraitUpsideDown) {
			value = photoOrientationCamera != 270 ? 270 : 90;
		} // Right side of device is up when photo is taken.
		else if (landscapeLeft) {
			if (isCameraFront) {
				switch (photoOrientationCamera){
					case 90: value = 180; break;
				}
			} else {
				switch (photoOrientationCamera){
					case 270: value = 180; break;
				}
			}
		}
		// Left side of device is up when photo is taken.
		else if (landscapeRight) {
			if (isCameraFront) {
				switch (photoOrientationCamera){
					case 0:
					case 270: value = 180; break;
				}
			} else {
				switch (photoOrientationCamera){
					case 90: value = 180; break;
				}
			}
		}
		
		return value;
	}

	// Setters
	public void setDeviceRotationDegree(int value){
		mDeviceRotationDegree = value;	
	}
}
