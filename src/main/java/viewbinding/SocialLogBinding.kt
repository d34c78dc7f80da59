package viewbinding

import android.view.View
import android.widget.Button
import mobi.cylerix.photoweather.R

/** View binding of layout/social_log_in.xml: the log-in row a signed-out feed starts with. */
class SocialLogBinding private constructor(val root: View) {
    val btnLogIn: Button = root.findViewById(R.id.btnLogIn)

    companion object {
        @JvmStatic
        fun bind(view: View) = SocialLogBinding(view)
    }
}
