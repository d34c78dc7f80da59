package app.settings;

// Moved aside from MenuActionListener.java: the media migration activity's case. Nothing registers a
// MenuActionListener of kind 5 (the activity takes its view model from the application's factory), the
// activity has no injected flag and MigrationComponent is not in the first commit. This file stays out of
// the build (build/left-out.txt).

import app.ui.hilt.MigrationComponent;
import mobi.cylerix.photoweather.presentation.ui.activities.MainActivity;
import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity;

//	switch (this.kind) {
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
