/*
 * Binds the miri_nor layout, whose root must be a DrawerLayout. The drawer is root and is also
 * exposed as homeDrawerLayout. The toolbar, navigation drawer, both bottom navigation bars,
 * progress bar, ad banner, floating button and login overlay are found inside it by id when the
 * binding is built. Each lookup uses !!, so a missing id fails construction.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import mobi.cylerix.photoweather.R

/** View binding of layout/miri_nor.xml: HomeFragment2's drawer, its toolbar, the content container and the two bottom bars. */
class MiriNorBinding private constructor(val root: DrawerLayout) {
    val homeDrawerLayout: DrawerLayout = root
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val navView: NavigationView = root.findViewById(R.id.nav_view)!!
    val bottomNavigationView: BottomNavigationView = root.findViewById(R.id.bottomNavigationView)!!
    val socialNavigationView: BottomNavigationView = root.findViewById(R.id.socialNavigationView)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)!!
    val adView: AdView = root.findViewById(R.id.adView)!!
    val homeFab: FloatingActionButton = root.findViewById(R.id.home_fab)!!
    val loginOverlay: FrameLayout = root.findViewById(R.id.loginOverlay)!!

    companion object {
        /**
         * LayoutInflater.inflate returns parent instead of the inflated view when attachToParent
         * is true and parent is non-null. The DrawerLayout cast then applies to that returned view
         * and throws ClassCastException if it is anything else.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            MiriNorBinding(inflater.inflate(R.layout.miri_nor, parent, attachToParent) as DrawerLayout)
    }
}
