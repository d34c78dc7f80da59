/*
 * Click handler for the migration screen. Kind 0 requires the write-storage permission: with it,
 * the button is disabled and the view model's migration starts; without it, a
 * PermissionRequiredEvent is sent. Any other kind cancels a running, unfinished migration task,
 * sets the static migrationStarted flag, and finishes the host activity.
 */
package app.ui.hilt;

import tasks.MigrationTask;

import android.app.Activity;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import pub.devrel.easypermissions.EasyPermissions;
import app.ui.binding.CallbackRegistry;
import app.viewmodel.data.PermissionRequiredEvent;

import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel;

public final class ScopedStorageClickListener implements View.OnClickListener {

    public final int kind;

    public final PageOneFragment fragment;

    public ScopedStorageClickListener(PageOneFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 starts the migration; any other kind cancels it and closes the screen
        switch (this.kind) {
            case 0:
                PageOneFragment owner = this.fragment;

                // Only this permission is checked before starting the migration.
                if (EasyPermissions.hasPermissions(owner.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    CallbackRegistry binding = owner.getBinding();

                    // With no binding, the migration still starts and only the button update is
                    // skipped.
                    if (binding != null) {
                        ((MaterialButton)binding.getMaterialButton()).setEnabled(false);
                    }

                    mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel.startMigration(owner.getViewModel());
                } else {
                    (owner.getViewModel()).dispatchEvent(PermissionRequiredEvent.INSTANCE);
                }
                return;
            default:
                PageOneFragment fragment = this.fragment;

                mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel migrationViewModel = fragment.getViewModel();

                if (migrationViewModel.getStarted()) {
                    MigrationTask task = migrationViewModel.getMigrationTask();

                    if (task != null) {
                        boolean completed;

                        // completed is read while holding the task's monitor.
                        synchronized (task) {
                            completed = task.getCompleted();
                        }

                        if (!completed) {
                            // Only a task that has not completed is cancelled.
                            task.cancel();
                        }
                    }
                }

                // Set even when no task was running.
                mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel.migrationStarted = true;

                Activity activity = fragment.getActivity();

                // getActivity is null once the fragment is detached, and in that case nothing is
                // finished.
                if (activity != null) {
                    activity.finish();
                }
                return;
        }
    }
}
