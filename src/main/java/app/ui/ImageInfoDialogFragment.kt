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
import bus.MessageBus
import cache.BitmapCache
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.functions.FirebaseFunctions
import remoteconfig.RemoteConfig
import databinding.FragmentImageInfoDialogBinding
import dialogs.DialogResultListener
import app.camera.ui.EditorFragment
import events.OverlaySelection
import events.Screen
import events.ShowScreenEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.isVideo
import media.videoFile
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import model.Post
import orientation.OrientationManager
import repository.BadgesRepository
import app.premium.BillingManager
import repository.LocationRepository
import session.EditorSession
import app.photo.filters.Session
import settings.SettingsRepository
import storage.Repository

class ImageInfoDialogFragment : BaseDialogFragment(), DialogResultListener {

    companion object

    @Inject
    lateinit var analyticsCenter: AnalyticsCenter

    @Inject
    lateinit var editorSession: EditorSession

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var locationRepository: LocationRepository

    @Inject
    lateinit var badgesRepository: BadgesRepository

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var adsRepository: AdsRepository

    @Inject
    lateinit var bitmapCache: BitmapCache

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var session: Session

    @Inject
    lateinit var settingsRepository: SettingsRepository

    private var binding: FragmentImageInfoDialogBinding? = null

    private val dataViewModel by activityViewModels<DataViewModel>()
    private val editorViewModel by activityViewModels<EditorViewModel>()
    private val mainViewModel by activityViewModels<MainFragmentViewModel>()

    private lateinit var orientationManager: OrientationManager

    var player: ExoPlayer? = null

    var editorPath: String? = null
    var overlayId: String? = null
    var overlayName: String? = null
    var overlayUrl: String? = null
    var pendingOverlay: Post? = null

    private var tracksSession = true

    private var isEditing = false

    private var showEditorButton = false

    /**
     * Returns true only after the editor has been handed the overlay and the dialog dismissed. A
     * null post returns false with no message even when showErrors is set.
     */
    fun openInEditor(post: Post?, showErrors: Boolean): Boolean {
        if (post != null) {
            val id = post.overlayId
            if (id != null) {
                val url = post.overlayUrl
                if (url != null) {
                    val canOpen: Boolean
                    val needsLoading: Boolean
                    // If the editor already holds overlay data, this post's overlay is loaded in
                    // the background instead of being stored directly.
                    if (isAdded && editorViewModel.overlayData != null) {
                        canOpen = true
                        needsLoading = true
                    } else {
                        val overlayData = post.overlayData
                        if (isAdded && overlayData != null) {
                            // With no data in the editor yet, the post's own overlay data is
                            // stored, so nothing needs loading.
                            editorViewModel.overlayData = overlayData
                            needsLoading = false
                            canOpen = true
                        } else {
                            canOpen = false
                            needsLoading = false
                        }
                    }
                    if (!canOpen) {
                        if (showErrors) {
                            showMessage(R.string.error_editor_unavailable)
                        }
                        return false
                    }
                    if (needsLoading) {
                        // The load is not awaited, so the editor is opened before it finishes.
                        lifecycleScope.launch(Dispatchers.IO) {
                            repository.loadOverlay(post)
                        }
                        // Stops onDismiss from ending the session and resetting the view models
                        // the editor is about to use.
                        tracksSession = false
                    }
                    if (isAdded) {
                        val fragmentManager = parentFragmentManager
                        val editorFragment = fragmentManager
                            .findFragmentByTag(EditorFragment::class.java.name) as? EditorFragment

                        // With flags 0, popping to "editor" keeps that entry and removes only what
                        // sits above it.
                        if (editorFragment != null && editorFragment.isVisible) {
                            fragmentManager.popBackStack("editor", 0)
                            editorFragment.onOverlaySelected(OverlaySelection(id, url))
                        } else {
                            // Bring the editor up first, then hand it the overlay
                            MessageBus.getDefault().post(ShowScreenEvent(Screen.EDITOR, true))
                            // Runs any transaction queued by the event now, so the tag lookup
                            // below can find the editor. If none is found, the overlay is not
                            // passed on.
                            fragmentManager.executePendingTransactions()
                            val shownFragment = fragmentManager
                                .findFragmentByTag(EditorFragment::class.java.name)

                            (shownFragment as? EditorFragment)?.onOverlaySelected(OverlaySelection(id, url))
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
     * Order matters: an open FAB menu absorbs the press first, and back is ignored while an edit
     * is being published.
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
                // A failed reopen keeps the dialog open, and no error is shown for it.
                if (overlay != null && !openInEditor(overlay, false)) {
                    return
                }
            }
            dismissResult = 0
            dismissAllowingStateLoss()
        }
    }

    fun showMessage(messageId: Int) {
        val context = context ?: return
        // A dialog is only shown while the fragment is visible and its state is not yet saved.
        // Otherwise a toast on the application context is used.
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
     * Undoes what onDialogResult set up. The secondary FAB comes back only when showEditorButton
     * allowed it.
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

    override fun onDialogResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Only an OK result for this request, with data and a pending overlay, starts an edit.
        // Anything else is ignored.
        if (requestCode == 1549 && resultCode == Activity.RESULT_OK) {
            val overlay = pendingOverlay
            if (overlay != null && data != null) {
                // Keep the screen orientation fixed while the edit is being processed
                orientationManager.lock()
                isEditing = true
                binding?.fabMenu?.visibility = View.GONE
                binding?.fabSecondary?.visibility = View.GONE
                binding?.progress?.visibility = View.VISIBLE

                // getInstance throws if no FirebaseApp named "social" was initialized.
                val functions = FirebaseFunctions.getInstance(FirebaseApp.getInstance("social"))
                functions.getHttpsCallable("utilsServerTime").call()
                    .addOnCompleteListener { task ->
                        repository.publishEdit(overlay, data, task)
                        hideProgress()
                    }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before the dialog is created, so it cannot move to onCreateView.
        setStyle(STYLE_NORMAL, R.style.Theme_FullscreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val binding = FragmentImageInfoDialogBinding.inflate(inflater, container, false)
        this.binding = binding

        val context = binding.root.context
        // Empties Glide's memory cache before this screen loads its image.
        Glide.get(context.applicationContext).clearMemory()

        // The map gets every lifecycle callback of this fragment; the overrides below forward the
        // rest.
        binding.map.onCreate(savedInstanceState)

        this.orientationManager = OrientationManager(requireActivity())

        val mediaPicker = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            onImageSelected(this, result)
        }

        // The arguments must contain "uri".
        val uri = Uri.parse(requireArguments().getString("uri"))

        // mutate() keeps the tint from reaching other users of the same drawable.
        val navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_back)?.mutate()
        if (navigationIcon != null) {
            navigationIcon.setTint(ContextCompat.getColor(context, R.color.colorImageInfoGridFill))
            binding.upButton.navigationIcon = navigationIcon
        }

        binding.upButton.setNavigationOnClickListener {
            dismiss()
        }

        // Back acts on key-up only; key-down is left unconsumed.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event?.action == KeyEvent.ACTION_UP)) {
                handleBackPress()
                true
            } else {
                false
            }
        }

        val isVideo = uri.isVideo
        // Videos above 1 MiB are treated as large
        val isLargeVideo = isVideo && ((uri.videoFile()?.size
            ?: 0L) > 1048576L)

        // The editor button is offered only for images opened with returnToEditor.
        this.showEditorButton = arguments?.getBoolean("returnToEditor", false) == true && !isVideo

        binding.fabMenu.setClosedOnTouchOutside(true)

        // Icon toggle: shrink 1.0→0.2 in 50 ms, then grow 0.2→1.0 in 150 ms, 200 ms in all.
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
            // The icon is swapped while it is smallest, based on whether the menu is now open.
            override fun onAnimationStart(animation: Animator) {
                val fabMenu = this@ImageInfoDialogFragment.binding?.fabMenu ?: return
                fabMenu.menuIconView.setImageResource(
                    if (fabMenu.isOpened) R.drawable.ic_close else R.drawable.ic_menu)
            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.play(collapseScaleX).with(collapseScaleY)
        // after() makes the grow start only once the shrink ends.
        animatorSet.play(expandScaleX).with(expandScaleY).after(collapseScaleX)
        // A tension of 2.0 makes the grow pass 1.0 before settling.
        animatorSet.interpolator = OvershootInterpolator(2.0f)
        this.binding?.fabMenu?.setIconToggleAnimatorSet(animatorSet)

        lifecycleScope.launch {
            setImageFromPath(this@ImageInfoDialogFragment, uri, isVideo, binding, context,
                isLargeVideo, mediaPicker)
        }

        analyticsCenter.tracker("firebase")?.logEvent(null, "image_info_dialog_show")

        return binding.root
    }

    override fun onDestroyView() {
        player?.release()
        player = null

        binding?.map?.onDestroy()

        binding?.backgroundBlur?.let {
            Glide.with(it).clear(it)
        }
        // Later callbacks, such as the publish listener, reach the view only through binding?, so
        // they do nothing after this point.
        binding = null

        adsRepository.dialogVisible.value = false
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Skipped when openInEditor handed state on to the editor.
        if (tracksSession) {
            session.end()

            // Each reset has its own try, so one failure does not skip the others.
            try {
                dataViewModel.cache.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                dataViewModel.store.reset()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                editorViewModel.reset()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Returns to the social screen unless currentTab is 2.
            if (mainViewModel.currentTab != 2) {
                MessageBus.getDefault().post(ShowScreenEvent(Screen.SOCIAL, true))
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
