/*
 * Tracks which camera facings exist and turns the three flags into a list ordered back, front,
 * external. The flags must be set before setCamerasList, which the empty and single-camera checks
 * then read.
 */
package mobi.cylerix.cameraGL.main.common;

import java.util.ArrayList;
import java.util.List;

import mobi.cylerix.cameraGL.main.modes.CameraModes;

public class CameraDeviceBase {

	protected boolean mHasBack;
	protected boolean mHasFront;
	protected boolean mHasExternal;
	protected List<CameraModes.Direction> mCameraDirections;
	protected CameraModes.Direction mCameraTypeRequest;


	/**
	 * True only for exactly one entry; a null list counts as not one.
	 */
	protected boolean isCameraOneDirection() {
		return mCameraDirections != null && mCameraDirections.size() == 1;
	}

	protected boolean isNoCameraDirection() {
		return mCameraDirections == null || mCameraDirections.size() == 0;
	}

	/**
	 * Builds a new list each call, so changed flags take effect on the next call.
	 */
	protected void setCamerasList() {
		mCameraDirections = new ArrayList<>();
		if (mHasBack) {
			mCameraDirections.add(CameraModes.Direction.Back);
		}
		if (mHasFront) {
			mCameraDirections.add(CameraModes.Direction.Front);
		}
		if (mHasExternal) {
			mCameraDirections.add(CameraModes.Direction.External);
		}
	}

}
