/*
 * Checks that resetting an editor model whose source is a taken photo deletes that photo's file
 * and clears the stored path.
 */
package mobi.cylerix.photoweather.viewmodels

import android.app.Application
import android.net.Uri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorResetTest {
    @Test
    fun resettingTheSourceDeletesTheDiscardedTakenPhoto() {
        val photo = File.createTempFile("img_", ".jpg").apply { writeText("jpeg") }
        val model = EditorViewModel(RuntimeEnvironment.getApplication())
        model.photoPath = Uri.fromFile(photo).toString()
        model.sourceType = "taken_photo"
        EditorViewModel.resetModel(model)
        // The deletion may finish after resetModel returns, so the check polls every 20 ms for up
        // to 5 seconds instead of asserting at once.
        val deadline = System.currentTimeMillis() + 5000
        while (photo.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(photo.exists())
        assertNull(model.photoPath)
    }
}
