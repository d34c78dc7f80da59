/*
 * A full-screen dialog lets the user pick one image or one video, depending on the current camera
 * mode. The pick comes either from a three-column grid of device media or from an external
 * activity opened by a toolbar menu item. Both routes end in returnResult, which stores the Uri
 * and the checked no-location option in resultData, sets RESULT_OK and dismisses the sheet. The
 * media list is loaded in a coroutine tied to the view lifecycle.
 */
package app.callbacks2

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.e0
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.binding.PhotoAdapter
import app.databinding.MediaPickerSheetBinding
import ee.FullscreenDialogFragment
import app.media.store.getAllImages
import app.media.store.getAllVideos
import app.media.store.hasReadExternalStoragePermission
import app.mode.CameraMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mobi.cylerix.photoweather.viewmodels.DataViewModel

class MediaPickerSheet : FullscreenDialogFragment() {

  /**
   * Scoped to the host activity, so this sheet shares the same DataViewModel instance as the
   * activity.
   */
  private val viewModel: DataViewModel by activityViewModels()

  override fun isLightTheme(): Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, 2132017210)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val binding = MediaPickerSheetBinding.inflate(inflater, container, false)

    binding.toolbar.setNavigationOnClickListener {
      dismiss()
    }

    // Only a Uri result is passed back. Any other result, including null, leaves the sheet open.
    val resultLauncher = registerForActivityResult(e0(7)) { result ->
      if (result is Uri) {
        returnResult(binding, result)
      }
    }

    // Read once per view creation. The menu handler and the media query both use this snapshot,
    // even if cameraMode changes later.
    val isPhotoMode = viewModel.settings.cameraMode.d() == CameraMode.Photo

    // If the toolbar has no menu, no item is added and the external picker cannot be reached.
    val nextFlow: MenuItem? = binding.toolbar.menu?.add(2131951839)?.apply {
      setOnMenuItemClickListener(MediaMenuItemClickListener(resultLauncher, isPhotoMode, binding))
    }
    nextFlow?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
    binding.photoRecycler.layoutManager =
      StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)

    // Media is queried off the main thread, the adapter is attached on the main thread.
    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
      // Without read permission the grid is empty, but the menu route still works.
      val medias = if (isPhotoMode) {
        if (hasReadExternalStoragePermission()) {
          getAllImages(isAppInternalFolderHidden = true)
        } else {
          listOf()
        }
      } else {
        if (hasReadExternalStoragePermission()) {
          getAllVideos(isAppInternalFolderHidden = true)
        } else {
          listOf()
        }
      }

      withContext(Dispatchers.Main) {
        val adapter = PhotoAdapter(binding.root.context, medias)
        // Tapping a grid item returns that item's Uri straight away.
        adapter.onItemClick = { uri ->
          returnResult(binding, uri)
        }
        binding.photoRecycler.adapter = adapter
      }
    }

    // Preselects an option so that returnResult reads a real id rather than -1 when the user has
    // not touched the group.
    binding.noLocationActionGroup.check(2131363137)

    return binding.root
  }

  /**
   * Reads the radio selection at the moment of return. resultData and resultCode are set before
   * dismiss() is called.
   */
  fun returnResult(binding: MediaPickerSheetBinding, uri: Uri?) {
    val data = Bundle().apply {
      // A null uri is stored as null under "uri".
      putParcelable("uri", uri)
      putInt("noLocationAction", binding.noLocationActionGroup.checkedRadioButtonId)
    }
    resultData = data

    resultCode = Activity.RESULT_OK
    dismiss()
  }

  companion object
}
