// Stand-in for CameraX's ProcessCameraProvider and Camera (renamed in this code as provider.*):
// CameraX isn't served. Binding picks a device camera by lens facing (robodevice.CameraFrames) and
// hands it to the use cases until the lifecycle owner is destroyed or everything is unbound.
package provider

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cameracore.CameraUseCase
import cameracore.LensSelector
import robodevice.CameraFrames

class BoundCamera(val cameraId: String, val lensFacing: Int) {
    /** The camera's focus control: it keeps the last focus action it was asked for. */
    class FocusControl {
        var focusAction: app.dialogs.FocusAction? = null

        fun startFocus(action: app.dialogs.FocusAction) {
            focusAction = action
        }
    }

    class Adapter {
        val control = FocusControl()
    }

    val adapter = Adapter()
}

class CameraLifecycleProvider(private val context: Context) {

    class ConcurrentState(val mode: Int)
    class CameraFactory(val concurrentState: ConcurrentState)
    class Runtime(val cameraFactory: CameraFactory?)

    class CameraRepository {
        val useCases = ArrayList<CameraUseCase>()

        fun releaseAll() {
            useCases.forEach { it.camera = null }
            useCases.clear()
        }
    }

    val runtime: Runtime? = Runtime(CameraFactory(ConcurrentState(0)))
    val cameraRepository = CameraRepository()
    var operatingMode = 0

    fun bind(owner: LifecycleOwner, selector: LensSelector, effects: List<Any>, vararg useCases: CameraUseCase): BoundCamera {
        val camera = CameraFrames.openCamera(context, selector.filters.map { it.lensFacing })
            ?: throw IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case")
        for (useCase in useCases) {
            useCase.camera = camera
            cameraRepository.useCases.add(useCase)
        }
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = cameraRepository.releaseAll()
        })
        return camera
    }

    companion object {
        @JvmStatic
        fun setOperatingMode(provider: CameraLifecycleProvider, mode: Int) {
            provider.operatingMode = mode
        }
    }
}
