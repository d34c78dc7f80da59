package launcher

import android.app.Activity
import android.app.Application
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.CamcorderProfile
import android.media.MediaFormat
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodec
import robodevice.MediaStoreProvider

/**
 * The camera side of the device under Robolectric: a back and a front camera (camera2 for the
 * CameraX stand-in, android.hardware.Camera with its recording profiles for CameraView) and the
 * media store provider (stubs/robodevice) that photos and videos are saved to, and an H.264 encoder
 * that hands each frame on as it gets it (no compression; a frame up to 1280x720). With
 * CameraFrameShadow in the run's shadows, CameraView takes its pictures from robodevice.CameraFrames.
 */
object CameraDevice {

    fun install(app: Application) {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2) { input, output -> output.put(input) })
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        listOf(CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT).forEachIndexed { id, facing ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(manager).addCamera(id.toString(), characteristics)
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply {
                this.facing = if (facing == CameraCharacteristics.LENS_FACING_FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
            })
            for (quality in listOf(CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P)) {
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(10, quality, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1))
            }
        }
    }

    /** What the display does for a shown TextureView (Robolectric has no hardware layer): hands it a surface. */
    fun showPreviews(activity: Activity) = showPreviews(activity.window.decorView)

    private fun showPreviews(view: View) {
        if (view is TextureView && view.surfaceTexture == null && view.width > 0) {
            view.surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), view.width, view.height)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) showPreviews(view.getChildAt(i))
    }
}
