package app.social.feed

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import app.dispatch2.ComponentManager
import app.ui.ResultDialogFragment
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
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
