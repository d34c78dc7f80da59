/*
 * Shows a title-and-image page and keeps itself in the injected RemoteConfig's fetchedValues while
 * attached. Attaching wraps the base context in a HiltContextWrapper and injects remoteConfig once
 * from a lazily built component. onAttach(Context) then adds the fragment to fetchedValues, and
 * onDetach removes it. getContext and onGetLayoutInflater hand out wrapped contexts, so views and
 * lookups go through this fragment's component. The view part checks pagerTitle and pagerImage,
 * holds them in binding until onDestroyView, and sets the image in onViewCreated.
 */
package app.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.di.ApplicationComponent
import app.dispatch2.ComponentManager
import app.dispatch2.HiltContextWrapper
import dagger.hilt.android.flags.FragmentGetContextFix
import app.shared.PreconditionHelper
import dagger.hilt.internal.GeneratedComponentManager
import layouts.FragmentBinding
import mobi.cylerix.photoweather.R
import remoteconfig.RemoteConfig
import remoteconfig.RemoteConfigHelper
import helpers.ViewModelFactoryHelper
import androidx.viewbinding.ViewBindings

class RemoteConfigFragment : Fragment(), GeneratedComponentManager<Any?> {
    var hiltContext: HiltContextWrapper? = null
    var contextInjected = false
    var initialized = false

    @Volatile
    var componentManager: ComponentManager? = null
    val lock = Any()
    lateinit var remoteConfig: RemoteConfig
    var binding: FragmentBinding? = null

    /**
     * Both onAttach overloads call this, so initialized limits the component lookup and the
     * remoteConfig assignment to the first call.
     */
    fun injectOnce() {
        if (!initialized) {
            initialized = true
            val component = generatedComponent() as ApplicationComponent
            remoteConfig = (component.singletonComponent.remoteConfigProvider.get() as RemoteConfig)
        }
    }

    /**
     * The wrapper is built once around the base context. contextInjected stores the result of
     * isFragmentGetContextFixDisabled taken at that moment.
     */
    fun ensureHiltContext() {
        if (hiltContext == null) {
            hiltContext = HiltContextWrapper(super.getContext(), this)
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    public override fun getContext(): Context? {
        // contextInjected only becomes true inside ensureHiltContext. So with the base context
        // gone, getContext returns null unless that flag was set, in which case it returns the
        // wrapper kept from the last attachment.
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        ensureHiltContext()
        return hiltContext
    }

    public override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHelper.getFragmentFactory(this, super.getDefaultViewModelProviderFactory())
    }

    public override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val hiltContext = hiltContext
        // A first attach always passes because hiltContext is still null. A later attach must come
        // from the same activity the existing wrapper resolves to.
        PreconditionHelper.checkState(
            hiltContext == null || ComponentManager.findActivity(hiltContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        ensureHiltContext()
        injectOnce()
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureHiltContext()
        // remoteConfig must already be injected here, since the next line casts it and adds this
        // fragment. That add is paired with the remove in onDetach.
        injectOnce()
        (remoteConfig as RemoteConfigHelper).fetchedValues.add(this)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedView = inflater.inflate(2131558596, container, false)!!
        // missingId follows the lookups, so the exception names pagerTitle when it is absent and
        // pagerImage when only that one is.
        var missingId = R.id.pagerTitle
        val findView = ViewBindings.findChildViewById<TextView>(inflatedView, R.id.pagerTitle)
        if (findView != null) {
            missingId = R.id.pagerImage
            val findView = ViewBindings.findChildViewById<ImageView>(inflatedView, R.id.pagerImage)
            if (findView != null) {
                binding = FragmentBinding(inflatedView as LinearLayout, findView)
                return (inflatedView as LinearLayout)
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflatedView.resources.getResourceName(missingId))
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    public override fun onDetach() {
        super.onDetach()
        (remoteConfig as RemoteConfigHelper).fetchedValues.remove(this)
    }

    public override fun onGetLayoutInflater(inState: Bundle?): LayoutInflater {
        val baseInflater = super.onGetLayoutInflater(inState)
        // Each call wraps the inflater in a new HiltContextWrapper tied to this fragment, so
        // inflated views get the wrapped context.
        return baseInflater.cloneInContext(HiltContextWrapper(baseInflater, this))
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.image as ImageView?)?.setImageResource(2131231594)
    }
    public override fun generatedComponent(): Any? {
        // Double-checked creation. The volatile field lets the unlocked first read see a fully
        // built manager, and the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    companion object {
        public fun newInstance(): RemoteConfigFragment {
            return RemoteConfigFragment()
        }
    }
}
