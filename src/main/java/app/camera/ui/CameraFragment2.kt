/*
 * Shows camera controls whose icons follow the camera settings held by the activity-scoped
 * DataViewModel, and hands taps on those controls to click listeners. onCreateView inflates the
 * binding, takes CameraState from the view model and observes its LiveData with the view's
 * lifecycle, so each icon refreshes whenever its setting changes. switchCameraMode flips the mode
 * between Photo and Video, and the mode observer then swaps the switch icon. The same toggle also
 * runs when the permission request with code 1365 is granted. Sticky VisibilityEvents, handled on
 * the main thread, show or hide three buttons, and the fragment is registered with ViewFinder from
 * onStart to onStop.
 */
package app.camera.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.camera.R
import app.camera.databinding.CameraFragmentBinding
import app.camera.model.CameraMode
import app.camera.model.CameraState
import app.hilt.fragment.FragmentClickListener
import app.permissions.PermissionCallbacks
import app.shared.TemperatureFormatter
import app.ui.ClickAction
import app.util.JsonUtils
import app.view.ViewFinder
import javax.inject.Inject
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import remoteconfig.RemoteConfig

class CameraFragment2 : BaseFragment2(), PermissionCallbacks {

    /**
     * Non-null only between onCreateView and onDestroyView, so code that can run outside that
     * window reads it through a null check.
     */
    private var binding: CameraFragmentBinding? = null

    // Activity-scoped view model: store, factory and extras all come from requireActivity()
    @Suppress("UNCHECKED_CAST")
    private val viewModel: DataViewModel by ViewModelLazy(
        DataViewModel::class,
        ActivityStoreSupplier2(this, 0) as () -> ViewModelStore,
        ActivityStoreSupplier2(this, 2) as () -> ViewModelProvider.Factory,
        ActivityStoreSupplier2(this, 1) as () -> CreationExtras
    )

    /**
     * Assigned in onCreateView, so calling switchCameraMode before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraState: CameraState

    /**
     * Field-injected, and must be set before onCreateView, which passes it to the timer button's
     * TemperatureFormatter.
     */
    @Inject
    internal lateinit var remoteConfig: RemoteConfig

    /**
     * A denial is ignored, so the camera mode stays as it was.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) = Unit

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result, together with this fragment as the PermissionCallbacks implementation,
        // to JsonUtils.
        JsonUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(perms: ArrayList<String?>, requestCode: Int) {
        // Only request code 1365 triggers the toggle; results for any other code are dropped.
        if (requestCode != 1365) return
        switchCameraMode()
    }

    fun switchCameraMode() {
        // Any value other than Photo, including null, takes the else branch and becomes Photo. For
        // example, Video becomes Photo and Photo becomes Video.
        if (cameraState.mode.value == CameraMode.Photo) {
            cameraState.mode.value = CameraMode.Video
        } else {
            cameraState.mode.value = CameraMode.Photo
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CameraFragmentBinding.inflate(inflater, container, false)
        this.binding = binding

        cameraState = viewModel.settings

        // Observers tied to viewLifecycleOwner are removed when the view is destroyed, so a
        // recreated view does not pile up stale observers. Each lambda captures the local binding
        // rather than the nullable field.
        cameraState.flashMode.observe(viewLifecycleOwner) { mode ->
            binding.timerButton.setImageResource(
                if (mode == CameraMode.Photo)
                    R.drawable.timer_photo_vanish_icon
                else R.drawable.timer_video_vanish_icon)
        }
        cameraState.timerEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.timerButton.setImageResource(
                if (enabled) R.drawable.outline_timer_24
                else R.drawable.outline_timer_off_24)
        }
        cameraState.mode.observe(viewLifecycleOwner) { mode ->
            binding.modeSwitchButton.setImageResource(
                if (mode == CameraMode.Photo) R.drawable.icon_video_mode
                else R.drawable.icon_photo_mode)
        }
        cameraState.gridEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.gridButton.setImageResource(
                if (enabled) R.drawable.outline_grid_on_24
                else R.drawable.outline_grid_off_24)
        }
        cameraState.hdrEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.hdrButton.setImageResource(
                if (enabled) R.drawable.hdr_on_24dp_icon
                else R.drawable.hdr_off_24dp_icon)
        }
        cameraState.zoomLevel.observe(viewLifecycleOwner) { zoom ->
            binding.flashButton.setImageResource(
                if (zoom == 0f) R.drawable.flash_vanish_icon
                else R.drawable.flash_vanish_icon)
        }

        binding.flashButton.setOnClickListener(ClickAction(4))
        // Each control gets its own index for CameraControlClickListener, with this fragment as
        // the target.
        binding.modeSwitchButton.setOnClickListener(CameraControlClickListener(this, 0))
        binding.timerButton.setOnClickListener(FragmentClickListener(TemperatureFormatter(parentFragmentManager, remoteConfig), 1))

        binding.hdrButton.setOnClickListener(CameraControlClickListener(this, 1))
        binding.gridButton.setOnClickListener(CameraControlClickListener(this, 2))
        binding.flashButton2.setOnClickListener(CameraControlClickListener(this, 3))
        binding.modeSwitchButton2.setOnClickListener(CameraControlClickListener(this, 4))
        binding.zoomLevelText.setOnClickListener(CameraControlClickListener(this, 5))

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment, which can outlive its view, stops holding the
        // destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshEvent(event: VisibilityEvent) {
        // If the event arrives while no view exists, nothing is updated.
        binding?.let {
            it.timerButton.visibility = if (event.gridVisible) View.VISIBLE else View.GONE
            it.modeSwitchButton.visibility = if (event.timerVisible) View.VISIBLE else View.GONE
            it.modeSwitchButton2.visibility = if (event.hdrVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, and onStop unregisters before calling
        // super to match this call.
        ViewFinder.register(this)
    }

    override fun onStop() {
        ViewFinder.unregister(this)
        super.onStop()
    }

    companion object {
    }
}
