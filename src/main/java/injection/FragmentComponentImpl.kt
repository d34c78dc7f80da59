/*
 * Lets one object serve as every Hilt component and builder that the screens ask for. Each builder
 * step and component getter returns this, so a fragment, view or view-model chain always ends at
 * the same container. View models flow from VIEW_MODELS: its class names go to Hilt's factory as
 * the key set, and its indices are turned into providers through the inherited viewModel. Adding a
 * view model means adding its class name and index to VIEW_MODELS.
 */
package injection

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.camera.ui.MainFragmentInjector
import app.di.AppComponent
import app.di.ComponentHolder
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import javax.inject.Provider

/**
 * The application container (see app.di.AppComponent) as the one object that MyApplication makes:
 * it is every component that the activities, fragments and views cast generatedComponent() to, and
 * it answers Hilt's own runtime (FragmentComponentManager, DefaultViewModelFactories) so that the
 * view models come from ViewModelFactory.
 */
class FragmentComponentImpl(
    application: Application,
    factory: (AppComponent, Int) -> Provider<*>,
    viewModelFactory: (AppComponent, Int) -> Provider<*>
) : ActivityComponentImpl(application, factory, viewModelFactory), ComponentHolder, MainFragmentInjector,
    app.camera.ui.DialogFragmentA, app.camera.ui.FragmentC, stickers.StickerCatalogFragmentInjector, app.settings.ScreenCallbacks, app.settings.WidgetComponentOwner, app.callbacks2.DialogComponentHolder, dagger.hilt.internal.GeneratedComponent,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint, FragmentComponentBuilder,
    dagger.hilt.android.components.FragmentComponent, dagger.hilt.android.components.ActivityComponent,
    DefaultViewModelFactories.FragmentEntryPoint, DefaultViewModelFactories.ActivityEntryPoint,
    ViewModelComponentBuilder, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint, viewmodelfactory.FactoryEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint, ViewComponentBuilder, dagger.hilt.android.components.ViewComponent,
    inject.ViewInjector, autoresize.AutoResizeTextViewInjector, app.layout.params.ComponentHolder, entrypoints.LabelInjectors {

    /**
     * Returning this means anyone casting to ComponentHolder gets the shared container, not a new
     * one.
     */
    override val component: AppComponent get() = this

    /** No @DisableFragmentGetContextFix flag is bound. */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /**
     * fragment(...) discards its argument and build() returns this, so nothing here is scoped to a
     * single fragment.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = this
    override fun fragment(fragment: Fragment): FragmentComponentBuilder = this
    override fun build(): FragmentComponentImpl = this

    /**
     * The view builder works the same way: view(...) ignores the view it is given.
     */
    override fun viewComponentBuilder(): ViewComponentBuilder = this
    override fun view(view: View): ViewComponentBuilder = this
    override val dataSourceComponent: AppComponent get() = this

    /**
     * The key set is what Hilt's factory checks a requested class name against, so a class absent
     * from VIEW_MODELS is not created through this path.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, VIEW_MODELS.keys, this)

    /**
     * The handle is dropped, so view models built here get no per-instance SavedStateHandle
     * through this builder.
     */
    override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

    /**
     * Each class name maps to the provider that viewModel gives for its index, for example
     * DataViewModel to viewModel(1); the cast is unchecked, so a mismatched provider fails only
     * when it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
        VIEW_MODELS.mapValues { viewModel(it.value) as Provider<ViewModel> }

    /**
     * Indices run from 0 to 10, one per class name, and a new entry needs an index that viewModel
     * can serve.
     */
    companion object {
        /** The view models that ViewModelFactory makes, by class name, with its index for each. */
        val VIEW_MODELS = mapOf(
            "mobi.cylerix.photoweather.viewmodels.ActivityListViewModel" to 0,
            "mobi.cylerix.photoweather.viewmodels.DataViewModel" to 1,
            "mobi.cylerix.photoweather.room.viewmodel.DayInfoViewModel" to 2,
            "mobi.cylerix.photoweather.viewmodels.EditorViewModel" to 3,
            "mobi.cylerix.photoweather.viewmodels.MainFragmentViewModel" to 4,
            "mobi.cylerix.photoweather.features.overlaycatalog.MyViewModel" to 5,
            "mobi.cylerix.photoweather.room.viewmodel.PictureDetailsViewModel" to 6,
            "mobi.cylerix.photoweather.viewmodels.PostsViewModel" to 7,
            "mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel" to 8,
            "mobi.cylerix.photoweather.room.viewmodel.UserLocationViewModel" to 9,
            "mobi.cylerix.photoweather.room.viewmodel.UserTextViewModel" to 10
        )
    }
}
