/*
 * Shows details for one image or video URI in a full-screen dialog: a map view, an optional
 * ExoPlayer and a floating action menu, with the content filled in by PhotoDetailsBinder on the
 * lifecycle scope. Every fragment lifecycle callback is passed on to the map view, and onPause and
 * onResume stop and restart the player. When the caller sets returnToEditor, the back key or
 * openInEditor hands the pending overlay to the editor through EventBus and clears tracksSession,
 * so onDismiss skips resetting the session, weather caches and editor model. An OK result in
 * onDialogResult locks orientation, shows progress and calls a cloud function before passing the
 * outcome to TaskCompletionHandler.
 */
package app.ui

import app.ads.AdsRepository
import analytics.api.AnalyticsCenter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import org.greenrobot.eventbus.EventBus
import skins.BitmapCache
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.functions.FirebaseFunctions
import remoteconfig.RemoteConfig
import app.databinding.MenuBinding
import ee.ActivityResultListener
import events.ModeEvent
import events.OverlaySelectedEvent
import events.CaptureMode
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.location.Geocoder
import app.social.feed.BaseDialogFragment
import app.di.AppComponent
import app.media.store.MediaStoreHelper
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import entities.PictureDetailsEntity
import orientation.OrientationManager
import app.premium.BadgesManager
import app.premium.BillingManager
import app.location.LocationTracker
import app.photo.filters.Session
import app.photo.filters.AppSettings
import app.data.MediaRepository
import app.premium.SocialBadgeController
import skinindex.SkinFirebaseIndex as SkinFirebaseDataRepository
import app.social.tasks.TaskCompletionHandler
import com.google.android.gms.tasks.Task

class ImageInfoDialogFragment : BaseDialogFragment(), ActivityResultListener {

    companion object {
        /** The editor's tag (its class name); the editor takes the overlay through its sticky OverlaySelectedEvent handler. */
        private const val EDITOR_TAG = "app.camera.ui.EditorFragment"

        /**
         * Passes the request code, the media URI and the returnToEditor flag to
         * EditorFragmentFactory, which builds the instance.
         */
        @JvmStatic
        fun newInstance(requestCode: Int, uri: Uri, returnToEditor: Boolean) = EditorFragmentFactory.newInstance(requestCode, uri, returnToEditor)
    }

    @Inject
    lateinit var analyticsCenter: AnalyticsCenter

    @Inject
    lateinit var repository: MediaRepository

    @Inject
    lateinit var locationRepository: LocationTracker

    @Inject
    lateinit var badgesRepository: BadgesManager

    @Inject
    lateinit var billingRepository: BillingManager

    @Inject
    lateinit var adsRepository: AdsRepository

    @Inject
    lateinit var skinsSetsRepository: BitmapCache

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var session: Session

    @Inject
    lateinit var settings: AppSettings

    @Inject
    lateinit var userManagerRepository: SocialBadgeController

    @Inject
    lateinit var skinFirebaseDataRepository: SkinFirebaseDataRepository

    /**
     * Set only between onCreateView and onDestroyView; every later use goes through ?. so
     * callbacks that arrive after the view is torn down do nothing.
     */
    var binding: MenuBinding? = null

    private val dataViewModel by activityViewModels<DataViewModel>()
    private val editorViewModel by activityViewModels<EditorViewModel>()
    private val mainViewModel by activityViewModels<MainFragmentViewModel>()

    /**
     * Created in onCreateView; onDialogResult locks it and hideProgress unlocks it, so both need
     * the view to have been created first.
     */
    lateinit var orientationManager: OrientationManager

    /**
     * Released and nulled in onDestroyView; onPause and onResume only toggle playWhenReady on it.
     */
    var player: ExoPlayer? = null

    var editorPath: String? = null
    var overlayId: String? = null
    var overlayName: String? = null
    var overlayUrl: String? = null
    /**
     * The overlay used by handleBackPress in returnToEditor mode and by onDialogResult; when it is
     * null, both skip their overlay work.
     */
    var pendingOverlay: PictureDetailsEntity? = null
    var countryCode: String? = null
    var areaName: String? = null
    var countryName: String? = null
    val geocoder by lazy { Geocoder(requireContext()) }
    /**
     * True only when returnToEditor was passed and the media is not a video (see onCreateView).
     */
    val canOpenEditor get() = showEditorButton

    /**
     * Starts true and turns false once the overlay has been posted to the editor, so onDismiss
     * then leaves the session and view-model state in place.
     */
    private var tracksSession = true

    /**
     * True from the start of the cloud call in onDialogResult until hideProgress; while it is
     * true, handleBackPress does not dismiss.
     */
    var isEditing = false

    private var showEditorButton = false

    /**
     * Returns true only when the post has both overlayId and collectionId and the fragment is
     * added; the dialog is then dismissed, even if the editor still cannot be found by tag (in
     * that case tracksSession stays true). Missing ids report error_overlay_unavailable, and a
     * detached fragment reports error_editor_unavailable, each only when showErrors is set. A null
     * post returns false without any message.
     */
    fun openInEditor(post: PictureDetailsEntity?, showErrors: Boolean): Boolean {
        if (post != null) {
            val id = post.overlayId
            if (id != null) {
                val collectionId = post.collectionId
                if (collectionId != null) {
                    // The editor takes the overlay by its id and its catalog (the editor loads it).
                    if (!isAdded) {
                        if (showErrors) {
                            showMessage(R.string.error_editor_unavailable)
                        }
                        return false
                    }
                    if (isAdded) {
                        val fragmentManager = parentFragmentManager
                        val editorFragment = fragmentManager.findFragmentByTag(EDITOR_TAG)

                        if (editorFragment != null && editorFragment.isVisible) {
                            // With flags 0, popBackStack removes the entries above the one named
                            // "editor", leaving that entry on top.
                            fragmentManager.popBackStack("editor", 0)
                            // A sticky post keeps the event stored, so the editor's subscriber
                            // still receives it if it registers after this call.
                            EventBus.getDefault().postSticky(OverlaySelectedEvent(collectionId, id))
                            tracksSession = false
                        } else {
                            // Bring the editor up first, then hand it the overlay
                            EventBus.getDefault().post(ModeEvent(CaptureMode.EDITOR, true))
                            // Runs queued fragment transactions now, so the tag lookup below sees
                            // an editor that was added in response to the ModeEvent.
                            fragmentManager.executePendingTransactions()
                            if (fragmentManager.findFragmentByTag(EDITOR_TAG) != null) {
                                EventBus.getDefault().postSticky(OverlaySelectedEvent(collectionId, id))
                                tracksSession = false
                            }
                        }
                    }
                    dismiss()
                    return true
                }
            }
            if (showErrors) {
                showMessage(R.string.error_overlay_unavailable)
            }
        }
        return false
    }

    /**
     * Steps in order: an open fab menu is closed and the press ends there; while an edit is
     * running nothing happens. In returnToEditor mode with an overlay, a silent openInEditor
     * failure keeps the dialog open, while a success has already dismissed it before the cancel
     * path below runs.
     */
    fun handleBackPress() {
        val fabMenu = binding?.fabMenu
        if (fabMenu != null && fabMenu.isOpened) {
            fabMenu.close(true)
            return
        }
        if (!isEditing) {
            if (arguments?.getBoolean("returnToEditor", false) == true) {
                val overlay = pendingOverlay
                if (overlay != null && !openInEditor(overlay, false)) {
                    return
                }
            }
            // dismissAllowingStateLoss still dismisses when the fragment's state has already been
            // saved.
            resultCode = Activity.RESULT_CANCELED
            dismissAllowingStateLoss()
        }
    }

    /**
     * Uses a modal alert only when the fragment is added, visible and its state is not saved.
     * Otherwise it shows a long toast on the application context, and with no context at all it
     * shows nothing.
     */
    fun showMessage(messageId: Int) {
        val context = context ?: return
        if (isAdded && !isStateSaved && isVisible) {
            AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } else {
            Toast.makeText(context.applicationContext, messageId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Undoes the busy state set in onDialogResult. The secondary fab comes back only when
     * showEditorButton allows it.
     */
    fun hideProgress() {
        orientationManager.unlock()
        isEditing = false
        binding?.progress?.visibility = View.GONE
        binding?.fabMenu?.visibility = View.VISIBLE
        if (showEditorButton) {
            binding?.fabSecondary?.visibility = View.VISIBLE
        }
    }

    override fun inject(component: AppComponent) {
        analyticsCenter = component.analyticsCenterProvider.get() as AnalyticsCenter
        repository = app.di.ApplicationComponent.provideMediaRepository(component.applicationComponent)
        locationRepository = component.locationTrackerProvider.get() as LocationTracker
        badgesRepository = component.badgesManagerProvider.get() as BadgesManager
        billingRepository = component.billingManagerProvider.get() as BillingManager
        adsRepository = component.adsRepositoryProvider.get() as AdsRepository
        skinsSetsRepository = component.skinsSetsProvider.get() as BitmapCache
        remoteConfig = component.remoteConfigProvider.get() as RemoteConfig
        session = component.sessionProvider.get() as Session
        settings = component.settingsProvider.get() as AppSettings
        userManagerRepository = component.socialBadgeControllerProvider.get() as SocialBadgeController
        skinFirebaseDataRepository = component.skinFirebaseIndexProvider.get() as SkinFirebaseDataRepository
    }

    /**
     * Acts only on request code 1549 with RESULT_OK, a pending overlay and non-null data; any
     * other result is ignored.
     */
    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (requestCode == 1549 && resultCode == Activity.RESULT_OK) {
            val overlay = pendingOverlay
            if (overlay != null && data != null) {
                // Keep the screen orientation fixed while the edit is being processed
                orientationManager.lock()
                isEditing = true
                binding?.fabMenu?.visibility = View.GONE
                binding?.fabSecondary?.visibility = View.GONE
                binding?.progress?.visibility = View.VISIBLE

                // Uses the FirebaseApp registered under the name "social"; getInstance throws if
                // no app was set up with that name.
                val functions = FirebaseFunctions.getInstance(FirebaseApp.getInstance("social"))
                functions.getHttpsCallable("utilsServerTime").call()
                    .addOnCompleteListener { task ->
                        TaskCompletionHandler(data, this, overlay, 5).onComplete(task as Task<Any>)
                        hideProgress()
                    }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a full-screen dialog theme instead of the default floating dialog.
        setStyle(STYLE_NORMAL, R.style.Theme_FullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding = MenuBinding.inflate(inflater, container, false)
        this.binding = binding

        val context = binding.root.context
        Glide.get(context.applicationContext).clearMemory()

        // binding.map receives each matching fragment callback: onCreate here, then onStart,
        // onResume, onPause, onStop, onSaveInstanceState, onLowMemory and onDestroy below.
        binding.map.onCreate(savedInstanceState)

        this.orientationManager = OrientationManager(requireActivity())

        val uri = Uri.parse(requireArguments().getString("uri"))

        // mutate() gives this icon its own drawable state, so the tint below does not change other
        // users of the same resource.
        val navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_back)?.mutate()
        if (navigationIcon != null) {
            navigationIcon.setTint(ContextCompat.getColor(context, R.color.colorImageInfoGridFill))
            binding.upButton.navigationIcon = navigationIcon
        }

        binding.upButton.setNavigationOnClickListener {
            dismiss()
        }

        // Only the key-up of BACK is consumed and sent to handleBackPress; the key-down and all
        // other keys return false.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event?.action == KeyEvent.ACTION_UP)) {
                handleBackPress()
                true
            } else {
                false
            }
        }

        // A null MIME type counts as not a video.
        val isVideo = context.contentResolver.getType(uri)?.startsWith("video/") == true
        // Videos above 1 MiB are treated as large
        val isLargeVideo = isVideo && ((MediaStoreHelper.openFileDescriptor(uri)?.use { it.statSize }
            ?: 0L) > 1048576L)

        this.showEditorButton = arguments?.getBoolean("returnToEditor", false) == true && !isVideo

        binding.fabMenu.setClosedOnTouchOutside(true)

        // Icon toggle: the icon shrinks from 1.0 to 0.2 over 50 ms, then grows back over 150 ms.
        // At the start of the grow step the listener swaps in the close or menu icon to match the
        // menu's state, so the change happens while the icon is small.
        val collapseScaleX = ObjectAnimator.ofFloat(this.binding?.fabMenu?.menuIconView,
            "scaleX", 1.0f, 0.2f)
        val collapseScaleY = ObjectAnimator.ofFloat(this.binding?.fabMenu?.menuIconView,
            "scaleY", 1.0f, 0.2f)

        val expandScaleX = ObjectAnimator.ofFloat(this.binding?.fabMenu?.menuIconView,
            "scaleX", 0.2f, 1.0f)
        val expandScaleY = ObjectAnimator.ofFloat(this.binding?.fabMenu?.menuIconView,
            "scaleY", 0.2f, 1.0f)

        collapseScaleX.duration = 50
        collapseScaleY.duration = 50

        expandScaleX.duration = 150
        expandScaleY.duration = 150

        expandScaleX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val fabMenu = this@ImageInfoDialogFragment.binding?.fabMenu ?: return
                fabMenu.menuIconView.setImageResource(
                    if (fabMenu.isOpened) R.drawable.ic_close else R.drawable.ic_menu)
            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.play(collapseScaleX).with(collapseScaleY)
        // The expand pair starts when collapseScaleX ends. OvershootInterpolator(2.0f) makes the
        // icon briefly grow past full size before settling.
        animatorSet.play(expandScaleX).with(expandScaleY).after(collapseScaleX)
        animatorSet.interpolator = OvershootInterpolator(2.0f)
        this.binding?.fabMenu?.setIconToggleAnimatorSet(animatorSet)

        // The binder runs in the fragment's lifecycleScope, which cancels it when the fragment is
        // destroyed.
        lifecycleScope.launch {
            PhotoDetailsBinder(this@ImageInfoDialogFragment, uri, isVideo, binding, context,
                isLargeVideo).bind()
        }

        // The event is logged only when a "firebase" tracker exists; otherwise the null tracker
        // skips it.
        analyticsCenter.tracker("firebase")?.logEvent(null, "image_info_dialog_show")

        return binding.root
    }

    /**
     * The Glide request on backgroundBlur is cleared before binding is dropped, while the view can
     * still be reached.
     */
    override fun onDestroyView() {
        player?.release()
        player = null

        binding?.map?.onDestroy()

        binding?.backgroundBlur?.let {
            Glide.with(it).clear(it)
        }
        binding = null

        adsRepository.dialogVisible.value = false
        super.onDestroyView()
    }

    /**
     * All cleanup is skipped once the overlay has gone to the editor. Each reset has its own try,
     * so one failure does not skip the rest. The SOCIAL mode event is posted unless currentPage is
     * 2.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (tracksSession) {
            session.clearSession()

            try {
                dataViewModel.weatherCache.getAvailableWeather().clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                dataViewModel.currentWeatherLiveDataMap.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                EditorViewModel.resetModel(editorViewModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (mainViewModel.currentPage != 2) {
                EventBus.getDefault().post(ModeEvent(CaptureMode.SOCIAL, true))
            }
        }

        super.onDismiss(dialog)
    }

    override fun onLowMemory() {
        binding?.map?.onLowMemory()
        super.onLowMemory()
    }

    override fun onPause() {
        binding?.map?.onPause()

        // Stop playback while the dialog is not in the foreground
        if (player?.isPlaying == true) {
            player?.playWhenReady = false
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        binding?.map?.onResume()

        player?.playWhenReady = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        binding?.map?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        binding?.map?.onStart()
    }

    override fun onStop() {
        binding?.map?.onStop()
        super.onStop()
    }
}
