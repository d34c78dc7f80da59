/*
 * Lays out the camera controls for a chosen aspect ratio and wires up their clicks. onCreateView
 * finds five child views, stores them in a ReportDialogBinding, attaches click listeners and
 * applies the ratio held in the activity-scoped DataViewModel. Later ratios arrive as EventBus
 * events, which reach the fragment only between onStart and onStop, and every ratio goes through
 * applyAspectRatio. That method works from the nullable binding, so it does nothing before
 * onCreateView or after onDestroyView.
 */
package app.camera.ui

import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import app.activity.result.ReportDialogBinding
import app.callbacks2.SocialActionDispatcher
import aspectratio.ui.AspectRatioModel
import aspectratio.ui.AspectRatioSelectedEvent
import app.hilt.fragment.ActionHandler
import app.shared.TemperatureFormatter
import events.PreferenceActionEvent
import events.RemoveBackgroundEvent
import camera.CameraMode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject
import listeners.ActionClickListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import remoteconfig.RemoteConfig
import androidx.viewbinding.ViewBindings
import helpers.EventBusHelper
import whitelist.ClickListenerWrapper

/**
 * Camera controls fragment.
 *
 * Applies the selected aspect ratio to the layout and, in landscape, moves the
 * logo and preview images next to the frame and the floating action button.
 */
@AndroidEntryPoint
class CameraFragment3 : BaseHiltFragmentG() {
    companion object;

    override val shouldRetain: Boolean = true

    /**
     * Injected by Hilt when the fragment attaches, so it is ready by onCreateView, where it goes
     * into the TemperatureFormatter used by the preview image's click action.
     */
    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Scoped to the host activity, so it outlives this fragment's view. onCreateView reads the
     * stored aspect ratio from its preferenceLiveData, and onEvent reads the camera mode from it.
     */
    val viewModel: DataViewModel by activityViewModels()

    /**
     * Set at the end of onCreateView and cleared in onDestroyView. applyAspectRatio returns early
     * while it is null, so ratio events that arrive with no view do nothing.
     */
    var binding: ReportDialogBinding? = null

    /** Whether the tool list that the tools button opens offers the background tool. */
    var toolsEnabled = true

    /**
     * Sets the space view's dimensionRatio and re-anchors the logo and preview images, but only
     * when the display is rotated 90 or 270 degrees. It returns with no change when the binding is
     * gone, the space's params are not ConstraintLayout params, or ratio is null or blank. In
     * portrait only the ratio changes, so constraints left by an earlier landscape call stay in
     * place.
     */
    fun applyAspectRatio(ratio: String?) {
        val binding = binding ?: return
        val space = binding.space
        val layoutParams = space.layoutParams as? ConstraintLayout.LayoutParams ?: return
        
        if (ratio.isNullOrBlank()) return
        
        val ctx = binding.root.context
        layoutParams.dimensionRatio = ratio
        // Assigning the params back makes the view request a new layout; changing their fields
        // alone would not.
        space.layoutParams = layoutParams
        
        // Below API 30 the rotation comes from the activity's WindowManager, and from API 30 on it
        // comes from the context's display. A missing activity or display falls back to 0, which
        // counts as portrait, as does 180.
        val rotation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.rotation ?: 0
        } else {
            ctx.display?.rotation ?: 0
        }
        val isLandscapePreview = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        
        if (isLandscapePreview) {
            // Only the exact string "16:9" takes this branch; "9:16", "16:10" or any other ratio
            // falls to the else branch.
            if (ratio == "16:9") {
                // 24 dp converted to pixels with the screen density, e.g. 72 px at density 3.0. It
                // becomes both images' bottom margin here and is reset to 0 in the else branch.
                val fabMarginBottomPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24f, ctx.resources.displayMetrics
                ).toInt()
                
                val logoLayoutParams = binding.logoImage.layoutParams as? ConstraintLayout.LayoutParams
                // The logo's left edge is tied to the frame's right edge and its top and bottom to
                // the frame's, which places it beside the frame within the frame's height.
                if (logoLayoutParams != null) {
                    // Here rightToLeft, rightToRight, topToBottom and baselineToBaseline become -1
                    // and leftToRight, topToTop, bottomToBottom take the frame's id; the else
                    // branch does the reverse. The two branches must stay mirror images, or fields
                    // set for the previous ratio stay in place.
                    logoLayoutParams.rightToLeft = -1
                    logoLayoutParams.rightToRight = -1
                    logoLayoutParams.topToBottom = -1
                    logoLayoutParams.baselineToBaseline = -1
                    logoLayoutParams.leftToRight = binding.frame.id
                    logoLayoutParams.topToTop = binding.frame.id
                    logoLayoutParams.bottomToBottom = binding.frame.id
                    logoLayoutParams.bottomMargin = fabMarginBottomPx
                    binding.logoImage.layoutParams = logoLayoutParams
                }
                val previewLayoutParams = binding.previewImage.layoutParams as? ConstraintLayout.LayoutParams
                // The preview is anchored the same way against the fab, so it sits to the fab's
                // right within the fab's height.
                if (previewLayoutParams != null) {
                    previewLayoutParams.rightToLeft = -1
                    previewLayoutParams.rightToRight = -1
                    previewLayoutParams.topToBottom = -1
                    previewLayoutParams.baselineToBaseline = -1
                    previewLayoutParams.leftToRight = binding.fab.id
                    previewLayoutParams.topToTop = binding.fab.id
                    previewLayoutParams.bottomToBottom = binding.fab.id
                    previewLayoutParams.bottomMargin = fabMarginBottomPx
                    binding.previewImage.layoutParams = previewLayoutParams
                }
            } else {
                // Mirrors the 16:9 branch: rightToLeft, rightToRight, topToBottom, baselineToBaseline
                // get ids, leftToRight, topToTop, bottomToBottom return to -1 and the bottom margin
                // returns to 0.
                val logoLayoutParams = binding.logoImage.layoutParams as? ConstraintLayout.LayoutParams
                if (logoLayoutParams != null) {
                    logoLayoutParams.rightToLeft = binding.frame.id
                    logoLayoutParams.rightToRight = space.id
                    logoLayoutParams.topToBottom = binding.frame.id
                    logoLayoutParams.baselineToBaseline = binding.frame.id
                    logoLayoutParams.leftToRight = -1
                    logoLayoutParams.topToTop = -1
                    logoLayoutParams.bottomToBottom = -1
                    logoLayoutParams.bottomMargin = 0
                    binding.logoImage.layoutParams = logoLayoutParams
                }
                val previewLayoutParams = binding.previewImage.layoutParams as? ConstraintLayout.LayoutParams
                if (previewLayoutParams != null) {
                    // The preview takes the space's id in rightToLeft and the fab's id in the other three.
                    previewLayoutParams.rightToLeft = space.id
                    previewLayoutParams.rightToRight = binding.fab.id
                    previewLayoutParams.topToBottom = binding.fab.id
                    previewLayoutParams.baselineToBaseline = binding.fab.id
                    previewLayoutParams.leftToRight = -1
                    previewLayoutParams.topToTop = -1
                    previewLayoutParams.bottomToBottom = -1
                    previewLayoutParams.bottomMargin = 0
                    binding.previewImage.layoutParams = previewLayoutParams
                }
            }
        }
    }

    /**
     * Both ratio subscribers end in applyAspectRatio. This one reads the ratio through event.item,
     * while the other reads it straight from the event.
     */
    @Subscribe
    fun onAspectRatioApply(event: AspectRatioModel) {
        applyAspectRatio(event.item.aspectRatio.dimensionRatio)
    }

    @Subscribe
    fun onAspectRatioCancel(event: AspectRatioSelectedEvent) {
        applyAspectRatio(event.aspectRatio.dimensionRatio)
    }

    /**
     * Inflates the layout and looks up the space, preview image, frame, fab and logo image in that
     * order. id always holds the id of the lookup in progress, so if one lookup returns null the
     * exception below names that view. The root is cast to ConstraintLayout, which throws
     * ClassCastException for any other root type.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_camera, container, false)
        // id of the view being looked up, reported if it is missing
        var id = R.id.space
        val space = ViewBindings.findChildViewById<Space>(root, R.id.space)
        if (space != null) {
            id = R.id.preview_image
            val previewImage = ViewBindings.findChildViewById<ImageView>(root, R.id.preview_image)
            if (previewImage != null) {
                val rootView = root as ConstraintLayout
                id = R.id.frame
                val frame = ViewBindings.findChildViewById<FrameLayout>(root, R.id.frame)
                if (frame != null) {
                    id = R.id.fab
                    val fab = ViewBindings.findChildViewById<FloatingActionButton>(root, R.id.fab)
                    if (fab != null) {
                        id = R.id.logo_image
                        val logoImage = ViewBindings.findChildViewById<ImageView>(root, R.id.logo_image)
                        if (logoImage != null) {
                            // The binding is stored before applyAspectRatio runs, because that
                            // method reads the field and would return at once if it were still
                            // null.
                            val viewBinding = ReportDialogBinding()
                            viewBinding.root = rootView
                            viewBinding.space = space
                            viewBinding.previewImage = previewImage
                            viewBinding.frame = frame
                            viewBinding.fab = fab
                            viewBinding.logoImage = logoImage
                            binding = viewBinding
                            frame.setOnClickListener(ActionClickListener(viewBinding, 20))
                            fab.setOnClickListener(ActionClickListener(this, 21))
                            val navigation = TemperatureFormatter(parentFragmentManager, remoteConfig)
                            logoImage.setOnClickListener(ClickListenerWrapper(ActionHandler(19)))
                            val openToolsAction = SocialActionDispatcher(16, this, navigation)
                            previewImage.setOnClickListener(ClickListenerWrapper(openToolsAction))
                            // If the LiveData or its value is null, applyAspectRatio receives null
                            // and the layout keeps its inflated ratio.
                            val selectedRatio: String? = viewModel.preferenceLiveData.aspectRatio.value?.value
                            applyAspectRatio(selectedRatio)
                            return rootView
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDestroyView() {
        // Dropping the binding lets the old view hierarchy be collected while the fragment lives
        // on, and turns later calls to applyAspectRatio into no-ops.
        binding = null
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: PreferenceActionEvent) {
        // Other codes are ignored. AdPendingState receives 0 when the mode is Photo, and 1 for any
        // other mode or when no mode has been set yet.
        if (event.code == 444) {
            val currentState = viewModel.preferenceLiveData.mode.value
            EventBus.getDefault().post(
                AdPendingState(
                    if (currentState == CameraMode.Photo) 0 else 1
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop confines every @Subscribe method to the
        // time the fragment is started.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        EventBusHelper.unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onOverlaySwitch(event: RemoveBackgroundEvent) {
        throw NullPointerException()
    }
}
