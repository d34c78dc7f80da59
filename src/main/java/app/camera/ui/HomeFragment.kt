/*
 * Builds the home screen. It inflates the main layout, wraps its toolbar in a binding, registers
 * two activity-result launchers and wires the toolbar's menu and navigation icon to listeners that
 * receive them. The three view models belong to the activity, not to this fragment. Registration
 * through Helpers is bounded by onStart and onStop. The lateinit remoteConfig is read during view
 * creation, so it must be injected before onCreateView runs, or that call throws
 * UninitializedPropertyAccessException.
 */
package app.camera.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.ResultContract
import androidx.fragment.app.activityViewModels
import app.dispatch3.TaggedDispatcher
import app.feedback.CallbackHandler
import app.location.LocationTracker
import app.photo.filters.Session
import app.photos.adapter.WatermarkClickListener
import databinding.ToolbarBinding
import events.RemoveBackgroundEvent
import menu.ToolbarMenuClickListener
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewmodels.EditorViewModel
import mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel
import navigation.ScreenRouter
import org.greenrobot.eventbus.Subscribe
import remoteconfig.RemoteConfig
import support.Helpers

class HomeFragment : BaseHiltFragmentI() {

    /**
     * activityViewModels scopes all three view models to the hosting activity, so other fragments
     * of that activity get the same instances.
     */
    private val dataViewModel: DataViewModel by activityViewModels()
    private val editorViewModel: EditorViewModel by activityViewModels()
    private val mainFragmentViewModel: MainFragmentViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)

        // The toolbar is required. If it is missing, view creation fails with the toolbar's
        // resource name in the message.
        val toolbar = Helpers.findChildViewById(R.id.toolbar, view) as Toolbar?
        if (toolbar == null) {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.toolbar)))
        }

        val layout = view as FrameLayout
        val binding = ToolbarBinding(layout, toolbar)

        val callbackHandler0 = CallbackHandler(this, 15)
        // The launchers are registered while the fragment is still in the CREATED state.
        // Registering after that throws IllegalStateException.
        val activityResultLauncher0 = registerForActivityResult(ResultContract(5), callbackHandler0)

        val callbackHandler1 = TaggedDispatcher(23)
        val activityResultLauncher1 = registerForActivityResult(ResultContract(7), callbackHandler1)

        // This reads remoteConfig, which is the first use of an injected field in this method.
        val router = ScreenRouter(parentFragmentManager, remoteConfig)
        toolbar.inflateMenu(R.menu.main_fragment_menu)
        toolbar.setOnMenuItemClickListener(
            ToolbarMenuClickListener(this, router, activityResultLauncher0, activityResultLauncher1, binding, 5)
        )

        val context: Context = layout.context
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_settings)
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            val mutatedDrawable = drawable.mutate()
            if (mutatedDrawable != null) {
                mutatedDrawable.setTint(ContextCompat.getColor(context, R.color.toolbar_icon_tint))
                toolbar.navigationIcon = mutatedDrawable
            }
        }

        toolbar.setNavigationOnClickListener(WatermarkClickListener(28, this, context))
        return layout
    }

    @Subscribe
    fun onEvent(event: RemoveBackgroundEvent) {
        throw NullPointerException()
    }

    private val ready: Boolean = true
    lateinit var editorRouter: LocationTracker
    lateinit var remoteConfig: RemoteConfig
    lateinit var mainBinding: Session

    override fun onStart() {
        super.onStart()
        // Paired with Helpers.unregister in onStop, so registration lasts only while the fragment
        // is started.
        Helpers.register(this)
    }

    override fun onStop() {
        Helpers.unregister(this)
        super.onStop()
    }

    companion object
}
