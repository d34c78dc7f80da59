/*
 * Once the drawer closes, detaches the fragment's drawer listener and opens the privacy page when
 * caseIndex is 1, otherwise the terms page.
 */
package app.camera.ui

import android.content.Context
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.databinding.MiriNorBinding

/** Opens the privacy policy or the terms page once the drawer has closed. */
class PrivacyDrawerListener(
    val caseIndex: Int,
    val fragment: HomeFragment2,
    val context: Context?,
    val binding: MiriNorBinding,
) : DrawerLayout.SimpleDrawerListener() {

    override fun onDrawerClosed(drawerView: View) {
        val url = if (caseIndex == 1) "http://company.example/priv/priv.html" else "http://company.example/priv/terms.html"
        fragment.drawerListener?.let { binding.homeDrawerLayout.removeDrawerListener(it) }
        // context must be non-null here, or the !! throws NullPointerException.
        fragment.openUrl(context!!, url)
    }
}
