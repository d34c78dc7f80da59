package menu

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.drawerlayout.widget.DrawerLayout
import app.camera.ui.HomeFragment2
import app.databinding.MiriNorBinding
import mobi.cylerix.photoweather.presentation.ui.activities.SettingsActivity

/**
 * Runs a home drawer item once the drawer has closed: kind 2 opens the settings through the fragment's launcher (its
 * result recreates the activity), kind 3 opens the store page [second] (a URL) from the context [first].
 */
class DeferredDrawerListener(
    val fragment: HomeFragment2,
    val first: Any?,
    val second: Any?,
    val binding: MiriNorBinding,
    val kind: Int,
) : DrawerLayout.SimpleDrawerListener() {

    @Suppress("UNCHECKED_CAST")
    override fun onDrawerClosed(drawerView: View) {
        fragment.drawerListener?.let { binding.homeDrawerLayout.removeDrawerListener(it) }
        if (kind == 2) {
            (first as ActivityResultLauncher<Intent>).launch(Intent(second as Context, SettingsActivity::class.java))
        } else {
            fragment.openUrl(first as Context, second as String)
        }
    }
}
