package app.settings;

// Moved aside from MenuActionListener.java: the cases of the settings, widget settings and media
// migration activities, which wait for those activities to build. This file stays out of the
// build (build/left-out.txt).

import app.ui.hilt.MigrationComponent;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity;
import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity;

//	switch (this.kind) {
			case 3 :
				((SettingsActivity) this.target).inject();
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
//	}
