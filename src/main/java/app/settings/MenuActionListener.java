package app.settings;

import app.compat.CompatActivity;
import app.compat.CompatDelegate;
import app.components.ComponentHost;
import app.listeners.ContextAvailableListener;
import app.ui.hilt.MigrationComponent;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity;
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity;
import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity;

/**
 * kind fixes the concrete type of target. Cases 0–5 cast it to a specific activity, and a mismatch
 * throws ClassCastException. Any other value runs the compat delegate setup.
 */
public final class MenuActionListener implements
		ContextAvailableListener {
	public final CompatActivity target;

	public final int kind;

	public MenuActionListener(CompatActivity target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override public final void onContextAvailable(ComponentHost host) {
		switch(this.kind){
			case 0 :
				((BaseActivity) this.target).initViews();
				return;
			case 1 :
				((AppHost) this.target).initViews();
				return;
			case 2 :
				((MainActivity) this.target).initViews();
				return;
			case 3 :
				((SettingsActivity) this.target).initViews();
				return;
			case 4 :
				((WidgetSettingsActivity) this.target).initViews();
				return;
			case 5 :
				final ScopedStorageMigrationMainActivity activity = (ScopedStorageMigrationMainActivity) this.target;
				// The injected flag makes the component lookup happen once per activity, even if
				// the callback fires again.
				if ((!activity.injected)) {
					activity.injected = true;
					((MigrationComponent) activity.generatedComponent()).getClass();
				}
				return;
			default :
				final CompatActivity compatActivity = this.target;
				// The delegate is attached before the saved-state lookup under
				// "androidx:appcompat", and created only after it.
				final CompatDelegate delegate = (compatActivity.getDelegate());
				delegate.attach();
				compatActivity.getSavedStateRegistry().a("androidx:appcompat");
				delegate.create();
		}
	}

}
