package app.social.feed

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.ui.ResultDialogFragment
import androidx.lifecycle.ViewModel
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Base of the social dialogs (Hilt's generated base, by hand): a result dialog that fills its fields from the
 * activity's component in [inject] on the first attach; [shouldShowToolbar] tells whether it shows its toolbar.
 */
abstract class BaseDialogFragment : ResultDialogFragment(), GeneratedComponentManager<Any> {
    private var injected = false

    abstract fun inject(component: AppComponent)

    open fun shouldShowToolbar() = false

    override fun generatedComponent(): Any = ComponentManager(this).generatedComponent()

    /** The view models of the app's container (ViewModelFactory), others as the fragment makes them. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                (generatedComponent() as HiltViewModelFactory.ViewModelFactoriesEntryPoint).getHiltViewModelMap()[modelClass.name]?.get() as T?
                    ?: super@BaseDialogFragment.defaultViewModelProviderFactory.create(modelClass)
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            inject(generatedComponent() as AppComponent)
        }
    }
}
