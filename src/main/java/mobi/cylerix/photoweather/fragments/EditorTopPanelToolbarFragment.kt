/*
 * Drives the editor's top toolbar. It installs the toolbar as the activity's action bar and
 * inflates the editor menu. Menu picks become fragment transactions that swap what sits in the top
 * and bottom containers, pushed on the back stack so Back restores the earlier panels. It also
 * opens the gallery and settings screens. A gallery result is handled by a Runnable run 500 ms
 * later, which rewrites the activity intent's extras and posts an EventBus event. The drawer stays
 * locked closed while the fragment is attached.
 */
package mobi.cylerix.photoweather.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import java.io.File

import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.commonjava.tools.IOTools
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.fragments.stickers.c.FragmentC
import mobi.cylerix.photoweather.fragments.stickers.top.NormalStateToolbar
import mobi.cylerix.photoweather.helpers.FileHelper
import mobi.cylerix.photoweather.helpers.IntentHelper
import mobi.cylerix.photoweather.model.Files
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity
import mobi.cylerix.photoweather.presentation.ui.adapters.SimpleDialogAdapter
import mobi.cylerix.photoweather.presentation.ui.dialogs.SimpleDialogFragment
import mobi.cylerix.photoweather.util.GalleryIntent
import mobi.cylerix.photoweather.util.Utils

import org.greenrobot.eventbus.EventBus

class EditorTopPanelToolbarFragment : Fragment() {
    /**
     * Found in onViewCreated and passed to setSupportActionBar in onActivityCreated, which runs
     * later; if the layout lacks the id, null is passed.
     */
    private var toolbar: Toolbar? = null
    /**
     * The latest delayed gallery-result handler, kept so onStop can cancel it; each
     * onActivityResult replaces it.
     */
    private var scheduledTask: Runnable? = null

    /**
     * Posted on the default EventBus after a gallery pick; the activity intent already holds the
     * new image URI when it goes out.
     */
    inner class OnPickImageFromAndroidGalleryEvent
    /**
     * Carries the resolved file path of a picked video, posted only when FileHelper.canRead
     * accepts it.
     */
    inner class OnPickVideoFromAndroidGalleryEvent(val filePath: String)
    /**
     * Posted for a non-OK or data-less result, an unreadable video, or a MIME type that is neither
     * image nor video; a null URI or null content type posts nothing.
     */
    inner class EmptyEvent

    /**
     * Queues the sticker toolbar into top_container and FragmentC into bottom_container on the
     * caller's transaction, without committing. Each is looked up by its class-name tag: if
     * detached it is reattached, if attached it is left alone, and if absent it is created and
     * added.
     */
    private fun fadeInStickerPanel(fragmentManager: FragmentManager, fragmentTransaction: FragmentTransaction) {
        var fragment = fragmentManager.findFragmentByTag(NormalStateToolbar::class.java.name)
        if (fragment != null) {
            if (fragment.isDetached) {
                // Arguments are enter, exit, popEnter and popExit. They apply only to operations
                // queued after this call, so each fragment gets its own top or bottom animation.
                fragmentTransaction.setCustomAnimations(R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300)
                fragmentTransaction.attach(fragment)
            }
        } else {
            fragment = NormalStateToolbar.newInstance()
            fragmentTransaction.setCustomAnimations(R.anim.top_enter__300_delay_300, 0, 0, R.anim.top_exit__300)
            fragmentTransaction.add(R.id.top_container, fragment, NormalStateToolbar::class.java.name)
        }
        var TAG = FragmentC::class.java.name
        fragment = fragmentManager.findFragmentByTag(TAG)
        if (fragment != null) {
            if (fragment.isDetached) {
                fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                fragmentTransaction.attach(fragment)
            }
        } else {
            fragment = FragmentC.newInstance()
            fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
            fragmentTransaction.add(R.id.bottom_container, fragment, TAG)
        }
    }

    /**
     * Detaches whatever attached fragment each container holds, with exit animations; the popEnter
     * animation plays when Back reattaches them. Callers queue this before adding the new panels.
     */
    private fun fadeOut(fragmentManager: FragmentManager, fragmentTransaction: FragmentTransaction) {
        var fragment = fragmentManager.findFragmentById(R.id.top_container)
        if (fragment != null && !fragment.isDetached) {
            fragmentTransaction.setCustomAnimations(0, R.anim.top_exit__300, R.anim.top_enter__300_delay_300, 0)
            fragmentTransaction.detach(fragment)
        }
        fragment = fragmentManager.findFragmentById(R.id.bottom_container)
        if (fragment != null && !fragment.isDetached) {
            fragmentTransaction.setCustomAnimations(0, R.anim.bottom_exit__300, R.anim.bottom_enter__300_delay_300, 0)
            fragmentTransaction.detach(fragment)
        }
    }

    /**
     * Returns null unless the tagged fragment exists, really is an EditorMiddlePanelFragment and
     * is attached, so callers can use a safe call.
     */
    private fun findEditorMiddlePanelFragment(fragmentManager: FragmentManager): EditorMiddlePanelFragment? {
        val fragment = fragmentManager.findFragmentByTag(EditorMiddlePanelFragment::class.java.name)
        return if (fragment !is EditorMiddlePanelFragment || fragment.isDetached) {
            null
        } else {
            fragment
        }
    }

    /**
     * Drops all four image-source extras so only the source set afterward remains on the activity
     * intent; the keys are string resources and must match the readers.
     */
    private fun removeImageSourceExtras(intent: Intent) {
        intent.removeExtra(getString(R.string.image_path))
        intent.removeExtra(getString(R.string.image_uri))
        intent.removeExtra(getString(R.string.image_bytes))
        intent.removeExtra(getString(R.string.cropped_bitmap_byte_array))
    }

    /**
     * The list depends on editor mode: Video and Gif in video mode, otherwise Photo and Gif. The
     * dialog is added as a tagged, container-less fragment without a back stack entry.
     */
    private fun shareDialog() {
        val photoItems = arrayOf(SimpleDialogAdapter.ItemData(R.drawable.ic_action_photo_light, "Photo"),
                SimpleDialogAdapter.ItemData(R.drawable.ic_action_gif_light, "Gif"))
        val videoItems = arrayOf(SimpleDialogAdapter.ItemData(R.drawable.ic_action_movie_light, "Video"),
                SimpleDialogAdapter.ItemData(R.drawable.ic_action_gif_light, "Gif"))
        val simpleDialogFragment = SimpleDialogFragment.newInstance(R.id.rc_share_as_dialog)
        simpleDialogFragment.setTitle("Share as:")
        if (IntentHelper.isEditorVideoMode(activity)) {
            simpleDialogFragment.setItems(videoItems)
        } else {
            simpleDialogFragment.setItems(photoItems)
        }

        requireFragmentManager().beginTransaction()
                .add(simpleDialogFragment, SimpleDialogFragment::class.java.name)
                .commit()
    }

    /**
     * Starts the picker from this fragment, so the result comes back to this fragment's
     * onActivityResult. The middle panel's gallery-open flag is cleared again by the delayed
     * result handler.
     */
    private fun showGallery() {
        GalleryIntent.openGalleryForPickImageOrVideo(this)
        requireActivity().overridePendingTransition(R.anim.right_enter__500, R.anim.left_exit__500)
        val fragmentManager = requireFragmentManager()
        val editorMiddlePanelFragment = findEditorMiddlePanelFragment(fragmentManager)
        editorMiddlePanelFragment?.setIsGalleryOpen(true)
    }

    /**
     * Empties both containers, then shows EditorBottomPanelToolsFragment in bottom_container only,
     * reusing a tagged instance when one exists. The top container stays empty.
     */
    private fun toolsPanel(fragmentManager: FragmentManager, fragmentTransaction: FragmentTransaction) {
        fadeOut(fragmentManager, fragmentTransaction)
        var TAG = EditorBottomPanelToolsFragment::class.java.name
        val fragment = fragmentManager.findFragmentByTag(TAG)
        if (fragment != null) {
            if (fragment.isDetached) {
                fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
                fragmentTransaction.attach(fragment)
            }
        } else {
            val newInstance = EditorBottomPanelToolsFragment.newInstance()
            fragmentTransaction.setCustomAnimations(R.anim.bottom_enter__300_delay_300, 0, 0, R.anim.bottom_exit__300)
            fragmentTransaction.add(R.id.bottom_container, newInstance, TAG)
        }
    }

    /**
     * setHasOptionsMenu enables the menu callbacks. The Up arrow it shows arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        val supportActionBar = (requireActivity() as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Visual steps run at once; data handling is deferred 500 ms on the view's queue. With no
     * view, nothing is posted and the pick is ignored. After settings the task still runs, but it
     * does nothing because it checks for request code 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val baseActivity: Activity = requireActivity()
        if (requestCode == RC_SETTINGS) {
            // Refresh every view so that changed settings take effect
            val viewVisitor = ViewTools.ViewVisitor { view -> view.invalidate() }
            ViewTools.visitViewRecursively(baseActivity.findViewById(android.R.id.content), viewVisitor)
        } else if (requestCode == 0) {
            // Request code 0 is the gallery pick started in showGallery()
            baseActivity.overridePendingTransition(R.anim.left_enter__500, R.anim.right_exit__500)
        }
        // Uses requireContext, requireActivity and fragmentManager!!, so it would throw if run
        // after detach; onStop removes it first.
        scheduledTask = Runnable {
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val uri = intent.data
                    if (uri != null) {
                        val context = requireContext()
                        val contentType = context.contentResolver.getType(uri)
                        if (contentType != null) {
                            val baseActivity2 = requireActivity()
                            val intent2 = baseActivity2.intent
                            // A substring test on the MIME type, so image/jpeg takes this branch
                            // and video/mp4 takes the next.
                            if (contentType.contains("image")) {
                                removeImageSourceExtras(intent2)
                                // The URI is stored on the activity intent before the event is
                                // posted, so subscribers can read it from there.
                                intent2.putExtra(resources.getString(R.string.image_uri), uri)
                                intent2.putExtra(getString(R.string.image_source_from), "editor_android_gallery")
                                EventBus.getDefault().post(OnPickImageFromAndroidGalleryEvent())
                                // The temp photo file is deleted after the event; the !! throws if
                                // Files returns null.
                                val file = Files.getPhotoTempFile(context)!!
                                IOTools.delete(file.path)
                            } else if (contentType.contains("video")) {
                                val filePath = Utils.getFilePath(context, uri)
                                // An unreadable path gets a toast and EmptyEvent instead of a
                                // video event.
                                if (FileHelper.canRead(filePath)) {
                                    removeImageSourceExtras(intent2)
                                    EventBus.getDefault().post(OnPickVideoFromAndroidGalleryEvent(filePath))
                                    val file: File = Files.getPhotoTempFile(context)!!
                                    IOTools.delete(file.path)
                                } else {
                                    EventBus.getDefault().post(EmptyEvent())
                                    Toast.makeText(activity, getString(R.string.failed_to_load_video_file), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                EventBus.getDefault().post(EmptyEvent())
                            }
                        }
                    }
                } else {
                    EventBus.getDefault().post(EmptyEvent())
                }
                // Runs for every request code 0 result, including cancel, so the gallery-open flag
                // is always reset.
                val fragmentManager = fragmentManager!!
                val editorMiddlePanelFragment = findEditorMiddlePanelFragment(fragmentManager)
                editorMiddlePanelFragment?.setIsGalleryOpen(false)
            }
        }
        view?.postDelayed(scheduledTask, 500L)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Locked closed while this fragment is attached and unlocked in onDetach; the safe call
        // tolerates a layout without the drawer.
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The !! throws if the framework passes a null inflater.
        inflater!!.inflate(R.menu.menu_editor, menu)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_editor__top_panel_toolbar, viewGroup, false)
    }

    override fun onDetach() {
        super.onDetach()
        val requireActivity = requireActivity()

        val drawerLayout = requireActivity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * The result of super is always returned, whether or not a branch handled the item.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        when (itemId) {
            android.R.id.home -> {
                val fragmentManager = requireFragmentManager()
                // The return-to-camera prompt appears only with exactly one back stack entry;
                // otherwise Up does nothing here.
                if (fragmentManager.backStackEntryCount == 1) {
                    val alertDialogBuilder = AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    alertDialogBuilder.setTitle(getString(R.string.dialog_return_to_camera_title))
                    alertDialogBuilder.setMessage(getString(R.string.dialog_return_to_camera_message))
                    // OK removes three activity intent extras before popping, so the previous
                    // screen does not reuse them.
                    alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
                        requireActivity().intent.removeExtra(requireContext().getString(R.string.skin_preview_bundle_key))
                        requireActivity().intent.removeExtra("colorable_tool")
                        requireActivity().intent.removeExtra("user_data")
                        requireFragmentManager().popBackStack()
                    }
                    alertDialogBuilder.setNegativeButton(android.R.string.cancel) { _, _ -> }
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.setOnShowListener {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    }
                    alertDialog.show()
                }
            }
            R.id.edit -> {
                val fragmentManager2 = requireFragmentManager()
                val fragmentTransaction2 = fragmentManager2.beginTransaction()
                // Detach and attach share one transaction named "toolsPanel", so one Back press
                // undoes both together.
                toolsPanel(fragmentManager2, fragmentTransaction2)
                fragmentTransaction2.addToBackStack("toolsPanel")
                fragmentTransaction2.commit()
            }
            R.id.gallery -> showGallery()
            R.id.settings -> {
                val intent = Intent(context, SettingsActivity::class.java)
                // Returns with RC_SETTINGS, which makes onActivityResult redraw every view.
                startActivityForResult(intent, RC_SETTINGS)
            }
            R.id.sticker -> {
                val fragmentManager3 = requireFragmentManager()
                val fragmentTransaction3 = fragmentManager3.beginTransaction()
                // fadeOut is queued before the sticker panels are added, so it detaches the
                // current occupants rather than the new ones.
                fadeOut(fragmentManager3, fragmentTransaction3)
                fadeInStickerPanel(fragmentManager3, fragmentTransaction3)
                fragmentTransaction3.addToBackStack(FragmentC::class.java.name)
                fragmentTransaction3.commit()
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }


    override fun onStop() {
        super.onStop()
        // If the fragment stops within 500 ms of a result, the pending gallery handling is
        // dropped.
        view?.removeCallbacks(scheduledTask)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The toolbar id comes from the mobi.cylerix.weathershotapp R class, not this package's R.
        toolbar = view.findViewById(mobi.cylerix.weathershotapp.R.id.toolbar)
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
    }

    companion object {
        private const val TAG = "EditorTopPanelToolbarFr"
        /**
         * Differs from request code 0, which the result handler treats as the gallery pick.
         */
        private const val RC_SETTINGS = 7922

        fun newInstance(): EditorTopPanelToolbarFragment {
            return EditorTopPanelToolbarFragment()
        }
    }
}
