/*
 * Front end over two camera backends, CameraAPI1 and CameraAPI2, chosen by mIsCamera2API: each
 * public method checks the flag, forwards to the matching backend, and logs through Console when
 * that backend is null, then returns null, zero or an empty string. The constructor fixes the flag
 * to false, so only CameraAPI1 is built and every call takes the API1 branch. The CameraGLView is
 * held weakly and handed to the backend at construction; setRatio also calls the view directly to
 * push a new ratio and video resolution. run is empty, so posting this object to a thread does no
 * work.
 */
package mobi.cylerix.cameraGL.main.runnable;

import android.hardware.Camera;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import mobi.cylerix.cameraGL.interfaces.ICameraModes;
import mobi.cylerix.cameraGL.interfaces.IPhotoSaverRunnable;
import mobi.cylerix.cameraGL.main.common.CameraAPI1;
import mobi.cylerix.cameraGL.main.common.CameraAPI2;
import mobi.cylerix.cameraGL.main.common.CameraGLView;
import mobi.cylerix.cameraGL.main.modes.CameraModes;
import mobi.cylerix.cameraGL.main.utils.RatioAnimation;
import mobi.cylerix.cameraGL.main.utils.RatioData;
import mobi.cylerix.cameraGL.tools.Console;
import mobi.cylerix.cameraGL.tools.Resolution;

public class CameraRunnable implements Runnable {
    private CameraAPI1 mCameraAPI1;
    private CameraAPI2 mCameraAPI2;
    private boolean mIsCamera2API;
    /**
     * Weak reference, so this object does not keep the preview view alive; get returns null once
     * the view has been collected.
     */
    private WeakReference<CameraGLView> mWeakReference;

    public CameraRunnable(AppCompatActivity activity,
                          CameraGLView cameraGLView) {
        mWeakReference = new WeakReference<>(cameraGLView);
        if (mWeakReference != null) {
            mIsCamera2API = false;

            // The backend receives the view taken from the weak reference while the constructor's
            // parameter still holds it, so it is non-null here if the caller passed a view.
            if (mIsCamera2API)
                mCameraAPI2 = new CameraAPI2(activity, mWeakReference.get());
            else
                mCameraAPI1 = new CameraAPI1(activity, mWeakReference.get());
        }
    }

    /**
     * Reads the API1 camera without checking mIsCamera2API, passing through whatever getCamera
     * returns, which may be null.
     */
    @Nullable
    public Camera getCameraAPI1() {
        return mCameraAPI1.getCamera();
    }

    /**
     * Returns the active backend's direction, or null after logging when that backend was never
     * created.
     */
    @Nullable
    public CameraModes.Direction getCameraDirection() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                return mCameraAPI2.getCameraDirection();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                return mCameraAPI1.getCameraDirection();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
        return null;
    }

    /**
     * On the API2 path the id and orientation are fixed at 0 rather than queried from CameraAPI2;
     * on the API1 path they come from mCameraAPI1.
     */
    public int getCameraId() {
        return mIsCamera2API ? 0 : mCameraAPI1.getCameraId();
    }

    public int getCameraOrientation() {
        return mIsCamera2API ? 0 : mCameraAPI1.getCameraOrientation();
    }

    /**
     * Same dispatch as getCameraDirection: the backend's RatioAnimation, or null after logging if
     * the backend is missing.
     */
    @Nullable
    public RatioAnimation getRatioCamera() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                return mCameraAPI2.getRatioCamera();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                return mCameraAPI1.getRatioCamera();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
        return null;
    }

    /**
     * Preview resolution reported by the active backend; null only when that backend is missing.
     */
    @Nullable
    public Resolution getResolutionPreview() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                return mCameraAPI2.getResolutionPreview();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                return mCameraAPI1.getResolutionPreview();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
        return null;
    }

    /**
     * Video resolution, which setRatio changes through setResolutionVideoByRatio before reading it
     * back here.
     */
    @Nullable
    public Resolution getResolutionVideo() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                return mCameraAPI2.getResolutionVideo();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                return mCameraAPI1.getResolutionVideo();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
        return null;
    }

    public boolean isCamera2API() {
        return mIsCamera2API;
    }

    /**
     * Triggers a still capture on the active backend; nothing is returned, so the picture reaches
     * callers only through whatever the backend does with it.
     */
    public void photo() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.makePhoto();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.makePhoto();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Forwards a restart request to the active backend; a missing backend is only logged.
     */
    public void restartCamera() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.restartCamera();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.restartCamera();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    @Override
    public void run() {  }

    /**
     * The degree value is passed through unchanged; no range check or normalisation happens here.
     */
    public void setDeviceRotationDegree(int degree) {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.setDeviceRotationDegree(degree);
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.setDeviceRotationDegree(degree);
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Returns the string the backend reports after moving to its next flash mode; when the backend
     * is null it logs and returns an empty string, keeping the NonNull contract.
     */
    @NonNull
    public String setFlashModeNext() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                return mCameraAPI2.setFlashModeNext();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                return mCameraAPI1.setFlashModeNext();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
        return "";
    }

    /**
     * Forwarded directly to the backend chosen in the constructor, with no null check or log as
     * the other forwarders have.
     */
    public void setICameraModes(ICameraModes iCameraModes) {
        if (mIsCamera2API)
            mCameraAPI2.setICameraModes(iCameraModes);
        else
            mCameraAPI1.setICameraModes(iCameraModes);
    }

    /**
     * A missing backend is skipped silently here instead of being logged.
     */
    public void setIPhotoSaverRunnable(IPhotoSaverRunnable iPhotoSaverRunnable) {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.setIPhotoSaverRunnable(iPhotoSaverRunnable);
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.setIPhotoSaverRunnable(iPhotoSaverRunnable);
            }
        }
    }

    /**
     * The order matters: changeRatio runs first, then a video resolution is chosen for ratioData,
     * and only then is that new resolution read back and passed with ratioData and isAnimated to
     * the view, so the view always gets the resolution matching the new ratio.
     */
    public void setRatio(RatioData ratioData, boolean isAnimated) {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.changeRatio();
                mCameraAPI2.setResolutionVideoByRatio(ratioData);
                mWeakReference.get().setRatio(ratioData, mCameraAPI2.getResolutionVideo(), isAnimated);
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.changeRatio();
                mCameraAPI1.setResolutionVideoByRatio(ratioData);
                mWeakReference.get().setRatio(ratioData, mCameraAPI1.getResolutionVideo(), isAnimated);
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Starts the active backend at the given preview resolution; this class always passes false as
     * the second argument.
     */
    public void start(Resolution previewResolution) {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.start(previewResolution, false);
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.start(previewResolution, false);
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Stops the active backend; a missing backend is only logged.
     */
    public void stop() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.stop();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.stop();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Asks the active backend to switch cameras; afterwards getCameraId, getCameraOrientation and
     * getCameraDirection report whatever the backend then holds.
     */
    public void switchCamera() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.switchCamera();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.switchCamera();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }

    /**
     * Forwards the video request to the active backend; nothing is returned to the caller.
     */
    public void video() {
        if (mIsCamera2API) {
            if (mCameraAPI2 != null) {
                mCameraAPI2.makeVideo();
            } else {
                Console.error(getClass(), "mCameraAPI2 == null");
            }
        } else {
            if (mCameraAPI1 != null) {
                mCameraAPI1.makeVideo();
            } else {
                Console.error(getClass(), "mCameraAPI1 == null");
            }
        }
    }
}
