/*
 * Checks the scoped-storage migration screen end to end. A file in the legacy pictures folder must
 * be gone after the first page's start button is pressed, and the done button on the second page
 * must finish the activity. The media provider is registered under the "media" authority and write
 * permission is granted before the activity is built.
 */
package app.ui.hilt

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import app.media.store.MediaStoreHelper
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.presentation.ui.migration.ScopedStorageMigrationMainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import robodevice.MediaStoreProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationScreenTest {
    @Test
    fun movingStartsOnTheFirstPageAndTheLastPageClosesTheScreen() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MediaStoreHelper.legacyFolder)
        // The content is irrelevant; the test only checks that the file no longer exists after the
        // move.
        val legacy = File(folder.apply { mkdirs() }, "old.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(ScopedStorageMigrationMainActivity::class.java).setup()
        val activity = screen.get()
        val fragments = activity.supportFragmentManager
        fragments.fragments.single { it is PageOneFragment }.requireView().findViewById<View>(R.id.migration_start).performClick()
        // the move runs on the IO dispatcher; Started shows the progress page, Finished the last page
        repeat(50) { if (fragments.fragments.singleOrNull() !is PageTwoFragment) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        // The wait loop gives up after 50 rounds of about 50 ms, so a slower move fails at this
        // assert instead of hanging.
        assertFalse(legacy.exists())
        fragments.fragments.single { it is PageTwoFragment }.requireView().findViewById<View>(R.id.migration_done).performClick()
        // isFinishing turns true as soon as finish() is called, before the activity is destroyed.
        assertTrue(activity.isFinishing)
        screen.close()
    }
}
