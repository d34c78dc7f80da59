package app.ui.hilt

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build

import pub.devrel.easypermissions.EasyPermissions
import app.media.store.MediaStoreScanner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity
import mobi.cylerix.photoweather.viewmodels.ScopedStorageMigrationViewModel

/**
 * Checks if Android 10 users need to be sent to the standalone migration activity.
 * Redirects if:
 * 1. Permission NOT granted, OR
 * 2. Legacy media needs migration and the migration has not been started yet.
 *
 * @param context Context used to inspect permissions and launch the migration activity when needed.
 */
suspend fun ScopedStorageRedirect(context: Context) {
    // Only Android 10 (API 29) is redirected.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
        return
    }

    val migrationStatus = MediaStoreScanner.getLegacyMediaStatus()
    val permissionGranted = EasyPermissions.hasPermissions(
        context,
        *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    )
    // Without write permission the activity is launched even if no legacy media needs migration.
    if (permissionGranted) {
        if (!migrationStatus.needsMigration) {
            return
        }
        // A started migration is not interrupted by another redirect.
        if (ScopedStorageMigrationViewModel.Companion.migrationStarted) {
            return
        }
    }

    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
    val intent = Intent(context, ScopedStorageMigrationMainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
        putExtra("hasLegacyImages", migrationStatus.hasLegacyImages)
        putExtra("hasLegacyVideos", migrationStatus.hasLegacyVideos)
    }
    // The activity is started on the main thread, whatever dispatcher called this.
    withContext(Dispatchers.Main) {
        context.startActivity(intent)
    }
}
