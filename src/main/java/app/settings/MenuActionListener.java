package app.settings;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity;
import mobi.cylerix.photoweather.presentation.ui.activities.WidgetSettingsActivity;

/**
 * kind fixes the concrete type of target. Cases 0–2 cast it to a specific activity, and a mismatch
 * throws ClassCastException. Any other value runs the compat delegate setup. Case 5 (the media
 * migration activity) is in MenuActionListenerParts.java: it needs a MigrationComponent.
 */
public final class MenuActionListener implements
		OnContextAvailableListener {
	public final AppCompatActivity target;

	public final int kind;

	public MenuActionListener(AppCompatActivity target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override public final void onContextAvailable(Context host) {
		switch(this.kind){
			case 0 :
				((BaseActivity) this.target).inject();
				return;
			case 1 :
				((AppHost) this.target).inject();
				return;
			case 2 :
				((MainActivity) this.target).inject();
				return;
			case 3 :
				((SettingsActivity) this.target).inject();
				return;
			case 4 :
				((WidgetSettingsActivity) this.target).inject();
				return;
			default :
				final AppCompatActivity compatActivity = this.target;
				// The delegate is attached before the saved-state lookup under
				// "androidx:appcompat", and created only after it.
				final AppCompatDelegate delegate = (compatActivity.getDelegate());
				delegate.installViewFactory();
				delegate.onCreate(compatActivity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
		}
	}

}
