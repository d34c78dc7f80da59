package app.social.feed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import app.dispatch2.ComponentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the social screens (Hilt's generated base, by hand): on the first attach the screen fills its
 * fields from the activity's component in [inject], and its view models come from the app's factory.
 */
abstract class BaseFragment : Fragment(), GeneratedComponentManager<Any> {
    private var injected = false

    abstract fun inject(component: AppComponent)

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            inject(generatedComponent() as AppComponent)
        }
    }
}
