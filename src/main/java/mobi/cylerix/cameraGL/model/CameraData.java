/*
 * A changeable holder for the last camera direction and the last ratio data, each replaced through
 * its setter. Both fields stay null until their setters run, so readers must handle null before
 * the first set.
 */
package mobi.cylerix.cameraGL.model;

import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.utils.RatioData;

public class CameraData {

	// ********************************** VARIABLES **********************************
	private CameraModes.Direction
		mLastCameraDirection;
	private RatioData 
		mLastRatioData;

	// ********************************** METHODS ************************************
	public CameraModes.Direction
		getLastCameraDirection() {
			// Null until setLastCameraDirection has been called.
			return mLastCameraDirection;
		}
	public RatioData
		getLastRatioData() {
			return mLastRatioData;
		}

	public void
		setLastCameraDirection(CameraModes.Direction _lastCameraDirection) {
			mLastCameraDirection = _lastCameraDirection;
		}
	public void
		setLastRatioData(RatioData _lastRatioData) {
			mLastRatioData = _lastRatioData;
		}
}
