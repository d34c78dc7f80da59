/*
 * Dialog fragment for photo editing. It inflates its layout, checks that the three required views
 * exist, and wires the share and back buttons and a horizontal filter carousel. The editor view
 * model comes from the activity's store, or from the fragment's own store when there is no
 * activity. A bitmap the view model already holds fills the carousel at once; otherwise the photo
 * path is loaded and BitmapLoadListener fills the carousel later.
 */
package photos.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.explore.MultiTypeAdapter
import app.hilt.fragment.BackPressHandler
import app.photo.filters.FilterCatalog
import app.dispatch.PresenterHolder
import loading.DecodeFormat
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import viewmodel.ViewModelProviders
import views.ViewLookup

class PhotoEditorFragment : BaseDialogFragment() {
    companion object

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers this fragment's tag with the toolbar delegate, using an empty string when the
        // tag is null.
        toolbarDelegate().setFragmentTag(tag ?: "")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_photo_editor, container, false)
        // missingId follows the view being checked, so the final throw names the first view that
        // was not found.
        var missingId = R.id.backButton
        val savedButton = ViewLookup.findChildById(R.id.backButton, layout) as ImageView?
        if (savedButton != null) {
            missingId = R.id.shareBtn
            val shareButton = ViewLookup.findChildById(R.id.shareBtn, layout) as ImageView?
            if (shareButton != null) {
                missingId = R.id.carousel
                val recycler = ViewLookup.findChildById(R.id.carousel, layout) as RecyclerView?
                if (recycler != null) {
                    // Reached only when all three views exist; the root view is cast to
                    // LinearLayout.
                    val binding: PresenterHolder = PresenterHolder(layout as LinearLayout, savedButton, shareButton, recycler)
                    shareButton.setOnClickListener(ClickListener(this, 0))
                    savedButton.setOnClickListener(ClickListener(this, 1))
                    recycler.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
                    // Declares that item changes never alter the carousel's own size.
                    recycler.setHasFixedSize(true)
                    val localAdapter = FilterCatalog(inflater.context)
                    // Scope the view model to the host activity, or to this fragment when there is none
                    val hostActivity = activity
                    val factoryOwner: HasDefaultViewModelProviderFactory = hostActivity ?: this
                    val storeOwner: ViewModelStoreOwner = hostActivity ?: this
                    val provider = ViewModelProviders.create(
                        storeOwner.viewModelStore,
                        factoryOwner.defaultViewModelProviderFactory,
                        factoryOwner.defaultViewModelCreationExtras,
                        EditorViewModel::class.java,
                        "modelClass"
                    )
                    val modelClass = EditorViewModel::class
                    // Builds a key in androidx's default ViewModelProvider key format. Local and
                    // anonymous classes have no qualified name and are rejected.
                    val qualifiedName = modelClass.qualifiedName
                        ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
                    val localViewModel = provider.getViewModel(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", modelClass
                    ) as EditorViewModel
                    // A bitmap the view model already holds is used directly, with no reload.
                    localViewModel.bitmap?.also {
                        recycler.adapter = MultiTypeAdapter(it, localAdapter)
                    } ?: com.bumptech.glide.b.c(context).run {
                        // photoPath is requested with 512, 512 and PREFER_RGB_565.
                        // BitmapLoadListener gets the binding and catalog so that a finished load
                        // can fill the carousel.
                        d(this@PhotoEditorFragment).f().Q(localViewModel.photoPath).
                                q(512, 512).m(DecodeFormat.PREFER_RGB_565).
                                B(true).P(BitmapLoadListener(this@PhotoEditorFragment, binding, localAdapter)).run {
                            S()
                        }
                    }
                    // Adds a back-press handler built with this fragment.
                    addBackPressHandler(BackPressHandler(this, 8))
                    return layout
                }
            }
        }
        // Reached when any lookup returned null; the message gives the resource name of missingId.
        throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(missingId))
    }
}
