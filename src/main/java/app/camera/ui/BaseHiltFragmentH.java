package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import app.di.AppComponent;
import di.FragmentScopeComponent;
import app.location.NetworkMonitor;

/**
 * Hilt base for EditorFragment. It wraps the host context and fills its many dependencies on the
 * first attach.
 */
public abstract class BaseHiltFragmentH extends FragmentBase {

    public ContextWrapper hiltContext;
    public boolean contextReady;

    public boolean injected = false;




    @Override
    public final Context getContext() {
        // Null while detached, unless contextReady was set by an earlier call.
        if (super.getContext() == null && !contextReady) return null;
        ensureContext();

        return hiltContext;
    }

    public final void ensureContext() {
        if(this.hiltContext == null) {

            // Made only while absent, so the first host context is the one wrapped for the
            // fragment's lifetime.
            this.hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrapper tied to another activity makes checkState throw on reattach.
        Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }



    @Override
    public final void inject() {
        if(!injected) {
            // Set first, so calls from both onAttach overloads inject only once.
            injected = true;
            ActivityU injector = (ActivityU) generatedComponent();
            EditorFragment editorFragment = (EditorFragment) this;
            AppComponent appComponent = ((FragmentScopeComponent) injector).appComponent;

            editorFragment.marker = appComponent.markerProvider.get();
            editorFragment.settings = appComponent.appSettingsProvider.get();
            editorFragment.weatherIconRepository = appComponent.weatherIconRepositoryProvider.get();
            editorFragment.filterCatalog = appComponent.filterCatalogProvider.get();
            NetworkMonitor networkMonitor = appComponent.networkMonitorProvider.get();
            editorFragment.session = appComponent.sessionProvider.get();
            editorFragment.remoteConfig = appComponent.remoteConfigProvider.get();
            editorFragment.skinRepository = appComponent.bitmapCacheProvider.get();
            editorFragment.skinCatalogRepository = appComponent.skinCatalogRepositoryProvider.get();
            editorFragment.skinsRepository = appComponent.skinsRepositoryProvider.get();
            editorFragment.myLocationManager = appComponent.locationTrackerProvider.get();
            // Obtained through a static AppComponent accessor rather than a provider field.
            editorFragment.mediaRepository = AppComponent.mediaRepository(appComponent);
            editorFragment.billingRepository = appComponent.billingManagerProvider.get();
            editorFragment.adsRepository = appComponent.adsRepositoryProvider.get();

        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated here receive a context wrapped around this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }


}
