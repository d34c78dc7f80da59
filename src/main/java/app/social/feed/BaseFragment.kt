package app.social.feed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import app.dispatch2.ComponentManager
import androidx.lifecycle.ViewModel
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the social screens (Hilt's generated base, by hand): on the first attach the screen fills its
 * fields from the activity's component in [inject], and its view models come from the app's factory.
 */
abstract class BaseFragment : Fragment(), GeneratedComponentManager<Any> {
    private var injected = false

    abstract fun inject(component: AppComponent)

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    /** The view models of the app's container (ViewModelFactory), others as the fragment makes them. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                (generatedComponent() as HiltViewModelFactory.ViewModelFactoriesEntryPoint).getHiltViewModelMap()[modelClass.name]?.get() as T?
                    ?: super@BaseFragment.defaultViewModelProviderFactory.create(modelClass)
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            inject(generatedComponent() as AppComponent)
        }
    }
}
